/*
 * Turns a JSON array of recorded reading events into tracking payload strings, one per array
 * element. getKitabooAnalytics reads each element in order. Deletion lists fill per-id Event maps,
 * creation and share lists add to per-page counters after cancelling against recorded deletions,
 * and resource clicks are grouped per page. getPagetrackingModel then creates or extends a
 * PageTrackEntry per page, and createTrackingPostJSON serializes every page seen so far, together
 * with the element's book-open data. The counter maps, page map and resource map are instance
 * fields that no method here clears, so state builds up across elements and across calls. The
 * four-argument overload also supplies the Context used for shared-preference writes.
 */
package com.rentalio.Analytics;

import android.content.Context;
import android.util.Log;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.Utility.Utils;

import analytics.PageTrackEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitabooAnalytics {

    /**
     * JSON keys written into the outgoing tracking object and into each per-page object; the
     * values must match what the receiving side expects, so renaming a value changes the payload
     * format.
     */
    private final String ACEESSTIMESTAMPTAG = "accessTimestamp";
    private final String USERSESSIONID = "userSessionId";
    private final String BOOKIDTAG = "bookID";
    private final String CLASSIDTAG = "classID";
    private final String TIMESPENTTAG = "timeSpent";
    private final String PAGEIDTAG = "pageID";
    private final String CHAPTERNAME = "chapterName";
    private final String CHAPTERID = "chapterID";
    private final String TOTALNOTESCREATEDTAG = "totalNotesCreated";
    private final String TOTALIMPHIGHTLIGHTCREATEDTAG = "totalImpHightlightCreated";
    private final String TOTALNORMALHIGHTLIGHTCREATEDTAG = "totalNormalHightlightCreated";
    private final String TOTALHIGHTLIGHTCREATEDTAG = "totalHightlightCreated";
    private final String TOTALNOTESSHAREDTAG = "totalNotesShared";
    private final String TOTALNOTESRECEIVEDTAG = "totalNotesReceived";
    private final String TOTALHIGHLIGHTSSHAREDTAG = "totalHighlightsShared";
    private final String TOTALHIGHLIGHTSRECEIVEDTAG = "totalHighlightsReceived";

    /**
     * Key under each per-page object holding the array of resource-click records that resourcedata
     * collects for that page.
     */
    public static final String PAGE_TRACKING_RESOURCE_TAG = "resources";
    private final String PAGETRACKINGTAG = "pageTracking";
    private final String TRACKINGTAG = "trackings";
    private final String LASTPAGEFOLIOTAG = "lastPageFolio";
    private final String SUSPENDDATATAG = "SuspendData";
    private final String SESSION_ID = "sessionId";
    private final String TOTALNORMALHIGHLIGHTDELETED = "totalNormalHighlightDeleted";
    private final String TOTALIMPHIGHLIGHTDELETED = "totalImpHighlightDeleted";

    /**
     * Keys and type values for the two-object "ugc" array built per page: one object for notes,
     * one for highlights.
     */
    private final String UGCTAG = "ugc";
    private final String UGC_TYPE_TAG = "type";
    private final String UGC_TYPE_NOTE_VALUE = "note";
    private final String UGC_TYPE_HIGHLIGHT_IMPORTANT_VALUE = "important-highlight";
    private final String UGC_TYPE_HIGHLIGHT_NORMAL_VALUE = "normal-highlight";
    private final String UGC_TYPE_HIGHLIGHT_VALUE = "highlight";
    private final String UGC_TYPE_CREATED_TAG = "created";
    private final String UGC_TYPE_SHARED_TAG = "shared";
    private final String UGC_TYPE_RECEIVED_TAG = "received";
    private final String UGC_TYPE_DELETED_TAG = "deleted";


    private final String PAGEID = "pageID";

    private final String OPENTIMESTAMPTAG = "bookOpenTimestamp";
    /**
     * Page id to accumulated entry. Insertion order is kept, so pages appear in the payload in the
     * order they were first seen in a TimeSpentOnPage list.
     */
    LinkedHashMap<String, PageTrackEntry> pagetrackObj = new LinkedHashMap<>();
    /**
     * Per-page counts of created items that were not cancelled by a matching deletion.
     * getPagetrackingModel copies these into a new entry only when it first creates that page's
     * entry.
     */
    HashMap<String, Integer> normalHighlightCreated = new HashMap<String, Integer>();
    HashMap<String, Integer> impHighlightCreated = new HashMap<String, Integer>();
    HashMap<String, Integer> noteCreated = new HashMap<String, Integer>();
    HashMap<String, Integer> noteShared = new HashMap<String, Integer>();
    HashMap<String, Integer> normalHighlightShared = new HashMap<String, Integer>();
    HashMap<String, Integer> impHighlightShared = new HashMap<String, Integer>();
    /**
     * Ids of every note created or shared, including cancelled ones. Highlight-created records
     * carrying one of these ids are dropped instead of counted.
     */
    ArrayList<String> noteLocalids = new ArrayList<>();
    /**
     * Deletions keyed by local id. The Event keeps the page id so getDeleteCount can count
     * deletions per page. A later creation with the same id consumes the entry.
     */
    HashMap<String, Event> noteDeleted = new HashMap<>();
    HashMap<String, Event> normalHighlightDeleted = new HashMap<>();
    HashMap<String, Event> impHighlightDeleted = new HashMap<>();
    /**
     * Page id to the array of resource-click objects appended by getKitabooAnalytics.
     */
    HashMap<String, JSONArray> resourcedata = new HashMap<>();
    /**
     * Set by the four-argument overload. When empty, createTrackingPostJSON fills them from the
     * BookOpen data and keeps that value for later calls.
     */
    String mClassid = "";
    String mCurrFolioId = "";
    /**
     * Sum of time spent on the pages that createTrackingPostJSON keeps. It is reset at the start
     * of each serialization.
     */
    private int mTotalTimeSpent = 0;
    /**
     * Needed for the shared-preference writes in createTrackingPostJSON. It is set only by the
     * four-argument getKitabooAnalytics.
     */
    private Context mContext;


    /**
     * Returns the latest date, formatted to milliseconds. For example, 10:00, 10:05 and 09:50 on
     * one day give "…10:05:00.000". A one-item list takes the else branch, and an empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private String calculateMaxTimestamp(ArrayList<Date> arrayList) {
        Date maxDate = null;
        if (arrayList.size() > 1) {
            maxDate = arrayList.get(0);
            for (int i = 1; i <= arrayList.size() - 1; i++) {
                if (maxDate.compareTo(arrayList.get(i)) < 0) {
                    maxDate = arrayList.get(i);
                }
            }
        } else {
            maxDate = arrayList.get(0);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String timeStamp = formatter.format(maxDate);
        return timeStamp;
    }

    /**
     * Builds {"trackings":[{book fields, accessTimestamp, pageTracking:[…]}]} from the entries and
     * book-open data. It returns null for a null or empty list. As side effects it stores the
     * total time, the page count and the average time in shared preferences and in SDKManager.
     */
    private String createTrackingPostJSON(ArrayList<PageTrackEntry> pageTrackEntries, BookOpen bookInfoModel) {
        String returnTrackingData = null;
        ArrayList<Date> arrayList = new ArrayList<>();
        if (pageTrackEntries != null) {
            if (pageTrackEntries.size() > 0) {

                String bookOpenTimestamp = bookInfoModel.getBookOpenTimeStamp();
                //JSONObject
                JSONObject pagetrackingData = null;
                try {
                    pagetrackingData = new JSONObject();
                    JSONArray trackingsData = new JSONArray(); //main tag
                    //JSONObject
                    JSONObject trackings = new JSONObject();

                    trackings.put(BOOKIDTAG, bookInfoModel.getBookID());

                    // The class id and folio are replaced only when they are empty, so values from
                    // the four-argument overload win. A null value is left as it is and written as
                    // null.
                    if (mClassid != null && mClassid.isEmpty()) {
                        mClassid = bookInfoModel.getClassID();
                    }
                    if (mCurrFolioId != null && mCurrFolioId.isEmpty()) {
                        mCurrFolioId = bookInfoModel.getLastPageFolio();
                    }
                    trackings.put(CLASSIDTAG, mClassid);
                    trackings.put(LASTPAGEFOLIOTAG, mCurrFolioId);
                    trackings.put(OPENTIMESTAMPTAG, bookOpenTimestamp);
                    trackings.put(SUSPENDDATATAG, "data");
                    trackings.put(SESSION_ID, bookInfoModel.getSessionID());

                    JSONArray pageTrackingArray = new JSONArray(); // second tag
                    mTotalTimeSpent = 0;
                    for (PageTrackEntry entry : pageTrackEntries) {
                        // Every entry adds its access time here, even one that the filter below
                        // skips, so accessTimestamp can come from a skipped page.
                        arrayList.add(Utils.convertDateTime(entry.getAccessTimeStamp()));

                        // pages read for less than 10 seconds without any notes or highlights are skipped
                        if (Integer.parseInt(entry.getTimeSpent()) >= 10 || entry.getNotesCreated() > 0 || entry.getNotesDeleted() > 0 || (entry.getNormalHighlightsCreated() + entry.getImpHighlightsCreated()) > 0 || (entry.getNormalHighlightsDeleted() + entry.getImpHighlightsDeleted()) > 0) {
                            //JSONObject
                            JSONObject pageTrackObj = new JSONObject();
                            pageTrackObj.put(TIMESPENTTAG, entry.getTimeSpent());
                            // mTotalTimeSpent is reset before the loop, so it holds the total of
                            // the kept pages passed to this call.
                            mTotalTimeSpent = mTotalTimeSpent + Integer.parseInt(entry.getTimeSpent());
                            pageTrackObj.put(PAGEIDTAG, entry.getPageName());
                            pageTrackObj.put(CHAPTERNAME, entry.getChapterName());
                            pageTrackObj.put(CHAPTERID, entry.getChapterId());


                            //JSONArray ugc
                            JSONArray noteAnalyticsArray = new JSONArray();

                            // The note object reports created, shared, deleted and received counts
                            // exactly as stored on the entry.
                            JSONObject ugcNoteTypeObj = new JSONObject();
                            ugcNoteTypeObj.put(UGC_TYPE_TAG, UGC_TYPE_NOTE_VALUE);
                            ugcNoteTypeObj.put(UGC_TYPE_CREATED_TAG, (entry.getNotesCreated()));
                            ugcNoteTypeObj.put(UGC_TYPE_SHARED_TAG, (entry.getNotesShared()));
                            ugcNoteTypeObj.put(UGC_TYPE_DELETED_TAG, (entry.getNotesDeleted()));
                            ugcNoteTypeObj.put(UGC_TYPE_RECEIVED_TAG, ((entry.getNotesReceived())));
                            noteAnalyticsArray.put(ugcNoteTypeObj);

                            // The highlight object merges normal and important highlights into one
                            // "normal-highlight" record by summing both kinds for each count.
                            JSONObject ugcHighLightTypeObj = new JSONObject();
                            ugcHighLightTypeObj.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_NORMAL_VALUE);
                            ugcHighLightTypeObj.put(UGC_TYPE_CREATED_TAG, ((entry.getNormalHighlightsCreated() + entry.getImpHighlightsCreated())));
                            int highLightShared = 0;
                            // && binds tighter than ||, so shared equals created when the role is
                            // LEARNER, or when it is INSTRUCTOR and some student has share
                            // permission. In every other case it stays 0.
                            if (SDKManager.getInstance().getRoleName().equals("INSTRUCTOR") && SDKManager.getInstance().isAnyStudentHvPermissionToShareData() ||
                                    SDKManager.getInstance().getRoleName().equals("LEARNER")) {
                                highLightShared = entry.getImpHighlightsCreated() + entry.getNormalHighlightsCreated();
                            }
                            ugcHighLightTypeObj.put(UGC_TYPE_SHARED_TAG, (highLightShared));

                            ugcHighLightTypeObj.put(UGC_TYPE_RECEIVED_TAG, ((entry.getNormalHighlightsReceived() + entry.getImpHighlightsReceived())));
                            ugcHighLightTypeObj.put(UGC_TYPE_DELETED_TAG, (entry.getNormalHighlightsDeleted() + entry.getImpHighlightsDeleted()));
                            noteAnalyticsArray.put(ugcHighLightTypeObj);


                            pageTrackObj.put(UGCTAG, noteAnalyticsArray);

                            // Uses the resource clicks recorded under the entry's page id, or an
                            // empty array when the page has none.
                            JSONArray resArr = resourcedata.get(entry.getPageId()) != null ? resourcedata.get(entry.getPageId()) : new JSONArray();
                            pageTrackObj.put(PAGE_TRACKING_RESOURCE_TAG, resArr);

                            pageTrackObj.put(TOTALNOTESCREATEDTAG, entry.getNotesCreated());

                            pageTrackObj.put(TOTALIMPHIGHTLIGHTCREATEDTAG, 0);
                            // The combined count of both highlight kinds goes under the
                            // normal-highlight total key.
                            pageTrackObj.put(TOTALNORMALHIGHTLIGHTCREATEDTAG, (entry.getImpHighlightsCreated() + entry.getNormalHighlightsCreated()));

                            pageTrackObj.put(TOTALNOTESSHAREDTAG, entry.getNotesShared());
                            pageTrackObj.put(TOTALNOTESRECEIVEDTAG, entry.getNotesReceived());

                            // Same role rule as for the ugc highlight object, applied to the flat
                            // total field.
                            int totalHighLightShared = 0;
                            if (SDKManager.getInstance().getRoleName().equals("INSTRUCTOR") && SDKManager.getInstance().isAnyStudentHvPermissionToShareData()
                                    || SDKManager.getInstance().getRoleName().equals("LEARNER")) {
                                totalHighLightShared = (entry.getImpHighlightsCreated() + entry.getNormalHighlightsCreated());
                            }
                            pageTrackObj.put(TOTALHIGHLIGHTSSHAREDTAG, totalHighLightShared);

                            pageTrackObj.put(TOTALHIGHLIGHTSRECEIVEDTAG, (entry.getNormalHighlightsReceived()));

                            // This put uses the same "pageID" key as the earlier page-name put and
                            // replaces it, so the payload carries the page id.
                            pageTrackObj.put(PAGEIDTAG, entry.getPageId());
                            pageTrackingArray.put(pageTrackObj);
                        }
                    }

                    // Total time counts only kept pages, while the page count below counts every
                    // entry passed in.
                    com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.TOTAL_TIME_SPENT, String.valueOf(mTotalTimeSpent));
                    SDKManager.getInstance().setTotalTimeSpent(mTotalTimeSpent);
                    // Example: kept pages of 30 and 20 seconds plus one skipped 5-second page give
                    // a total of 50 and a count of 3, so the average is 50 divided by 3.
                    com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.NUMBER_OF_CFID_READ, String.valueOf(pageTrackEntries.size()));
                    SDKManager.getInstance().setNumberOfCFIDRead(pageTrackEntries.size());
                    // Guards the division against a zero page count.
                    if (SDKManager.getInstance().getNumberOfCFIDRead() != 0) {
                        SDKManager.getInstance().setCalculatedAverageTime(SDKManager.getInstance().getTotalTimeSpent() / SDKManager.getInstance().getNumberOfCFIDRead());
                        Log.d("SAMPLEDEV-AverageTime", SDKManager.getInstance().getCalculatedAverageTime() + "");
                        com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.CALCULATED_AVERAGE_TIME, String.valueOf(SDKManager.getInstance().getCalculatedAverageTime()));
                    }

                    // The latest access time across all entries, computed only after the loop has
                    // collected every date.
                    trackings.put(ACEESSTIMESTAMPTAG, calculateMaxTimestamp(arrayList));
                    trackings.put(PAGETRACKINGTAG, pageTrackingArray);
                    trackingsData.put(trackings);

                    pagetrackingData.put(TRACKINGTAG, trackingsData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a JSONException interrupts the build, the partly filled object is still
                // returned as a string.
                returnTrackingData = pagetrackingData.toString();
            }
        }

        return returnTrackingData;
    }

    /**
     * Counts recorded deletions whose page id matches folioid, ignoring case. For example, two
     * deleted notes on "p1" and one on "p2" give 2 for "P1".
     */
    private int getDeleteCount(HashMap<String, Event> noteDeleted2, String folioid) {
        Set<Map.Entry<String, Event>> setEntry = noteDeleted2.entrySet();
        int status = 0;
        if (setEntry != null) {
            for (Map.Entry<String, Event> entry : noteDeleted2.entrySet()) {
                if (entry.getValue().getFolioId().equalsIgnoreCase(folioid)) {
                    status = status + 1;
                }
            }
        }

        return status;
    }

    /**
     * Reads the element's TimeSpentOnPage list. A page id seen for the first time gets a new entry
     * that takes a snapshot of the current counters. A page id already tracked only has its time
     * added, so counter changes made after the entry was created do not reach it.
     */
    private void getPagetrackingModel(JSONObject mainobj) throws JSONException {
        if (mainobj.has("TimeSpentOnPage")) {
            JSONArray time = mainobj.getJSONArray("TimeSpentOnPage");
            for (int nn = 0; nn < time.length(); nn++) {
                JSONObject obj1 = (JSONObject) time.get(nn);

                // eventInfo is read as a string and parsed again, so it may arrive either as a
                // nested object or as JSON text. A missing eventInfo throws JSONException.
                JSONObject eventinfo = new JSONObject(obj1.get("eventInfo").toString());
                // A record without pageid is stored under "", so all such records merge into one
                // entry.
                String pageid = "";
                if (obj1.has("pageid")) {
                    pageid = obj1.getString("pageid");
                }

                if (!pagetrackObj.containsKey(pageid)) {

                    PageTrackEntry sPageTrackEntry = new PageTrackEntry();
                    sPageTrackEntry.setPageId(pageid);

                    if (eventinfo.has("accessTimeStamp"))
                        sPageTrackEntry.setAccessTimeStamp(eventinfo.getString("accessTimeStamp"));

                    if (eventinfo.has("chapterID"))
                        sPageTrackEntry.setChapterId(eventinfo.getString("chapterID"));

                    if (eventinfo.has("chapterName")) {
                        String timeStamp = eventinfo.getString("chapterName");
                        // Chapter names lose their .xhtml or .html suffix and are then escaped
                        // before being stored.
                        String finalTimeStamp = timeStamp.replace(".xhtml", "").replace(".html", "");
                        finalTimeStamp = com.rentalio.epubreader.Utility.Utils.escapeStringForChapterName(finalTimeStamp);
                        sPageTrackEntry.setChapterName(finalTimeStamp);
                    }
                    if (eventinfo.has("timeSpent"))
                        sPageTrackEntry.setTimeSpent(eventinfo.getString("timeSpent"));
                    if (impHighlightCreated.get(sPageTrackEntry.getPageId()) != null) {
                        sPageTrackEntry.setImpHighlightsCreated(impHighlightCreated.get(sPageTrackEntry.getPageId()));
                        sPageTrackEntry.setTotalImpHighlights(impHighlightCreated.get(sPageTrackEntry.getPageId()));
                    }

                    if (normalHighlightCreated.get(sPageTrackEntry.getPageId()) != null) {
                        sPageTrackEntry.setNormalHighlightsCreated(normalHighlightCreated.get(sPageTrackEntry.getPageId()));
                        sPageTrackEntry.setTotalNormalHighlights(normalHighlightCreated.get(sPageTrackEntry.getPageId()));
                    }

                    if (noteCreated.get(sPageTrackEntry.getPageId()) != null)
                        sPageTrackEntry.setNotesCreated(noteCreated.get(sPageTrackEntry.getPageId()));

                    // Deletion counts are taken from the Event maps, counting only deletions not
                    // yet consumed by a matching creation.
                    sPageTrackEntry.setNotesDeleted(getDeleteCount(noteDeleted, sPageTrackEntry.getPageId()));
                    sPageTrackEntry.setImpHighlightsDeleted(getDeleteCount(impHighlightDeleted, sPageTrackEntry.getPageId()));
                    sPageTrackEntry.setNormalHighlightsDeleted(getDeleteCount(normalHighlightDeleted, sPageTrackEntry.getPageId()));

                    if (noteShared.get(sPageTrackEntry.getPageId()) != null)
                        sPageTrackEntry.setNotesShared(noteShared.get(sPageTrackEntry.getPageId()));

                    pagetrackObj.put(sPageTrackEntry.getPageId(), sPageTrackEntry);

                } else {
                    PageTrackEntry sPageTrackEntry = pagetrackObj.get(pageid);

                    // Times are kept as strings and added numerically. For example, stored "30"
                    // plus an event of "15" becomes "45".
                    int mstatus = Integer.parseInt(sPageTrackEntry.getTimeSpent());

                    // accumulate the time spent on an already tracked page
                    if (eventinfo.has("timeSpent")) {
                        mstatus = mstatus + Integer.parseInt(eventinfo.getString("timeSpent"));
                        sPageTrackEntry.setTimeSpent(mstatus + "");
                    }
                }
            }
        }

    }

    /**
     * When an important highlight is created, this looks in NormalHighlightCreated for the record
     * with oldLocalID created after timeTamp, records it as a normal-highlight deletion and
     * removes it from that array. The HIGHLIGHT_CREATED branch does the same with the two kinds
     * swapped. The recorded deletion later cancels a creation with the same id or counts through
     * getDeleteCount.
     */
    public void checkForHighlight(JSONObject mainobj, String eventName, String oldLocalID, String timeTamp) {
        Date KnewDate = Utils.convertDateTime(timeTamp);
        if (eventName.equalsIgnoreCase(EventName.IMP_HIGHLIGHT_CREATED.toString())) {

            if (mainobj.has("NormalHighlightCreated")) {
                try {
                    JSONArray deleteNH = mainobj.getJSONArray("NormalHighlightCreated");
                    for (int noteDelete = 0; noteDelete < deleteNH.length(); noteDelete++) {
                        String evenDate = deleteNH.getJSONObject(noteDelete).getString("createdOn");
                        Date eDate = Utils.convertDateTime(evenDate);
                        // The id must equal oldLocalID, ignoring case, and the record's createdOn
                        // must be strictly later than timeTamp.
                        if (deleteNH.getJSONObject(noteDelete).get("id").toString().equalsIgnoreCase(oldLocalID) && eDate.compareTo(KnewDate) > 0) {

                            Event sEvent = new Event();
                            sEvent.setFolioId(deleteNH.getJSONObject(noteDelete).get("pageid").toString());
                            sEvent.setLocalId(deleteNH.getJSONObject(noteDelete).get("id").toString());
                            sEvent.setEventInfo(deleteNH.getJSONObject(noteDelete).getString("eventInfo"));
                            normalHighlightDeleted.put(deleteNH.getJSONObject(noteDelete).getString("id"), sEvent);

                            // Removes the record from the array held in mainobj, so later counting
                            // over the same object no longer sees it.
                            deleteNH.remove(noteDelete);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (eventName.equalsIgnoreCase(EventName.HIGHLIGHT_CREATED.toString())) {
            if (mainobj.has("ImpHighlightCreated")) {
                try {
                    JSONArray deleteIH = mainobj.getJSONArray("ImpHighlightCreated");
                    for (int noteDelete = 0; noteDelete < deleteIH.length(); noteDelete++) {
                        String evenDate = deleteIH.getJSONObject(noteDelete).getString("createdOn");
                        Date eDate = Utils.convertDateTime(evenDate);
                        if (deleteIH.getJSONObject(noteDelete).get("id").toString().equalsIgnoreCase(oldLocalID) && eDate.compareTo(KnewDate) > 0) {

                            Event sEvent = new Event();
                            sEvent.setFolioId(deleteIH.getJSONObject(noteDelete).get("pageid").toString());
                            sEvent.setLocalId(deleteIH.getJSONObject(noteDelete).get("id").toString());
                            sEvent.setEventInfo(deleteIH.getJSONObject(noteDelete).getString("eventInfo"));
                            impHighlightDeleted.put(deleteIH.getJSONObject(noteDelete).getString("id"), sEvent);

                            deleteIH.remove(noteDelete);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the class id, last folio and Context used by createTrackingPostJSON, then runs the
     * one-argument form.
     */
    public ArrayList<String> getKitabooAnalytics(String analytics, String classId, String lastFolioId, Context mContext) {
        mClassid = classId;
        mCurrFolioId = lastFolioId;
        this.mContext = mContext;
        return getKitabooAnalytics(analytics);
    }

    /**
     * Returns one tracking string per element of the JSON array in analytics. An empty string
     * gives an empty list. A JSONException stops processing and returns the strings built so far.
     */
    public ArrayList<String> getKitabooAnalytics(String analytics) {
        Log.d("Tracking", "" + analytics);
        ArrayList<String> arrglobalPageTrack = new ArrayList<String>();
        String globalTrack = "";
        //JSONArray
        JSONArray mainobject;
        try {
            if (analytics.isEmpty()) {
                Log.d("Track_DATA", "" + globalTrack);
                return arrglobalPageTrack;
            }
            mainobject = new JSONArray(analytics);
            Log.d("Trackinggenericdata", "" + mainobject);

            for (int m = 0; m < mainobject.length(); m++) {
                //JSONObject
                JSONObject mainobj = mainobject.getJSONObject(m);

                Log.d("Trackingmainobj", "" + mainobject);
                // Deletion lists are read before the creation lists of the same element, so an
                // item created and deleted within one element cancels out.
                if (mainobj.has("NormalHighlightDeleted")) {
                    String des = mainobj.get("NormalHighlightDeleted").toString();
                    JSONArray deleteNH = mainobj.getJSONArray("NormalHighlightDeleted");
                    for (int noteDelete = 0; noteDelete < deleteNH.length(); noteDelete++) {
                        String folioid = deleteNH.getJSONObject(noteDelete).getString("pageid");
                        Event sEvent = new Event();
                        sEvent.setFolioId(folioid);
                        sEvent.setLocalId(deleteNH.getJSONObject(noteDelete).getString("id"));
                        sEvent.setEventInfo(deleteNH.getJSONObject(noteDelete).getString("eventInfo"));
                        normalHighlightDeleted.put(sEvent.getLocalId(), sEvent);
                    }
                }


                if (mainobj.has("impHighlightDeleted")) {
                    String des = mainobj.get("impHighlightDeleted").toString();
                    // This array is read by parsing its string form rather than through
                    // getJSONArray. Each deletion still lands in the map keyed by id.
                    JSONArray deleteIH = new JSONArray(des);
                    for (int noteDelete = 0; noteDelete < deleteIH.length(); noteDelete++) {
                        String folioid = deleteIH.getJSONObject(noteDelete).getString("pageid");
                        Event sEvent = new Event();
                        sEvent.setFolioId(folioid);
                        sEvent.setLocalId(deleteIH.getJSONObject(noteDelete).getString("id"));
                        sEvent.setEventInfo(deleteIH.getJSONObject(noteDelete).getString("eventInfo"));
                        impHighlightDeleted.put(sEvent.getLocalId(), sEvent);
                    }
                }
                if (mainobj.has("NoteDeleted")) {
                    JSONArray deleteNote = mainobj.getJSONArray("NoteDeleted");
                    for (int noteDelete = 0; noteDelete < deleteNote.length(); noteDelete++) {
                        String folioid = deleteNote.getJSONObject(noteDelete).getString("pageid");
                        Event sEvent = new Event();
                        sEvent.setFolioId(folioid);
                        sEvent.setLocalId(deleteNote.getJSONObject(noteDelete).getString("id"));
                        sEvent.setEventInfo(deleteNote.getJSONObject(noteDelete).getString("eventInfo"));
                        noteDeleted.put(sEvent.getLocalId(), sEvent);
                    }
                }
                // Scratch counter reused by every creation and share loop below. It is reset to 0
                // before each record.
                int mstatus = 0;
                if (mainobj.has("NoteCreated")) {
                    JSONArray NoteCreated = mainobj.getJSONArray("NoteCreated");
                    for (int noteCreate = 0; noteCreate < NoteCreated.length(); noteCreate++) {
                        String folioid = NoteCreated.getJSONObject(noteCreate).getString("pageid");
                        String localid = NoteCreated.getJSONObject(noteCreate).getString("id");

                        noteLocalids.add(localid);
                        mstatus = 0;
                        if (noteCreated.containsKey(folioid)) {
                            mstatus = noteCreated.get(folioid);
                        }
                        // Example: NoteCreated n1 on p1 together with NoteDeleted n1. The deletion
                        // entry is removed and p1 stays at 0, so the note counts neither as
                        // created nor as deleted.
                        if (noteDeleted.get(localid) == null) {
                            mstatus = mstatus + 1;
                        } else {
                            noteDeleted.remove(localid);
                        }
                        noteCreated.put(folioid, mstatus);
                    }
                }

                // Shared notes follow the same cancellation rule, but a deletion already consumed
                // by NoteCreated is gone and cannot cancel a share with the same id.
                if (mainobj.has("NoteShared")) {
                    JSONArray NoteShared = mainobj.getJSONArray("NoteShared");
                    for (int noteCreate = 0; noteCreate < NoteShared.length(); noteCreate++) {
                        String folioid = NoteShared.getJSONObject(noteCreate).getString("pageid");
                        String localid = NoteShared.getJSONObject(noteCreate).getString("id");
                        noteLocalids.add(localid);
                        mstatus = 0;
                        if (noteShared.containsKey(folioid)) {
                            mstatus = noteShared.get(folioid);
                        }
                        if (noteDeleted.get(localid) == null) {
                            mstatus = mstatus + 1;
                        } else

                        {
                            noteDeleted.remove(localid);
                        }
                        noteShared.put(folioid, mstatus);
                    }
                }

                if (mainobj.has("NormalHighlightCreated")) {
                    JSONArray NHCreated = mainobj.getJSONArray("NormalHighlightCreated");
                    for (int normalHighlight = 0; normalHighlight < NHCreated.length(); normalHighlight++) {
                        String folioid = NHCreated.getJSONObject(normalHighlight).getString("pageid");
                        String localid = NHCreated.getJSONObject(normalHighlight).getString("id");
                        // A highlight whose id is also a note id is removed from the array and not
                        // counted. The index steps back so that the element shifted into this
                        // position is not skipped.
                        if (noteLocalids.size() > 0) {
                            if (noteLocalids.contains(localid)) {
                                NHCreated.remove(normalHighlight);
                                normalHighlight--;
                            } else {
                                mstatus = 0;
                                if (normalHighlightCreated.containsKey(folioid)) {
                                    mstatus = normalHighlightCreated.get(folioid);
                                }
                                if (normalHighlightDeleted.get(localid) == null) {
                                    mstatus = mstatus + 1;
                                } else

                                {
                                    normalHighlightDeleted.remove(localid);
                                }
                                normalHighlightCreated.put(folioid, mstatus);
                            }
                        } else {
                            mstatus = 0;
                            if (normalHighlightCreated.containsKey(folioid)) {
                                mstatus = normalHighlightCreated.get(folioid);
                            }
                            if (normalHighlightDeleted.get(localid) == null) {
                                mstatus = mstatus + 1;
                            } else

                            {
                                normalHighlightDeleted.remove(localid);
                            }
                            normalHighlightCreated.put(folioid, mstatus);
                        }

                    }
                }

                if (mainobj.has("ImpHighlightCreated")) {
                    JSONArray IHCreated = mainobj.getJSONArray("ImpHighlightCreated");
                    for (int impHighlight = 0; impHighlight < IHCreated.length(); impHighlight++) {
                        String folioid = IHCreated.getJSONObject(impHighlight).getString("pageid");
                        String localid = IHCreated.getJSONObject(impHighlight).getString("id");
                        if (noteLocalids.size() > 0) {
                            if (noteLocalids.contains(localid)) {
                                IHCreated.remove(impHighlight);
                                impHighlight--;
                            } else
                            {
                                mstatus = 0;
                                if (impHighlightCreated.containsKey(folioid)) {
                                    mstatus = impHighlightCreated.get(folioid);
                                }
                                if (impHighlightDeleted.get(localid) == null) {
                                    mstatus = mstatus + 1;
                                } else {
                                    impHighlightDeleted.remove(localid);
                                }
                                impHighlightCreated.put(folioid, mstatus);
                            }
                        } else {
                            mstatus = 0;
                            if (impHighlightCreated.containsKey(folioid)) {
                                mstatus = impHighlightCreated.get(folioid);
                            }
                            if (impHighlightDeleted.get(localid) == null) {
                                mstatus = mstatus + 1;
                            } else {
                                impHighlightDeleted.remove(localid);
                            }
                            impHighlightCreated.put(folioid, mstatus);
                        }
                    }
                }

                // Each click becomes {id, title, type, category}, with missing fields as "". The
                // record is appended to its page's array, and a missing pageid groups clicks under
                // "".
                if (mainobj.has("ResourceClicked")) {
                    JSONArray IHCreated = mainobj.getJSONArray("ResourceClicked");
                    if (IHCreated.length() > 0) {
                        for (int resourceclicked = 0; resourceclicked < IHCreated.length(); resourceclicked++) {
                            String localid = "";
                            String pageid = "";
                            if (IHCreated.getJSONObject(resourceclicked).has("id")) {
                                localid = IHCreated.getJSONObject(resourceclicked).get("id").toString();
                            }
                            if (IHCreated.getJSONObject(resourceclicked).has("pageid")) {
                                pageid = IHCreated.getJSONObject(resourceclicked).get("pageid").toString();
                            }

                            //JSONObject
                            JSONObject eventinfo = new JSONObject(IHCreated.getJSONObject(resourceclicked).get("eventInfo").toString());

                            String title = "";
                            String type = "";
                            String category = "";

                            if (eventinfo.has("title")) {
                                title = eventinfo.get("title").toString();
                            }
                            if (eventinfo.has("type")) {
                                type = eventinfo.get("type").toString();
                            }
                            if (eventinfo.has("category")) {
                                category = eventinfo.get("category").toString();
                            }

                            //JSONObject
                            JSONObject largerResource = new JSONObject();
                            largerResource.put("id", localid);
                            largerResource.put("title", title);
                            largerResource.put("type", type);
                            largerResource.put("category", category);


                            if (resourcedata.keySet().contains(pageid)) {
                                //JSONArray
                                JSONArray temparray = resourcedata.get(pageid);
                                temparray.put(largerResource);
                                //updating values..
                                resourcedata.put(pageid, temparray);


                            } else {
                                //JSONArray
                                JSONArray temparray = new JSONArray();
                                temparray.put(largerResource);
                                resourcedata.put(pageid, temparray);
                            }
                        }
                    }
                }

                // Runs after the counters are updated, so pages first seen in this element get
                // this element's counts.
                getPagetrackingModel(mainobj);
                // A new BookOpen is built for each element. Without Bookopen data, the book, class
                // and folio ids keep their "0" defaults and the open timestamp stays null.
                BookOpen sBookOpen = new BookOpen();


                if (mainobj.has("Bookopen")) {
                    JSONArray bookInfo = mainobj.getJSONArray("Bookopen");

                    // With several Bookopen records, each later one overwrites the fields, so the
                    // last record wins. bookOpenTimestamp and SuspendData are required, and a
                    // missing one throws JSONException.
                    for (int bookopen = 0; bookopen < bookInfo.length(); bookopen++) {
                        if (bookInfo.getJSONObject(bookopen).has("id")) {
                            sBookOpen.setBookID(bookInfo.getJSONObject(bookopen).get("id").toString());

                        }
                        JSONObject eventinfo = new JSONObject(bookInfo.getJSONObject(bookopen).get("eventInfo").toString());

                        sBookOpen.setAccessTimeStamp(eventinfo.getString("bookOpenTimestamp"));
                        sBookOpen.setBookOpenTimeStamp(eventinfo.getString("bookOpenTimestamp"));
                        sBookOpen.setSuspenData(eventinfo.getString("SuspendData"));
                        if (eventinfo.has("classid"))
                            sBookOpen.setClassID(eventinfo.getString("classid"));
                    }


                }

                // Takes every page accumulated so far, not only this element's pages, so each
                // output string covers all earlier elements too.
                ArrayList<PageTrackEntry> arrayList = new ArrayList<>(pagetrackObj.values());
                globalTrack = createTrackingPostJSON(arrayList, sBookOpen);
                // Adds null when no page has been tracked yet, because createTrackingPostJSON
                // returns null for an empty list.
                arrglobalPageTrack.add(globalTrack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Track_DATA", "" + e);
        }
        Log.d("Track_DATA", "" + globalTrack);
        return arrglobalPageTrack;
    }

    /**
     * Deletion record: the local id it is keyed by, the page id that getDeleteCount matches, and
     * the raw eventInfo text. As a non-static inner class it needs an enclosing KitabooAnalytics
     * instance.
     */
    public class Event {
        private String localId;
        private String folioId;
        private String eventInfo;

        public Event() {

        }

        public String getEventInfo() {
            return eventInfo;
        }

        public String getFolioId() {
            return folioId;
        }

        public String getLocalId() {
            return localId;
        }

        public void setEventInfo(String eventInfo) {
            this.eventInfo = eventInfo;
        }

        public void setFolioId(String folioId) {
            this.folioId = folioId;
        }

        public void setLocalId(String localId) {
            this.localId = localId;
        }

    }

    /**
     * Book-open data for one element. createTrackingPostJSON reads the book id, class id, last
     * folio, open timestamp and session id. The access timestamp and suspend data are stored but
     * not read there.
     */
    public class BookOpen {

        /**
         * Defaults of "0" are what the payload shows when no Bookopen record supplies a value.
         */
        private String classID = "0";
        private String bookID = "0";
        private String accessTimeStamp;
        private String suspenData;
        private String bookOpenTimeStamp;
        /**
         * No method in this class calls setLastPageFolio, so this is "0" whenever
         * createTrackingPostJSON falls back to it.
         */
        private String lastPageFolio = "0";
        private String sessionID;

        public BookOpen() {
        }

        public String getAccessTimeStamp() {
            return accessTimeStamp;
        }

        public String getBookID() {
            return bookID;
        }

        public String getBookOpenTimeStamp() {
            return bookOpenTimeStamp;
        }

        public String getClassID() {
            return classID;
        }

        public String getLastPageFolio() {
            return lastPageFolio;
        }

        public String getSessionID() {
            return sessionID;
        }

        public String getSuspenData() {
            return suspenData;
        }

        public void setAccessTimeStamp(String transactionTimeStamp) {
            this.accessTimeStamp = transactionTimeStamp;
        }

        public void setBookID(String bookID) {
            this.bookID = bookID;
        }

        public void setBookOpenTimeStamp(String bookOpenTimeStamp) {
            this.bookOpenTimeStamp = bookOpenTimeStamp;
        }

        public void setClassID(String classID) {
            this.classID = classID;
        }

        public void setLastPageFolio(String lastPageFolio) {
            this.lastPageFolio = lastPageFolio;
        }

        public void setSessionID(String userSessionId) {
            this.sessionID = userSessionId;
        }

        public void setSuspenData(String suspenData) {
            this.suspenData = suspenData;
        }

    }
}
