/*
 * Runs hand-built analytics sessions through KitabooAnalytics.getKitabooAnalytics and checks two
 * things: the per-page tracking it returns, and the time totals it leaves in SDKManager and in
 * shared preferences. The helpers build events shaped like recorded ones. event fills the common
 * fields, time wraps a time-spent payload, session starts a group holding one Bookopen event, and
 * pages runs the conversion and pulls out the first tracking's pageTracking array. setUp sets the
 * learner role on the shared SDKManager singleton before every test.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracking that is sent on close, built from the recorded events: the counting rules that
 * were mended (notes kept out of the highlight counts, important-highlight deletions read, the
 * average time from the total).
 */
@RunWith(RobolectricTestRunner.class)
public class KitabooAnalyticsTest {

    private Context context;

    @Before
    public void setUp() {
        // The Robolectric application supplies the Context whose shared preferences the
        // average-time test reads back.
        context = RuntimeEnvironment.getApplication();
        SDKManager.getInstance().setRoleName("LEARNER");
    }

    /** One recorded event as AnalyticsManager keeps it. */
    private static JSONObject event(String id, String page, String info) throws Exception {
        // Every event carries the same createdOn, so results depend only on ids, pages and
        // payloads.
        return new JSONObject().put("id", id).put("pageid", page).put("eventInfo", info).put("createdOn", "2024-01-01 10:00:00");
    }

    private static JSONObject time(String page, int seconds) throws Exception {
        // timeSpent is a string inside the eventInfo JSON text, the same shape
        // PlayerServicesTest.readThePage records through AnalyticsManager.
        return event("42", page, "{\"timeSpent\":\"" + seconds + "\",\"accessTimeStamp\":\"2024-01-01 10:00:00\"}");
    }

    /** A book opening's group of events. */
    private static JSONObject session() throws Exception {
        return new JSONObject().put("Bookopen", new JSONArray().put(event("42", "",
                "{\"bookOpenTimestamp\":\"2024-01-01 09:59:00\",\"SuspendData\":\"0\",\"sessionId\":\"s1\"}")));
    }

    private JSONArray pages(JSONObject session) throws Exception {
        // The session is wrapped in a JSON array because the method takes the text of an array of
        // sessions; the other arguments are the same in every test.
        String tracking = new KitabooAnalytics().getKitabooAnalytics(new JSONArray().put(session).toString(), "", "p1", context);
        return new JSONObject(tracking).getJSONArray("trackings").getJSONObject(0).getJSONArray("pageTracking");
    }

    @Test
    public void highlightsNextToANotesHighlightAreAllCounted() throws Exception {
        // Ids n1 and n2 are both notes and highlights. The expected counts (2 notes, 2 normal
        // highlights) mean the normal highlight n1 still counts, even though a note shares its id.
        JSONObject session = session()
                .put("NoteCreated", new JSONArray().put(event("n1", "p1", "{}")).put(event("n2", "p1", "{}")))
                .put("NormalHighlightCreated", new JSONArray().put(event("n1", "p1", "{}")).put(event("h2", "p1", "{}")))
                .put("ImpHighlightCreated", new JSONArray().put(event("n2", "p1", "{}")).put(event("h3", "p1", "{}")))
                .put("TimeSpentOnPage", new JSONArray().put(time("p1", 12)));

        // Every event is on p1, so the first page entry is p1's.
        JSONObject page = pages(session).getJSONObject(0);

        assertEquals(2, page.getInt("totalNotesCreated"));
        assertEquals(2, page.getInt("totalNormalHightlightCreated"));
    }

    @Test
    public void importantHighlightDeletionsCancelTheirCreationOrCount() throws Exception {
        JSONObject session = session()
                .put("ImpHighlightCreated", new JSONArray().put(event("h5", "p1", "{}")).put(event("h6", "p1", "{}")))
                .put("ImpHighlightDeleted", new JSONArray().put(event("h5", "p1", "{}")).put(event("h7", "p1", "{}")))
                .put("TimeSpentOnPage", new JSONArray().put(time("p1", 12)));

        // The entry at index 1 of ugc is read as the important-highlight counts.
        JSONObject highlights = pages(session).getJSONObject(0).getJSONArray("ugc").getJSONObject(1);

        assertEquals(1, highlights.getInt("created"));
        assertEquals(1, highlights.getInt("deleted"));
    }

    @Test
    public void theAverageTimeIsTheTotalOverThePagesRead() throws Exception {
        // The total is 20 + 40 = 60 over 2 pages, so the average is 30.
        JSONObject session = session().put("TimeSpentOnPage", new JSONArray().put(time("p1", 20)).put(time("p2", 40)));

        assertEquals(2, pages(session).length());

        assertEquals(30, SDKManager.getInstance().getCalculatedAverageTime());
        // The same average is also kept as a string in the kitabooSDKPreference file.
        assertEquals("30", context.getSharedPreferences("kitabooSDKPreference", Context.MODE_PRIVATE)
                .getString(Constants.CALCULATED_AVERAGE_TIME, null));
    }

    @Test
    public void twoOpeningsCountTheTimeOfEachPageOnce() throws Exception {
        // Each opening reads a different page. Counting either page in both openings would move
        // the total away from 60.
        JSONArray sessions = new JSONArray()
                .put(session().put("TimeSpentOnPage", new JSONArray().put(time("p1", 20))))
                .put(session().put("TimeSpentOnPage", new JSONArray().put(time("p2", 40))));

        // The returned text is ignored; only the totals left in SDKManager are checked.
        new KitabooAnalytics().getKitabooAnalytics(sessions.toString(), "", "p1", context);

        assertEquals(60, SDKManager.getInstance().getTotalTimeSpent());
        assertEquals(30, SDKManager.getInstance().getCalculatedAverageTime());
    }
}
