/*
 * Mostly one-line hand-offs to com.rentalio.commons.utils.Utils. The logic of its own is date
 * parsing and arithmetic, URL decoding, and a JSON round trip that stores a LinkedHashMap in one
 * shared-preference string. insertMapObjToSP writes a root object holding the value class name and
 * the entries; getMapObjFromSP reads it back with Gson into that class, so the two must be used as
 * a pair on the same key. The only shared state is the Gson instance.
 */
package com.rentalio.epubreader.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentalio.customui.datamodel.PentoolVO;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the EPUB reader and its database: device checks, shared preferences (also
 * whole maps of page data), escaping of text stored in the database, and the reader's
 * "yyyy-MM-dd HH:mm:ss" date stamps. Where the SDK's common Utils does the same job, this hands
 * on to it.
 */
public class Utils {
    /**
     * Matches the stamps getDateTime writes.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Gson instances are thread-safe, so one serves every call.
     */
    private static final Gson GSON = new Gson();

    public static boolean isDeviceTypeMobile(Context context) {
        return com.rentalio.commons.utils.Utils.IsDeviceTypeMobile(context);
    }

    public static boolean isOnline(Context context) {
        return com.rentalio.commons.utils.Utils.isOnline(context);
    }

    public static boolean checkForM() {
        return com.rentalio.commons.utils.Utils.checkForM();
    }

    public static int Donullcheck(String value) {
        return com.rentalio.commons.utils.Utils.Donullcheck(value);
    }

    /**
     * The current date and time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime() {
        return com.rentalio.commons.utils.Utils.getDateTime();
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" stamp; null when the text is not one.
     */
    public static Date convertDateTime(String dateTime) {
        try {
            // A new SimpleDateFormat is made on each call, since the class is not thread-safe.
            // Locale.US makes the digits read the same on every device locale. Parsing is lenient
            // and reads only the start of the text, so trailing characters are ignored.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Whole seconds from start to end (both "yyyy-MM-dd HH:mm:ss"); 0 when either is not a date.
     */
    public static long getTimeSpentInSecond(String start, String end) {
        Date startDate = convertDateTime(start);
        Date endDate = convertDateTime(end);
        if (startDate == null || endDate == null) {
            return 0;
        }
        // Example on one day: 10:00:00 to 10:01:30 is 90000 ms, which gives 90. The division
        // truncates toward zero, and an end before the start gives a negative count.
        return (endDate.getTime() - startDate.getTime()) / 1000;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getDeviceOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Keeps the window's content out of screenshots and screen recording.
     */
    public static void setSecureWindowFlags(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * URL-encodes text (spaces as %20) for storing in the database or sending in a request.
     */
    public static String escapeString(String text) {
        return PentoolVO.escapeString(text);
    }

    /**
     * Reverses escapeString. Text that is not encoded that way (a stray "%") is returned as it is.
     */
    public static String unescapeString(String text) {
        if (text == null) {
            return null;
        }
        try {
            // URLDecoder also turns "+" into a space. A malformed "%" sequence throws
            // IllegalArgumentException, which is caught below.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * A chapter name as it goes into the reading-tracking data: escaped like any stored text.
     */
    public static String escapeStringForChapterName(String chapterName) {
        return escapeString(chapterName);
    }

    public static String getSharedPreferenceStringValue(Context context, String prefName, String key, String defaultValue) {
        return com.rentalio.commons.utils.Utils.getSharedPreferenceStringValue(context, prefName, key, defaultValue);
    }

    public static void insertSharedPrefernceStringValues(Context context, String prefName, String key, String value) {
        com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(context, prefName, key, value);
    }

    /**
     * Stores a map of page data objects under the key, as JSON with the class of its values, so
     * getMapObjFromSP gives back objects of the same class.
     */
    public static void insertMapObjToSP(Context context, String prefName, String key, LinkedHashMap<String, ?> map) {
        JsonObject entries = new JsonObject();
        // The class of the first non-null value stands for all values, so a value of another class
        // is later read back as that first class.
        String valueClass = null;
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getValue() != null && valueClass == null) {
                    valueClass = entry.getValue().getClass().getName();
                }
                // A null value is kept as JSON null under its key.
                entries.add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
            }
        }
        // For example, a map with key "p1" and a value of class X is stored as
        // {"valueClass":"X","entries":{"p1":{...}}}.
        JsonObject root = new JsonObject();
        // Stays null for an empty or all-null map, and getMapObjFromSP then returns an empty map.
        root.addProperty("valueClass", valueClass);
        root.add("entries", entries);
        insertSharedPrefernceStringValues(context, prefName, key, root.toString());
    }

    /**
     * The map stored by insertMapObjToSP, in its order; an empty map when nothing (readable) is
     * stored under the key.
     */
    @SuppressWarnings("unchecked")
    public static <T> LinkedHashMap<String, T> getMapObjFromSP(Context context, String prefName, String key) {
        LinkedHashMap<String, T> map = new LinkedHashMap<String, T>();
        String stored = getSharedPreferenceStringValue(context, prefName, key, "");
        if (stored == null || stored.isEmpty()) {
            return map;
        }
        try {
            // A stored value that isn't this JSON shape, or a class name that can no longer be
            // loaded, throws and ends in an empty map.
            JsonObject root = JsonParser.parseString(stored).getAsJsonObject();
            JsonElement valueClass = root.get("valueClass");
            if (valueClass == null || valueClass.isJsonNull()) {
                return map;
            }
            Class<?> type = Class.forName(valueClass.getAsString());
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("entries").entrySet()) {
                map.put(entry.getKey(), (T) GSON.fromJson(entry.getValue(), type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that a failure part-way through never returns only some of the entries.
            map.clear();
        }
        return map;
    }
}
