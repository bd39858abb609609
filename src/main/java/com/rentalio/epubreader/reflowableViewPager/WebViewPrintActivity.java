/*
 * Builds a web view, fills it with one page's markup plus the watermark, and hands it to the print
 * manager when the first load finishes. The markup comes from BookContentLoadTask.readSpine for a
 * reflowable book and from readPage otherwise. Both return the markup followed by BASE_PATH and a
 * file path, which onCreate splits into the page and the base URL for its relative links. onPause
 * and onResume then tell when the print dialog has come and gone.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import session.AppSession;

/**
 * Prints one page file of an EPUB book with the system print dialog, with the watermark text
 * across it. Extras: "path" the page file, relative to the book's OPF folder (a spine item for
 * readerType "reflowePub", the chapter file for "fixedePub"), "readerType", "watermarktext" and
 * "isOriantationLocked" (keep the orientation it was opened in). It closes when the user comes
 * back from the print dialog.
 */
public class WebViewPrintActivity extends Activity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_READER_TYPE = "readerType";
    public static final String EXTRA_WATERMARK = "watermarktext";
    public static final String EXTRA_ORIENTATION_LOCKED = "isOriantationLocked";

    private WebView webView;
    private boolean printStarted;
    /**
     * Set when this activity went to the background after printing began: the print dialog
     * covered it, and coming back means the dialog is done.
     */
    private boolean printDialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is null when the intent carries none; an empty bundle lets every lookup below
        // fall back to its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getBoolean(EXTRA_ORIENTATION_LOCKED, false)) {
            // SCREEN_ORIENTATION_LOCKED holds whatever orientation the screen has at this moment.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        String path = extras.getString(EXTRA_PATH, "");
        String watermark = extras.getString(EXTRA_WATERMARK, "");

        webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for one load; the flag makes only the
                // first one start a print job.
                if (!printStarted) {
                    printStarted = true;
                    print(view);
                }
            }
        });

        String content;
        if ("reflowePub".equals(extras.getString(EXTRA_READER_TYPE))) {
            content = BookContentLoadTask.readSpine(this, path, SDKManager.getInstance().getCurrentBookISBN());
        } else {
            content = readPage(path);
        }
        // Content without the marker, such as the "" that readPage returns on a read error, loads
        // nothing, so no print starts.
        if (content.contains(BookContentLoadTask.BASE_PATH)) {
            String[] parts = content.split(BookContentLoadTask.BASE_PATH);
            // parts[1] is the page file's own path, so relative references in the markup resolve
            // against that file's folder.
            webView.loadDataWithBaseURL("file://" + parts[1], addWatermark(parts[0], watermark), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause before printing began does not count. Only the pause caused by the dialog
        // covering the activity sets the flag, so the next resume finishes.
        printDialogShown = printStarted;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (printDialogShown) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private void print(WebView view) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = "Page " + getIntent().getStringExtra(EXTRA_PATH);
        // The adapter prints the web view's current content; default attributes leave paper size
        // and orientation to the dialog.
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }

    /**
     * A fixed-layout page file: read as it is stored, "markup BASE_PATH path", or "".
     */
    private String readPage(String path) {
        File file = new File(path);
        // Absolute paths are used as they are; only relative ones are joined to the session's base
        // path.
        if (!file.isAbsolute()) {
            // The fixed-layout book's base path already ends in its OPF folder.
            file = new File(AppSession.getInstance().getBasePath(), path);
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The absolute path follows the marker, so onCreate splits this result the same
                // way it splits readSpine's.
                return out.toString("UTF-8") + BookContentLoadTask.BASE_PATH + file.getAbsolutePath();
            } finally {
                // Closed in finally so the stream is released on a read error too; that error then
                // reaches the catch and gives "".
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The watermark as faint, turned text over the middle of every printed page.
     */
    private static String addWatermark(String html, String watermark) {
        if (TextUtils.isEmpty(watermark)) {
            // An empty or null watermark leaves the page unchanged.
            return html;
        }
        // htmlEncode keeps characters such as < and & in the text from being read as markup.
        // pointer-events:none and the high z-index keep the mark above the content without
        // catching touches.
        String mark = "<div style=\"position:fixed;top:45%;left:0;right:0;text-align:center;font-size:48px;"
                + "color:#000;opacity:0.15;transform:rotate(-30deg);pointer-events:none;z-index:9999\">"
                + TextUtils.htmlEncode(watermark) + "</div>";
        // The last closing body tag is found without regard to case (ROOT avoids locale case
        // rules), and the mark goes just before it; e.g. "...</BODY></html>" gets the mark before
        // </BODY>. Without a body tag the mark is appended at the end.
        int body = html.toLowerCase(Locale.ROOT).lastIndexOf("</body>");
        if (body < 0) {
            return html + mark;
        }
        return html.substring(0, body) + mark + html.substring(body);
    }
}
