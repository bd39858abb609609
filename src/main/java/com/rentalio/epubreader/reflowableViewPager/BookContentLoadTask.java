/*
 * Turns a spine item into display-ready markup on a background thread. doInBackground gives its
 * first argument to readSpine. readSpine reads the file under the book's base path, decrypts its
 * head when the open book is encrypted, and runs the text through prepare to inject style,
 * settings and script. onPostExecute then passes the result to the callback unless the task was
 * cancelled. readSpine and prepare are static, so callers can also use them directly, and the two
 * assets are read once per process.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import loader.ExtractedFileLoader;
import loader.TocLoader;
import logging.ErrorLogger;
import session.AppSession;

/**
 * Reads one spine file of the open reflowable book for its page, off the main thread, and hands
 * back "markup BASE_PATH file path" through ReaderPageCallback.onContentLoaded. The markup
 * carries the reader's style sheet and page script (assets/reflowable) and the saved reading
 * settings, so the page opens with them.
 *
 * Spine files of an encrypted book are header-encrypted (see ExtractedFileLoader); their key is
 * "wook" + the last four characters of the ISBN for "V3" books, else those four characters
 * followed by the rest of the ISBN.
 */
public class BookContentLoadTask extends AsyncTask<String, Void, String> {

    /**
     * Separates the markup from the spine file's absolute path in the returned string. A failed
     * read returns "" with no separator.
     */
    public static final String BASE_PATH = "BASE_PATH";
    private static final String ASSET_SCRIPT = "reflowable/reflowable.js";
    private static final String ASSET_STYLE = "reflowable/reflowable.css";
    /**
     * Cached asset texts, filled under asset()'s class lock.
     */
    private static String script;
    private static String style;

    private final Context context;
    private final ReaderPageCallback callback;
    private final String isbn;
    private String spineItem;

    public BookContentLoadTask(Context context, ReaderPageCallback callback, String isbn) {
        this.context = context;
        this.callback = callback;
        this.isbn = isbn;
    }

    @Override
    protected String doInBackground(String... spineItems) {
        // Kept for onPostExecute, since AsyncTask makes fields written in doInBackground visible
        // there. Only the first argument is read.
        spineItem = spineItems[0];
        return readSpine(context, spineItem, isbn);
    }

    @Override
    protected void onPostExecute(String content) {
        // A cancelled task, or one without a callback, drops the result.
        if (callback != null && !isCancelled()) {
            callback.onContentLoaded(content, spineItem);
        }
    }

    /**
     * "markup BASE_PATH path" of a spine item, or "" when it cannot be read.
     */
    public static String readSpine(Context context, String spineItem, String isbn) {
        // The base path and the spine item are joined as they are, so exactly one of them must
        // supply the separator between them.
        File file = new File(TocLoader.getInstance().getBookData().getBasePath() + spineItem);
        try {
            byte[] bytes;
            BookVO book = AppSession.getInstance().getBook();
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // For an encrypted book, the bytes returned by decryptHead come first. The loop
                // then appends whatever is left in the stream, as read.
                if (book != null && book.isEncrypt()) {
                    out.write(ExtractedFileLoader.decryptHead(in, spineKey(isbn, book.getEpubEncryptionType())));
                }
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                bytes = out.toByteArray();
            } finally {
                in.close();
            }
            // Example result: "<html>…</html>BASE_PATH" followed by the file's absolute path.
            return prepare(context, new String(bytes, "UTF-8"), spineItem) + BASE_PATH + file.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger.getInstance().log("KitabooSDK", "spine not read: " + file, e);
            return "";
        }
    }

    private static String spineKey(String isbn, String encryptionType) {
        // Example with ISBN 9781234567890: last is 7890. V3 gives wook7890, and any other type
        // gives 7890978123456.
        String last = isbn.substring(isbn.length() - 4);
        if ("V3".equals(encryptionType)) {
            return "wook" + last;
        }
        return last + isbn.substring(0, isbn.length() - 4);
    }

    /**
     * Puts the reader's style, the saved settings (window.readerSettings) and the page script
     * at the end of the head, or at the start when there is no head.
     */
    static String prepare(Context context, String html, String spineItem) throws Exception {
        String inject = "<style>" + asset(context, ASSET_STYLE, true) + "</style>"
                + "<script>window.readerSettings=" + settings(context, spineItem) + ";</script>"
                + "<script>" + asset(context, ASSET_SCRIPT, false) + "</script>";
        // The first </head> is found in a lowercased copy, so <HEAD> matches too, and the index is
        // applied to the original text.
        int head = html.toLowerCase(Locale.ROOT).indexOf("</head>");
        if (head < 0) {
            // Without a head, the injected block precedes the whole document, ahead of any doctype
            // or html tag.
            return inject + html;
        }
        return html.substring(0, head) + inject + html.substring(head);
    }

    private static JSONObject settings(Context context, String spineItem) throws Exception {
        // Every setting is read from setting_panel_pref under keys prefixed with user id and book
        // id. For example, user 7 and book 42 read 7_42_font_size.
        String prefix = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_";
        String lineSpacing = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "line_spacing", "");
        JSONObject settings = new JSONObject();
        settings.put("fontSize", Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "font_size", "textSizeOne"));
        // Only the exact strings 1.4, 1.6 and 1.8 map to heightLevel1 to heightLevel3. Any other
        // saved value, including the empty default, sends "".
        settings.put("lineHeight", lineSpacing.equals("1.4") ? "heightLevel1" : lineSpacing.equals("1.6") ? "heightLevel2" : lineSpacing.equals("1.8") ? "heightLevel3" : "");
        settings.put("fontFamily", Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "font_family", ""));
        settings.put("mode", Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "day_night_mode", "Day"));
        settings.put("alignment", Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "text_alignment_mode", ""));
        settings.put("margin", Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", prefix + "page_margin", "0"));
        settings.put("direction", SDKManager.getInstance().getReflowableEpubDirection());
        settings.put("basePath", TocLoader.getInstance().getBookData().getBasePath());
        settings.put("fileName", spineItem);
        return settings;
    }

    /**
     * Synchronized on the class so concurrent tasks read each asset once. isStyle chooses which of
     * the two independent caches is filled and returned.
     */
    private static synchronized String asset(Context context, String name, boolean isStyle) throws Exception {
        if (isStyle ? style == null : script == null) {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                if (isStyle) {
                    style = out.toString("UTF-8");
                } else {
                    script = out.toString("UTF-8");
                }
            } finally {
                in.close();
            }
        }
        return isStyle ? style : script;
    }
}
