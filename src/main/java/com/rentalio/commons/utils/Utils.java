/*
 * Gathers static helpers that the reader calls from many screens; none keeps state between calls
 * beyond what goes through SharedPreferences and the file system. The book-folder methods resolve
 * paths under Constants.ALLBOOKROOTPATH, the XML methods parse with a fresh DocumentBuilder each
 * time, and EnCryptPassword produces Base64 text that carries its own IV. Most helpers turn a
 * failure into a default (0, false, null or an empty string) instead of throwing.
 */
package com.rentalio.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rentalio.commons.Constants.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Helpers shared by the whole reader: screen size and device type, dp conversion, keyboard and
 * focus, network state, dates, shared preferences, the book folders, the XML of link properties
 * and book settings, and the encryption of values kept in the database.
 */
public class Utils {

    /** Shared-preference file of the reader's own settings. */
    private static final String SDK_PREFERENCES = "kitabooSDKPreference";

    /** Format of the times the reader stores: local time, sortable as text. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // region Screen and device

    /** Converts dp to pixels with the screen's density. */
    public static int dpToPx(int dp) {
        // Resources.getSystem uses the system display metrics, so the result ignores any density
        // override an app or configuration applies.
        return dpToPx(Resources.getSystem(), dp);
    }

    /** Converts dp to pixels with the density of the given resources. */
    public static int dpToPx(Resources resources, int dp) {
        // applyDimension multiplies by the density and Math.round rounds half up, e.g. 3 dp at
        // density 1.5 gives 4.5, then 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static int getDeviceWidth(Context context) {
        // Pixel size in the current orientation, so width and height swap when the screen rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** A phone: the smallest screen width is under 600 dp (tablets have 600 dp or more). */
    public static boolean IsDeviceTypeMobile(Context context) {
        // smallestScreenWidthDp is the same in both orientations, so a device keeps its answer on
        // rotation; e.g. 411 gives true and 600 gives false.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** The same as IsDeviceTypeMobile. */
    public static boolean isDeviceTypeMobile(Context context) {
        return IsDeviceTypeMobile(context);
    }

    /** The same as IsDeviceTypeMobile. */
    public static boolean isMobile(Context context) {
        return IsDeviceTypeMobile(context);
    }

    /** Whether the device runs Android 6.0 (M) or later, where runtime permissions apply. */
    public static boolean checkForM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which also counts as offline; a network that is still
        // connecting is not yet connected.
        return info != null && info.isConnected();
    }

    // endregion

    // region Keyboard, focus and drawables

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The token comes from the view's window, so any view attached to that window works,
            // not only the focused one; flags 0 add no extra hide conditions.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is taken first so the input method has a focused view to attach to; SHOW_IMPLICIT
        // lets the system decline when the user did not ask for the keyboard.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Takes the focus from the view of the activity that has it, if any. */
    public static void clearFocusIfAny(Context context) {
        // A context that is not an Activity, such as the application, makes this do nothing.
        if (context instanceof Activity) {
            View focused = ((Activity) context).getCurrentFocus();
            if (focused != null) {
                focused.clearFocus();
            }
        }
    }

    /**
     * A rectangle filled with the colour, with the corner radii (eight values: x and y of each
     * corner, clockwise from top left) and a border of the given width and colour.
     */
    public static Drawable getRectAngleDrawable(int fillColor, float[] radii, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadii(radii);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    // endregion

    // region Dates and numbers

    /** The time now, as "yyyy-MM-dd HH:mm:ss" in local time. */
    public static String getDateTime() {
        // A new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /** The number in the text, or 0 when the text is empty or not a number. */
    public static int Donullcheck(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // endregion

    // region Fonts and book files

    /**
     * Asset path of a custom icon font. None is configured, so it is empty and the callers use the
     * bundled kitabooread.ttf.
     */
    public static String getFontFilePath() {
        return "";
    }

    /**
     * Folder of a downloaded book under Constants.ALLBOOKROOTPATH: the folder named after the book
     * id, or the older one named after the ISBN when only that one exists.
     */
    public static String getBookFolderPathCompat(String bookId, String isbn) {
        // Paths are joined by plain concatenation, so the root must already end with a separator.
        File byId = new File(Constants.ALLBOOKROOTPATH + bookId);
        // The id folder wins whenever it exists; when neither exists, the id path is returned
        // anyway, so callers may get a folder that is not there.
        if (!byId.exists() && isbn != null) {
            File byIsbn = new File(Constants.ALLBOOKROOTPATH + isbn);
            if (byIsbn.exists()) {
                return byIsbn.getAbsolutePath();
            }
        }
        return byId.getAbsolutePath();
    }

    /** Whether the downloaded package (zip) of the book is on the device. */
    public static boolean checkPhysicalZipFile(String isbn, String bookId) {
        // Either name counts; the id zip is tried first, and a null ISBN skips the second check.
        return new File(Constants.ALLBOOKROOTPATH + bookId + ".zip").exists()
                || (isbn != null && new File(Constants.ALLBOOKROOTPATH + isbn + ".zip").exists());
    }

    /**
     * Whether the book's settings file (assets/web.xml) turns on teacher-exclusive content: its
     * teacherExclusive element says "true". A missing or unreadable file gives false.
     */
    public static boolean getTeacherExclusiveSupported(String webXmlPath) {
        File file = new File(webXmlPath);
        if (!file.exists()) {
            return false;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(file);
            // "*" lists every element in document order, so the first teacherExclusive at any
            // depth decides, with the name compared ignoring case.
            NodeList nodes = document.getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeName().equalsIgnoreCase("teacherExclusive")) {
                    // Surrounding space and case are ignored, e.g. " TRUE " gives true while "yes"
                    // gives false.
                    return node.getTextContent().trim().equalsIgnoreCase("true");
                }
            }
        } catch (Exception e) {
            // Parse and read errors are only logged and fall through to false.
            e.printStackTrace();
        }
        return false;
    }

    // endregion

    // region XML of link properties

    /** Parses an XML text; null when it does not parse. */
    public static Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // A null text makes the StringReader throw, which the catch turns into null as well.
            InputSource source = new InputSource(new StringReader(xml));
            return builder.parse(source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Text of the element's first child element with the tag, or "" when there is none. */
    public static String getTextValue(Element element, String tagName) {
        if (element == null) {
            return "";
        }
        // getElementsByTagName searches all descendants in document order, so a matching element
        // nested at any depth counts, and the first one found is used.
        NodeList list = element.getElementsByTagName(tagName);
        if (list.getLength() > 0 && list.item(0).getTextContent() != null) {
            return list.item(0).getTextContent();
        }
        return "";
    }

    // endregion

    // region Encryption of database values

    /**
     * Encrypts a value with AES under a key made from the given key text; the result is the
     * random IV followed by the cipher text, in Base64. Null when the value cannot be encrypted.
     */
    public static String EnCryptPassword(String value, String key) {
        try {
            // SHA-256 of the key text cut to 16 bytes gives an AES-128 key, so the same key text
            // always yields the same key; a null key or value throws and ends in null.
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            // A fresh random IV on each call makes the same value encrypt to different text every
            // time; decrypting must read the first 16 bytes back as the IV.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks, e.g. a 5-byte value gives 16 cipher
            // bytes, 32 with the IV, and 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // NO_WRAP leaves out line breaks, so the whole result stays one single-line string.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // endregion

    // region Shared preferences

    public static void insertSharedPrefernceIntValues(Context context, String preferenceName, String key, int value) {
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // following get sees the value even before it is saved.
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getSharedPreferenceIntValue(Context context, String preferenceName, String key, int defaultValue) {
        // The default comes back only when the key is absent; a key stored with another type
        // throws ClassCastException.
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void insertSharedPrefernceStringValues(Context context, String preferenceName, String key, String value) {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSharedPreferenceStringValue(Context context, String preferenceName, String key, String defaultValue) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /** Stored in the reader's own preference file, kitabooSDKPreference. */
    public static void insertSharedPreferenceBooleanValue(Context context, String key, boolean value) {
        // Unlike the int and string helpers, the file name is fixed, so all booleans share one
        // file.
        SharedPreferences preferences = context.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Read from the reader's own preference file, kitabooSDKPreference. */
    public static boolean getSharedPreferenceBooleanValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    // endregion
}
