/*
 * Turns offline reading-tracking data into a JSON request string of the form {"trackings": [...]},
 * with one tracking object for each reading session. The input is a JSON array of session objects.
 * For each session, getKitabooAnalytics first collects deleted notes and highlights by local id.
 * It then counts created and shared ones per page, letting a pending deletion cancel a matching
 * creation, and gathers clicked resources per page. getPagetrackingModel merges time spent into
 * per-page PageTrackingVO records, and createTrackingPostJSON builds the session's post object
 * from every page seen so far plus that session's BookOpen data. Counters and page records are
 * instance fields that no method here resets, so they accumulate across sessions and across
 * repeated calls on one instance.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.content.Context;
import android.util.Log;

import com.rentalio.Analytics.EventName;
import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.Utility.Utils;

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

    /*************************************************Variables**************************************************************/
    String mClassid;            //class id updated from the offline tracking
    String mCurrFolioId;        //current opened folio id updated
    /**
     * Set only by the four-argument getKitabooAnalytics. The one-argument path reuses whatever
     * context was stored earlier, which is null on a fresh instance. createTrackingPostJSON passes
     * this context to every shared-preference write.
     */
    private Context mContext;

    private final String ACEESSTIMESTAMPTAG = "accessTimestamp";            //time stamp of last interaction with the book by the student.
    private final String USERSESSIONID = "userSessionId";
    private final String BOOKIDTAG = "bookID";                                //book id of the book.
    private final String CLASSIDTAG = "classID";
    private final String TIMESPENTTAG = "timeSpent";
    private final String PAGEIDTAG = "pageID";
    private final String CHAPTERNAME = "chapterName";
    private final String CHAPTERID = "chapterID";
    private final String TOTALNOTESCREATEDTAG = "totalNotesCreated";
    /**
     * The spellings of these keys are part of the posted payload, so changing any of them changes
     * the JSON the server receives.
     */
    private final String TOTALIMPHIGHTLIGHTCREATEDTAG = "totalImpHightlightCreated";
    private final String TOTALNORMALHIGHTLIGHTCREATEDTAG = "totalNormalHightlightCreated";
    private final String TOTALHIGHTLIGHTCREATEDTAG = "totalHightlightCreated";
    private final String TOTALNOTESSHAREDTAG = "totalNotesShared";
    private final String TOTALNOTESRECEIVEDTAG = "totalNotesReceived";
    private final String TOTALHIGHLIGHTSSHAREDTAG = "totalHighlightsShared";
    private final String TOTALHIGHLIGHTSRECEIVEDTAG = "totalHighlightsReceived";
    private final String PAGETRACKINGTAG = "pageTracking";
    private final String TRACKINGTAG = "trackings";
    private final String LASTPAGEFOLIOTAG = "lastPageFolio";

    /**
     * Unlike the other keys this one is public static; it names each page entry's array of clicked
     * resources.
     */
    public static final String PAGE_TRACKING_RESOURCE_TAG = "resources";
    private final String SUSPENDDATATAG = "SuspendData";
    private final String SESSION_ID = "sessionId";
    private final String TOTALNORMALHIGHLIGHTDELETED = "totalNormalHighlightDeleted";
    private final String TOTALIMPHIGHLIGHTDELETED = "totalImpHighlightDeleted";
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


    /**
     * Read from each Bookopen eventInfo and copied into both the access and the open timestamp of
     * BookOpen; it is also the key of the open timestamp in the posted object.
     */
    private final String OPENTIMESTAMPTAG = "bookOpenTimestamp";

    /**
     * Page records keyed by page id. The linked map keeps first-seen order, which becomes the
     * order of the posted pageTracking array. Records persist across sessions, so each session's
     * post repeats the earlier pages.
     */
    LinkedHashMap<String, PageTrackingVO> pagetrackObj = new LinkedHashMap<String, PageTrackingVO>();
    /**
     * Per-page count of normal highlights created. A creation that cancels a pending deletion
     * leaves the count unchanged but still stores the key.
     */
    HashMap<String, Integer> normalHighlightCreated = new HashMap<String, Integer>();
    HashMap<String, Integer> impHighlightCreated = new HashMap<String, Integer>();
    /**
     * Per-page count of notes created, read once when a page record is first built.
     */
    HashMap<String, Integer> noteCreated = new HashMap<String, Integer>();
    HashMap<String, Integer> noteShared = new HashMap<String, Integer>();
    HashMap<String, Integer> normalHighlightShared = new HashMap<String, Integer>();
    HashMap<String, Integer> impHighlightShared = new HashMap<String, Integer>();
    /**
     * Local ids of every created or shared note. Any highlight with one of these ids is dropped
     * from the highlight counts. Ids are added without a duplicate check.
     */
    ArrayList<String> noteLocalids = new ArrayList<String>();
    /**
     * Pending deletions keyed by local id, so repeated deletion events for one id count once. An
     * entry is removed when a creation with the same id is parsed later, which cancels both the
     * creation and the deletion.
     */
    HashMap<String, Event> noteDeleted = new HashMap<String, Event>();
    HashMap<String, Event> normalHighlightDeleted = new HashMap<String, Event>();
    HashMap<String, Event> impHighlightDeleted = new HashMap<String, Event>();
    /**
     * Clicked resources per page id, appended across all sessions. The array itself is placed into
     * the posted page entry.
     */
    HashMap<String, JSONArray> resourcedata = new HashMap<String, JSONArray>();


    /*********************************************Constructor*********************************************/

    public KitabooAnalytics() {
        // Empty strings mark the class id and folio as unknown, which lets createTrackingPostJSON
        // fill them from the session's BookOpen data.
        mClassid = "";
        mCurrFolioId = "";
        mTotalTimeSpent = 0.0d;
    }


    /**
     * Stores the class id, current folio and context on the instance before delegating, so they
     * also apply to later one-argument calls. An empty id is later filled from the book open data
     * instead.
     */
    public String getKitabooAnalytics(String aOfflineTrackingData,String aClassID,String aFolioID,Context aContext) {
        mClassid = aClassID;
        mCurrFolioId = aFolioID;
        mContext = aContext;
        return getKitabooAnalytics(aOfflineTrackingData);
    }

    /*********************************************Method the dump the offline tracking data into JSONObject only*********************************************/
    public String getKitabooAnalytics(String aOfflineTrackingData) {

        // Stays empty, so the method returns "{}", for empty input or when any JSONException is
        // thrown. The trackings key is added only after the whole loop finishes.
        JSONObject apiTracking = new JSONObject(); //final API request

        Log.d("Tracking", aOfflineTrackingData + "");
        // Holds the last session's post object. createTrackingPostJSON returns null here while no
        // page has been tracked yet.
        JSONObject temp = new JSONObject();
        JSONArray trackArray = new JSONArray();
        try {
            // A null argument throws NullPointerException, which the JSONException handler below
            // does not catch.
            if (!aOfflineTrackingData.isEmpty()) {
                // Each element is one session object. Its keys, such as NoteCreated or
                // TimeSpentOnPage, hold arrays of events carrying pageid, id and eventInfo.
                JSONArray genericdata = new JSONArray(aOfflineTrackingData);
                Log.d("Trackinggenericdata", genericdata + "");

                //find tracking of one session

                for (int i = 0; i < genericdata.length(); i++) {
                    /*********************************Parsing data for deleted*******************************************/
                    JSONObject impdelhigh = genericdata.getJSONObject(i);
                    // Deletions are read before creations in the same session, so a creation and a
                    // deletion of one id cancel out whichever order they were logged in. Each
                    // deletion entry needs pageid, id and eventInfo, or the whole parse aborts.
                    if (impdelhigh.has("NormalHighlightDeleted")) {
                        String impDeletedHighlight = impdelhigh.get("NormalHighlightDeleted").toString();
                        JSONArray normalHighlightDelete = impdelhigh.getJSONArray("NormalHighlightDeleted");
                        for (int j = 0; j < normalHighlightDelete.length(); j++) {
                            String folioId = normalHighlightDelete.getJSONObject(j).getString("pageid");
                            Event delEvent = new Event();
                            delEvent.setFolioId(folioId);
                            delEvent.setLocalId(normalHighlightDelete.getJSONObject(j).getString("id"));
                            delEvent.setEventInfo(normalHighlightDelete.getJSONObject(j).getString("eventInfo"));
                            // Keyed by local id, so a later deletion of the same id replaces the
                            // earlier entry instead of adding a second one.
                            normalHighlightDeleted.put(delEvent.getLocalId(), delEvent);
                        }

                    }
                    if (impdelhigh.has("ImpHighlightDeleted")) {
                        String impDeletedHighlight = impdelhigh.get("ImpHighlightDeleted").toString();
                        // Reads the value through its string form and reparses it, which accepts
                        // the array either as nested JSON or as JSON text.
                        JSONArray impHighlightDelete = new JSONArray(impDeletedHighlight);
                        for (int j = 0; j < impHighlightDelete.length(); j++) {
                            String folioId = impHighlightDelete.getJSONObject(j).getString("pageid");
                            Event delEvent = new Event();
                            delEvent.setFolioId(folioId);
                            delEvent.setLocalId(impHighlightDelete.getJSONObject(j).getString("id"));
                            delEvent.setEventInfo(impHighlightDelete.getJSONObject(j).getString("eventInfo"));
                            impHighlightDeleted.put(delEvent.getLocalId(), delEvent);
                        }
                    }
                    if (impdelhigh.has("NoteDeleted")) {
                        JSONArray noteDelete = impdelhigh.getJSONArray("NoteDeleted");
                        for (int j = 0; j < noteDelete.length(); j++) {
                            String folioId = noteDelete.getJSONObject(j).getString("pageid");
                            Event delEvent = new Event();
                            delEvent.setFolioId(folioId);
                            delEvent.setLocalId(noteDelete.getJSONObject(j).getString("id"));
                            delEvent.setEventInfo(noteDelete.getJSONObject(j).getString("eventInfo"));
                            noteDeleted.put(delEvent.getLocalId(), delEvent);

                        }
                    }
                    /***************************************************************************************************************
                     * Note Deleted loop is added before note created,noteshared and highlights loop to maintain the count of
                     * note deleted and to perform remove operation from returned list.
                     ****************************************************************************************************************/
                    if (impdelhigh.has("NoteCreated")) {
                        JSONArray noteCreatedhigh = impdelhigh.getJSONArray("NoteCreated");
                        for (int j = 0; j < noteCreatedhigh.length(); j++) {
                            String folioId = noteCreatedhigh.getJSONObject(j).getString("pageid");
                            String localId = noteCreatedhigh.getJSONObject(j).getString("id");
                            // Recorded before the deletion check, so even a cancelled note still
                            // hides any highlight that shares its id.
                            noteLocalids.add(localId);
                            int count = 0;
                            if (noteCreated.containsKey(folioId)) {
                                count = noteCreated.get(folioId);
                            }
                            // Example: a session with NoteDeleted {id n1, pageid p1} and
                            // NoteCreated {id n1, pageid p1} leaves noteCreated p1 at 0 and
                            // removes n1 from noteDeleted, so page p1 reports neither a created
                            // nor a deleted note.
                            if (noteDeleted.get(localId) == null) {
                                count = count + 1;
                            } else {
                                //If note id found in deletion list then remove it from deleted list
                                noteDeleted.remove(localId);
                            }
                            // Stored even when unchanged, so a page whose only creation was
                            // cancelled still has a key with value 0.
                            noteCreated.put(folioId, count);
                        }
                    }

                    if (impdelhigh.has("NoteShared")) {
                        JSONArray noteSharedhigh = impdelhigh.getJSONArray("NoteShared");
                        for (int j = 0; j < noteSharedhigh.length(); j++) {
                            String folioId = noteSharedhigh.getJSONObject(j).getString("pageid");
                            String localId = noteSharedhigh.getJSONObject(j).getString("id");
                            noteLocalids.add(localId);
                            int count = 0;
                            if (noteShared.containsKey(folioId)) {
                                count = noteShared.get(folioId);
                            }
                            // NoteCreated runs first and has already removed a matching deletion.
                            // So a note that is created, shared and deleted in one session counts
                            // 0 created and 1 shared.
                            if (noteDeleted.get(localId) == null) {
                                count = count + 1;
                            } else {
                                //If note id found in deletion list then remove it from deleted list
                                noteDeleted.remove(localId);
                            }
                            noteShared.put(folioId, count);

                        }
                    }


                    /********************************Parsing data for Normal highlight*******************************************/
                    if (impdelhigh.has("NormalHighlightCreated")) {
                        JSONArray normalHighlight = impdelhigh.getJSONArray("NormalHighlightCreated");
                        for (int j = 0; j < normalHighlight.length(); j++) {
                            String folioId = normalHighlight.getJSONObject(j).getString("pageid");
                            String localId = normalHighlight.getJSONObject(j).getString("id");
                            // A highlight whose id matches a created or shared note is removed
                            // from the session array instead of being counted. The j-- makes the
                            // next iteration read the element that shifted into this index.
                            if (noteLocalids.size() > 0 && noteLocalids.contains(localId)) {
                                normalHighlight.remove(j--);
                            } else {
                                int count = 0;
                                if (normalHighlightCreated.containsKey(folioId)) {
                                    count = normalHighlightCreated.get(folioId);
                                }
                                // A pending normal-highlight deletion with this id cancels the
                                // creation, exactly as for notes.
                                if (normalHighlightDeleted.get(localId) == null) {
                                    count = count + 1;
                                } else {
                                    //If highlight id found in deletion list then remove it from deleted list
                                    normalHighlightDeleted.remove(localId);
                                }
                                normalHighlightCreated.put(folioId, count);
                            }

                        }
                    }

                    /********************************Parsing data for important highlight*******************************************/
                    if (impdelhigh.has("ImpHighlightCreated")) {
                        // Same steps as for normal highlights, but applied to the
                        // important-highlight maps.
                        JSONArray impHighlight = impdelhigh.getJSONArray("ImpHighlightCreated");
                        for (int j = 0; j < impHighlight.length(); j++) {
                            String folioId = impHighlight.getJSONObject(j).getString("pageid");
                            String localId = impHighlight.getJSONObject(j).getString("id");
                            if (noteLocalids.size() > 0 && noteLocalids.contains(localId)) {
                                impHighlight.remove(j--);
                            } else {
                                int count = 0;
                                if (impHighlightCreated.containsKey(folioId)) {
                                    count = impHighlightCreated.get(folioId);
                                }
                                if (impHighlightDeleted.get(localId) == null) {
                                    count = count + 1;
                                } else {
                                    //If highlight id found in deletion list then remove it from deleted list
                                    impHighlightDeleted.remove(localId);
                                }
                                impHighlightCreated.put(folioId, count);
                            }


                        }
                    }
                    /********************************Parsing data for Resource Clicked*******************************************/
                    if (impdelhigh.has("ResourceClicked")) {
                        // Each clicked resource becomes {id, title, type, category}, with an empty
                        // string for any missing field; eventInfo itself is required.
                        JSONArray resourcesClicked = impdelhigh.getJSONArray("ResourceClicked");
                        if (resourcesClicked.length() > 0) {
                            for (int j = 0; j < resourcesClicked.length(); j++) {
                                String id = "";
                                if (resourcesClicked.getJSONObject(j).has("id")) {
                                    id = resourcesClicked.getJSONObject(j).get("id").toString();
                                }
                                // A missing pageid files the resource under the empty-string page
                                // id, which only a page record with an empty id will pick up.
                                String pageId = "";
                                if (resourcesClicked.getJSONObject(j).has("pageid")) {
                                    pageId = resourcesClicked.getJSONObject(j).get("pageid").toString();
                                }
                                // Reparsed from text, so eventInfo may be stored as nested JSON or
                                // as a JSON string. A missing eventInfo throws and aborts the
                                // whole parse.
                                JSONObject eventinfo = new JSONObject(resourcesClicked.getJSONObject(j).get("eventInfo").toString());
                                String title = "";
                                if (eventinfo.has("title")) {
                                    title = eventinfo.get("title").toString();
                                }
                                String type = "";
                                if(eventinfo.has("type")){
                                    type = eventinfo.get("type").toString();
                                }
                                String category = "";
                                if(eventinfo.has("category")){
                                    category = eventinfo.get("category").toString();
                                }
                                JSONObject resource = new JSONObject();
                                resource.put("id",id);
                                resource.put("title",title);
                                resource.put("type",type);
                                resource.put("category",category);
                                // Appends to the page's existing array; the put that follows
                                // stores the same instance again.
                                if(resourcedata.keySet().contains(pageId)){
                                    JSONArray resourcedataJsonArray = resourcedata.get(pageId);
                                    resourcedataJsonArray.put(resource);
                                    resourcedata.put(pageId,resourcedataJsonArray);
                                }else{
                                    JSONArray resourcedataJsonArray = new JSONArray();
                                    resourcedataJsonArray.put(resource);
                                    resourcedata.put(pageId, resourcedataJsonArray);
                                }
                            }
                        }
                    }

                    // Runs after all of this session's counts are updated, because a new page
                    // record copies the counts at the moment it is created.
                    getPagetrackingModel(impdelhigh);
                    // A new object for each session. A session without Bookopen therefore posts
                    // the defaults: book id "0", class id "0", and a null session id and open
                    // timestamp.
                    BookOpen bookopenobj = new BookOpen();
                    if (impdelhigh.has("Bookopen")) {
                        JSONArray bookopen = impdelhigh.getJSONArray("Bookopen");
                        // With several Bookopen entries, each one overwrites the fields, so the
                        // last entry wins. classid replaces the value only when it is present.
                        for (int j = 0; j < bookopen.length(); j++) {
                            if (bookopen.getJSONObject(j).has("id")) {
                                bookopenobj.setBookID(bookopen.getJSONObject(j).get("id").toString());
                            }
                            JSONObject eventinfo = new JSONObject(bookopen.getJSONObject(j).get("eventInfo").toString());
                            // bookOpenTimestamp, sessionId and SuspendData are required; if any of
                            // them is missing, the JSONException ends the whole parse.
                            bookopenobj.setAccessTimeStamp(eventinfo.getString(OPENTIMESTAMPTAG));
                            bookopenobj.setSessionID(eventinfo.getString(SESSION_ID));
                            bookopenobj.setBookOpenTimeStamp(eventinfo.getString(OPENTIMESTAMPTAG));
                            bookopenobj.setSuspenData(eventinfo.getString(SUSPENDDATATAG));
                            if (eventinfo.has("classid")) {
                                bookopenobj.setClassID(eventinfo.getString("classid"));
                            }

                        }
                    }
                    // Built from all pages seen in this and earlier sessions, not only from this
                    // session's pages.
                    temp = createTrackingPostJSON(new ArrayList<PageTrackingVO>(pagetrackObj.values()), bookopenobj);
                    trackArray.put(temp);
                    Log.d("Track_DATA", trackArray + "");

                }
                apiTracking.put(TRACKINGTAG, trackArray);
            }

        } catch (
                JSONException e)

        {
            e.printStackTrace();


            Log.d("Track_DATA", e + "");

        }

        // String concatenation yields the JSON text of the object, or "{}" when nothing was added.
        return apiTracking + "";

    }
    /*****************************************Method to get the page tracking vo*****************************************/
    private void getPagetrackingModel(JSONObject impdelhigh) throws JSONException {

        // Parsing data for Pagetracking  TimeSpentOnPage
        if (impdelhigh.has("TimeSpentOnPage")) {
            // Each TimeSpentOnPage entry is cast to a JSON object and must carry eventInfo; pageid
            // defaults to the empty string.
            JSONArray pagetrackArray = impdelhigh.getJSONArray("TimeSpentOnPage");
            for (int j = 0; j < pagetrackArray.length(); j++) {
                JSONObject pagetrackitem = (JSONObject) pagetrackArray.get(j);
                JSONObject eventinfo = new JSONObject(pagetrackitem.get("eventInfo").toString());
                String pageID = "";
                if(pagetrackitem.has("pageid")){
                    pageID = pagetrackitem.getString("pageid");
                }
                // The first entry for a page creates its record and takes a snapshot of all
                // counts. Later entries for the same page, in this or later sessions, only add
                // time spent, so counts parsed after the record exists never reach it.
                if (!pagetrackObj.containsKey(pageID)) {
                    PageTrackingVO pageTrackingObj = new PageTrackingVO();
                    pageTrackingObj.setPageID(pageID);
                    // The date comes from accessTimeStamp with a capital S, a different spelling
                    // from the accessTimestamp key used in the posted object.
                    if (eventinfo.has("accessTimeStamp")) {
                        pageTrackingObj.setDateTime(eventinfo.getString("accessTimeStamp"));
                    }
                    if (eventinfo.has(CHAPTERID)) {
                        pageTrackingObj.setChapterID(eventinfo.getString(CHAPTERID));
                    }
                    if (eventinfo.has(CHAPTERNAME)) {
                        // File extensions are stripped before escaping, so "ch01.xhtml" is passed
                        // to Utils.escapeStringForChapterName as "ch01".
                        pageTrackingObj.setChapterName(Utils.escapeStringForChapterName(
                                eventinfo.getString(CHAPTERNAME).replace(".xhtml", "").replace(".html", "")));
                    }
                    // Kept as the raw string; it is parsed as a float when time is added here and
                    // in createTrackingPostJSON.
                    if (eventinfo.has(TIMESPENTTAG)) {
                        pageTrackingObj.setTimeSpent(eventinfo.getString(TIMESPENTTAG));
                    }
                    // The important-highlight created count also fills the important-shared count,
                    // and the normal-highlight count below does the same for normal shared.
                    if (impHighlightCreated.get(pageTrackingObj.getPageID()) != null) {
                        pageTrackingObj.setTotalImpHightlightCreated(impHighlightCreated.get(pageTrackingObj.getPageID()));
                        pageTrackingObj.setTotalImpHighlightsShared(impHighlightCreated.get(pageTrackingObj.getPageID()));
                    }
                    if (normalHighlightCreated.get(pageTrackingObj.getPageID()) != null) {
                        pageTrackingObj.setTotalNormalHightlightCreated(normalHighlightCreated.get(pageTrackingObj.getPageID()));
                        pageTrackingObj.setTotalHighlightsShared(normalHighlightCreated.get(pageTrackingObj.getPageID()));
                    }
                    if (noteCreated.get(pageTrackingObj.getPageID()) != null) {
                        pageTrackingObj.setTotalNotesCreated(noteCreated.get(pageTrackingObj.getPageID()));
                    }
                    // Deleted counts are scanned from the pending-deletion maps. They include
                    // deletions from earlier sessions that no creation has cancelled.
                    pageTrackingObj.setTotalNotesDeleted(getDeleteCount(noteDeleted, pageTrackingObj.getPageID()));
                    pageTrackingObj.setTotalImpHighlightDeleted(getDeleteCount(impHighlightDeleted, pageTrackingObj.getPageID()));
                    pageTrackingObj.setTotalNormalHighlightDeleted(getDeleteCount(normalHighlightDeleted, pageTrackingObj.getPageID()));
                    if (noteShared.get(pageTrackingObj.getPageID()) != null) {
                        pageTrackingObj.setTotalNotesShared(noteShared.get(pageTrackingObj.getPageID()));
                    }

                    pagetrackObj.put(pageTrackingObj.getPageID(), pageTrackingObj);
                } else {
                    PageTrackingVO pagetrackvo = pagetrackObj.get(pageID);
                    // Stored and incoming time spent are parsed as float, and a missing stored
                    // value counts as 0. Whole results are kept without a decimal part.
                    float previoustime = pagetrackvo.getTimeSpent() != null ? Float.parseFloat(pagetrackvo.getTimeSpent()) : 0f;
                    Log.d("previoustime", previoustime + "");
                    if (eventinfo.has(TIMESPENTTAG)) {
                        // Example: stored "12" plus incoming "3.5" gives 15.5, stored as "15.5";
                        // stored "12" plus incoming "3" gives 15.0, stored as "15".
                        float time = (previoustime + Float.parseFloat(eventinfo.getString(TIMESPENTTAG)));
                        Log.d("previoustime", time + "");
                        pagetrackvo.setTimeSpent(time == (int) time ? (int) time + "" : time + "");
                    }
                }
            }
        }

    }
    /*****************************************Method to get count of deleted events*****************************************/
    private int getDeleteCount(HashMap<String, Event> aTrackingMap, String aFolioId) {
        // Counts pending deletions whose folio id equals the page id, ignoring case. Each local id
        // appears only once in the map. Example: entries n1 on "P1" and n2 on "p1" give 2 for page
        // "p1".
        int count = 0;
        Set<Map.Entry<String, Event>> valueSet = aTrackingMap.entrySet();
        if (valueSet != null) {
            for (Map.Entry<String, Event> deleteitem : aTrackingMap.entrySet()) {
                if (deleteitem.getValue().getFolioId().equalsIgnoreCase(aFolioId)) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Takes a session object and a highlight-created event. It removes from the other kind's
     * created array every entry with the same id that was created after the event, and records
     * each removed entry as a pending deletion of that kind. Example: an important highlight h1 at
     * 10:00 removes a normal entry h1 created at 10:05 and adds h1 to normalHighlightDeleted. A
     * malformed entry is caught and logged, and entries before it stay processed.
     */
    public void checkForHighlight(JSONObject impdelhigh, String eventType, String currenthighlightid, String eventtimestamp) {
        //converting it into date because we want to compare the dates
        Date currentEventDate = Utils.convertDateTime(eventtimestamp);
        int count = 0;
        if (eventType.equalsIgnoreCase(EventName.IMP_HIGHLIGHT_CREATED.toString())) {
            if (impdelhigh.has("NormalHighlightCreated")) {
                try {
                    JSONArray noteDelete = impdelhigh.getJSONArray("NormalHighlightCreated");
                    // count advances only when nothing is removed, because a removal shifts the
                    // next entry into the current index.
                    while (count < noteDelete.length()) {
                        JSONObject highlight = noteDelete.getJSONObject(count);
                        Date highlightcreadate = Utils.convertDateTime(highlight.getString("createdOn"));
                        // The id match ignores case, and the entry must be strictly later than the
                        // event; an equal time keeps it in the array.
                        if (highlight.get("id").toString().equalsIgnoreCase(currenthighlightid) && highlightcreadate.compareTo(currentEventDate) > 0) {
                            noteDelete.remove(count);
                            Event deletedObject = new Event();
                            deletedObject.setFolioId(highlight.get("pageid").toString());
                            deletedObject.setLocalId(highlight.get("id").toString());
                            deletedObject.setEventInfo(highlight.getString("eventInfo"));
                            normalHighlightDeleted.put(highlight.getString("id"), deletedObject);

                        } else {
                            count++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (eventType.equalsIgnoreCase(EventName.HIGHLIGHT_CREATED.toString())) {
            if (impdelhigh.has("ImpHighlightCreated")) {
                try {

                    JSONArray noteDelete = impdelhigh.getJSONArray("ImpHighlightCreated");
                    while (count < noteDelete.length()) {
                        JSONObject highlight = noteDelete.getJSONObject(count);
                        Date highlightcreadate = Utils.convertDateTime(highlight.getString("createdOn"));
                        if (highlight.get("id").toString().equalsIgnoreCase(currenthighlightid) && highlightcreadate.compareTo(currentEventDate) > 0) {
                            noteDelete.remove(count);
                            Event deletedObject = new Event();
                            deletedObject.setFolioId(highlight.get("pageid").toString());
                            deletedObject.setLocalId(highlight.get("id").toString());
                            deletedObject.setEventInfo(highlight.getString("eventInfo"));
                            impHighlightDeleted.put(highlight.getString("id"), deletedObject);

                        } else {
                            count++;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /*****************************************Method to create Postdata for tracking*****************************************/
    private double mTotalTimeSpent;

    /**
     * Returns null when there are no pages. Otherwise it returns the session object with book id,
     * class id, last page folio, open timestamp, session id, the latest page access time and the
     * pageTracking array. As side effects it writes time totals to SDKManager and shared
     * preferences.
     */
    private JSONObject createTrackingPostJSON(ArrayList<PageTrackingVO> pages, BookOpen bookopenobj) {
        ArrayList<Date> datelist = new ArrayList<Date>();
        String maxtimeStamp;
        if (pages != null && pages.size() > 0) {
            String bookOpenTimeStamp = bookopenobj.getBookOpenTimeStamp();
            JSONArray pageTracking = new JSONArray();
            JSONObject trackings = new JSONObject();
            try {
                trackings.put(BOOKIDTAG, bookopenobj.getBookID());
                // The instance class id is replaced only while it is an empty string, so the first
                // session's class id sticks for later sessions and calls.
                if (mClassid != null && mClassid.isEmpty()) {
                    mClassid = bookopenobj.getClassID();
                }
                if(mCurrFolioId!=null && mCurrFolioId.isEmpty()){
                    // The BookOpen built in getKitabooAnalytics never has its last page folio set,
                    // so this takes the default "0".
                    mCurrFolioId = bookopenobj.getLastPageFolio();
                }

                trackings.put(CLASSIDTAG, mClassid);
                trackings.put(LASTPAGEFOLIOTAG,mCurrFolioId);
                trackings.put(OPENTIMESTAMPTAG, bookOpenTimeStamp);
                trackings.put(SUSPENDDATATAG, "data");
                trackings.put(SESSION_ID, bookopenobj.getSessionID());
                // Reset on each call, so it sums only the pages posted in this object. Those pages
                // include records carried over from earlier sessions.
                mTotalTimeSpent = 0.0d;
                for (PageTrackingVO page : pages) {
                    // Dates from all pages, skipped ones included, feed the latest access
                    // timestamp.
                    datelist.add(Utils.convertDateTime(page.getDateTime()));
                    float timespent = Float.parseFloat(page.getTimeSpent());
                    // pages read for less than 10 seconds are posted only when they carry created or deleted notes or highlights
                    if (!(timespent >= 10) && page.getTotalNotesCreated() <= 0
                            && page.getTotalNotesDeleted() <= 0
                            && page.getTotalNormalHightlightCreated() + page.getTotalImpHightlightCreated() <= 0
                            && page.getTotalNormalHighlightDeleted() + page.getTotalImpHighlightDeleted() <= 0)
                    {
                        continue;
                    }
                    JSONObject pageTrackingEntry = new JSONObject();
                    pageTrackingEntry.put(TIMESPENTTAG, page.getTimeSpent());
                    // Only posted pages add to the total time; skipped short pages do not.
                    mTotalTimeSpent = mTotalTimeSpent + Float.parseFloat(page.getTimeSpent());
                    pageTrackingEntry.put(CHAPTERNAME, page.getChapterName());
                    pageTrackingEntry.put(CHAPTERID, page.getChapterID());

                    JSONArray ugcArray = new JSONArray();

                    JSONObject notesUgcEntry = new JSONObject();
                    notesUgcEntry.put(UGC_TYPE_TAG, UGC_TYPE_NOTE_VALUE);
                    notesUgcEntry.put(UGC_TYPE_CREATED_TAG, page.getTotalNotesCreated());
                    notesUgcEntry.put(UGC_TYPE_SHARED_TAG, page.getTotalNotesShared());
                    notesUgcEntry.put(UGC_TYPE_DELETED_TAG,page.getTotalNotesDeleted());
                    notesUgcEntry.put(UGC_TYPE_RECEIVED_TAG, page.getTotalNotesReceived());
                    ugcArray.put(notesUgcEntry);

                    JSONObject highlightsUgcEntry = new JSONObject();
                    highlightsUgcEntry.put(UGC_TYPE_TAG, UGC_TYPE_HIGHLIGHT_NORMAL_VALUE);
                    // Normal and important highlights are merged into a single normal-highlight
                    // entry.
                    int totalHighlights = page.getTotalNormalHightlightCreated() + page.getTotalImpHightlightCreated();
                    highlightsUgcEntry.put(UGC_TYPE_CREATED_TAG, totalHighlights);
                    int totalHighlightsShared=0;
                    // Shared equals all created highlights for a learner, or for an instructor
                    // when SDKManager reports a student with share permission. In every other case
                    // it is 0.
                    if((SDKManager.getInstance().getRoleName().equals("INSTRUCTOR") && SDKManager.getInstance().isAnyStudentHvPermissionToShareData())||SDKManager.getInstance().getRoleName().equals("LEARNER")){
                         totalHighlightsShared = page.getTotalImpHightlightCreated() + page.getTotalNormalHightlightCreated();
                    }
                    highlightsUgcEntry.put(UGC_TYPE_SHARED_TAG, totalHighlightsShared);
                    // Received here adds the important highlights received, while the flat
                    // totalHighlightsReceived field below uses normal received only.
                    highlightsUgcEntry.put(UGC_TYPE_RECEIVED_TAG, page.getTotalHighlightsReceived() + page.getTotalImpHighlightsReceived());
                    highlightsUgcEntry.put(UGC_TYPE_DELETED_TAG, page.getTotalNormalHighlightDeleted() + page.getTotalImpHighlightDeleted());
                    ugcArray.put(highlightsUgcEntry);

                    pageTrackingEntry.put(UGCTAG, ugcArray);

                    JSONArray tmpResourcearray ;
                    if(resourcedata.get(page.getPageID())!=null)
                    {
                        tmpResourcearray = resourcedata.get(page.getPageID());
                    }
                    else{
                        tmpResourcearray = new JSONArray();
                    }
                    // The same array instance from resourcedata is inserted, so it lists this
                    // page's resources from every session parsed so far.
                    pageTrackingEntry.put(PAGE_TRACKING_RESOURCE_TAG, tmpResourcearray);
                    pageTrackingEntry.put(TOTALNOTESCREATEDTAG, page.getTotalNotesCreated());
                    // Important highlights are posted as 0 here and folded into the normal total
                    // on the next line.
                    pageTrackingEntry.put(TOTALIMPHIGHTLIGHTCREATEDTAG, 0);
                    pageTrackingEntry.put(TOTALNORMALHIGHTLIGHTCREATEDTAG, page.getTotalNormalHightlightCreated() + page.getTotalImpHightlightCreated());
                    pageTrackingEntry.put(TOTALNOTESSHAREDTAG, page.getTotalNotesShared());
                    pageTrackingEntry.put(TOTALNOTESRECEIVEDTAG, page.getTotalNotesReceived());
                    int totalHighlightsSharedNew=0;
                    if((SDKManager.getInstance().getRoleName().equals("INSTRUCTOR") && SDKManager.getInstance().isAnyStudentHvPermissionToShareData())||SDKManager.getInstance().getRoleName().equals("LEARNER")){
                        totalHighlightsSharedNew = page.getTotalImpHightlightCreated() + page.getTotalNormalHightlightCreated();
                    }
                    pageTrackingEntry.put(TOTALHIGHLIGHTSSHAREDTAG, totalHighlightsSharedNew);
                    pageTrackingEntry.put(TOTALHIGHLIGHTSRECEIVEDTAG, page.getTotalHighlightsReceived());
                    pageTrackingEntry.put(PAGEIDTAG, page.getPageID());
                    pageTracking.put(pageTrackingEntry);
                }
                // Total time is stored as the string form of the double, for example "42.0".
                com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.TOTAL_TIME_SPENT, "" + mTotalTimeSpent);
                SDKManager.getInstance().setTotalTimeSpent((int) mTotalTimeSpent);
                // Pages read counts every tracked page, skipped ones included, so the average
                // divides posted time by all pages. Example: pages with 12, 5 and 30 seconds,
                // where the 5-second page has no notes or highlights, give a total of 42 from two
                // posted pages and a count of 3.
                com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.NUMBER_OF_CFID_READ, "" + pages.size());
                SDKManager.getInstance().setNumberOfCFIDRead(pages.size());
                if (SDKManager.getInstance().getNumberOfCFIDRead() != 0) {
                    SDKManager.getInstance().setCalculatedAverageTime(SDKManager.getInstance().getTotalTimeSpent() / SDKManager.getInstance().getNumberOfCFIDRead());
                    Log.d("Analytics-AverageTime",SDKManager.getInstance().getCalculatedAverageTime()+"");
                    com.rentalio.commons.utils.Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", Constants.CALCULATED_AVERAGE_TIME, "" + SDKManager.getInstance().getCalculatedAverageTime());
                }
                // datelist is never empty here because pages is non-empty, and
                // calculateMaxTimestamp needs at least one date.
                maxtimeStamp = calculateMaxTimestamp(datelist);
                trackings.put(ACEESSTIMESTAMPTAG,maxtimeStamp );
                trackings.put(PAGETRACKINGTAG, pageTracking);
            } catch (JSONException e) {
                // A JSONException leaves trackings only partly filled, but it is still returned.
                e.printStackTrace();
            }
            return trackings;
        }
        return null;
    }

    /**
     * Returns the latest date, formatted with milliseconds in the default time zone. Example:
     * 10:00 and 10:05 on the same day give that day's "10:05:00.000". An empty list throws
     * IndexOutOfBoundsException from get(0).
     */
    private String calculateMaxTimestamp(ArrayList<Date> aDates) {
        Date temp;
        if (aDates.size() > 1) {
            temp = aDates.get(0);
            for (int i = 1; i <= aDates.size() - 1; i++) {
                if (temp.compareTo(aDates.get(i)) < 0) {
                    temp = aDates.get(i);
                }
            }
        } else {
            temp = aDates.get(0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String toatltime = sdf.format(temp) ;
        return toatltime ;
    }

    /*****************************************Model wrapper for bookopen*****************************************/
    public class BookOpen {

        /**
         * Holds one session's book open data; fields the parser leaves unset keep these defaults
         * and are posted as they are.
         */
        private String sessionID = null;

        public String getSessionID() {
            return sessionID;
        }

        public void setSessionID(String sessionID) {
            this.sessionID = sessionID;
        }

        private String accessTimeStamp = null;
        /**
         * Class and book ids default to "0" when the session has no Bookopen entry or no classid.
         */
        private String classID = "0";
        private String bookID = "0";
        private String suspenData = null;
        /**
         * Stays null unless a Bookopen entry is parsed.
         */
        private String bookOpenTimeStamp;

        /**
         * Posted as the last page folio whenever the instance has no current folio of its own.
         */
        private String lastPageFolio = "0";

        public String getAccessTimeStamp() {
            return accessTimeStamp;
        }

        public void setAccessTimeStamp(String accessTimeStamp) {
            this.accessTimeStamp = accessTimeStamp;
        }

        public String getClassID() {
            return classID;
        }

        public void setClassID(String classID) {
            this.classID = classID;
        }

        public String getBookID() {
            return bookID;
        }

        public void setBookID(String bookID) {
            this.bookID = bookID;
        }

        public String getSuspenData() {
            return suspenData;
        }

        public void setSuspenData(String suspenData) {
            this.suspenData = suspenData;
        }

        public String getBookOpenTimeStamp() {
            return bookOpenTimeStamp;
        }
        public void setBookOpenTimeStamp(String bookOpenTimeStamp) {
            this.bookOpenTimeStamp = bookOpenTimeStamp;
        }

        public String getLastPageFolio() {
            return lastPageFolio;
        }

        public void setLastPageFolio(String aLastPageFolio) {
            lastPageFolio = aLastPageFolio;
        }

    }

    /*****************************************Model wrapper for event*****************************************/

    public class Event {
        /**
         * Page id of the deleted item, compared ignoring case against page ids in getDeleteCount.
         */
        private String folioId;
        /**
         * Raw eventInfo text of the deletion event, stored as read.
         */
        private String eventInfo;
        /**
         * Key under which the event is held in its deletion map, and the id that creations match
         * against to cancel it.
         */
        private String localId;

        public String getFolioId() {
            return folioId;
        }

        public void setFolioId(String folioId) {
            this.folioId = folioId;
        }

        public String getEventInfo() {
            return eventInfo;
        }

        public void setEventInfo(String eventInfo) {
            this.eventInfo = eventInfo;
        }

        public String getLocalId() {
            return localId;
        }

        public void setLocalId(String localId) {
            this.localId = localId;
        }
    }


}
