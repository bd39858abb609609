/*
 * A lazily created singleton keeps the application context, so no activity context is held by the
 * instance. On each call it reads the whole stored JSON array, appends the event and writes the
 * array back. TrackEvent, getOfflineAnalytics and clearOfflineAnalytics are synchronized on the
 * one instance, so this read-modify-write is never interleaved with another call of this class.
 */
package com.rentalio.Analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentalio.commons.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records reader events for analytics until the next book opens. The events are kept in the
 * reader's preference file (kitabooSDKPreference) in the shape KitabooAnalytics reads: a JSON array
 * of event groups, one group per book opening, each group an object of event arrays keyed by event
 * name. An event is {"id", "pageid", "eventInfo" (JSON as text), "createdOn"}.
 */
public class AnalyticsManager {

    private static final String PREFERENCES = "kitabooSDKPreference";
    private static final String ANALYTICS_KEY = "offlineAnalytics";

    private static AnalyticsManager instance;

    private final Context context;

    private AnalyticsManager(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AnalyticsManager getInstance(Context context) {
        // The first caller's context is the one kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    /**
     * Records one event. A book-open event starts a new group; any other event joins the last group
     * (or starts one when there is none).
     *
     * @param eventName the event's key, e.g. EventName.BOOKOPEN.toString()
     * @param id        id of what the event is about: the book for a book opening, else the item
     * @param pageId    folio id of the page the event happened on, empty when none
     * @param eventInfo the event's details as JSON text
     */
    public synchronized void TrackEvent(String eventName, String id, String pageId, String eventInfo) {
        try {
            // If the stored text is not a valid JSON array, the exception is caught and the event
            // is dropped.
            JSONArray groups = new JSONArray(getOfflineAnalytics());
            JSONObject group;
            // For example, with [] stored, a NoteCreated event starts a group. With
            // [{"Bookopen":[...]}] stored, it joins that group under its own key. A Bookopen event
            // always starts a new group.
            if (groups.length() == 0 || EventName.BOOKOPEN.toString().equals(eventName)) {
                group = new JSONObject();
                groups.put(group);
            } else {
                group = groups.getJSONObject(groups.length() - 1);
            }
            JSONArray events = group.optJSONArray(eventName);
            if (events == null) {
                events = new JSONArray();
                group.put(eventName, events);
            }
            JSONObject event = new JSONObject();
            event.put("id", id);
            event.put("pageid", pageId);
            event.put("eventInfo", eventInfo);
            event.put("createdOn", Utils.getDateTime());
            events.put(event);
            // The whole array is rewritten on every event, and apply writes it in the background.
            preferences().edit().putString(ANALYTICS_KEY, groups.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The recorded events as JSON text, "[]" when none; the input of KitabooAnalytics. */
    public synchronized String getOfflineAnalytics() {
        // "[]" is the default, so TrackEvent can always parse the result as an array.
        return preferences().getString(ANALYTICS_KEY, "[]");
    }

    /** Drops the recorded events, when a book opens: its tracking is built from its own events. */
    public synchronized void clearOfflineAnalytics() {
        preferences().edit().remove(ANALYTICS_KEY).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
