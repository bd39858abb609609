/*
 * Runs a pen-stroke database query off the main thread and returns the result as one JSON string
 * for onPostExecute. doInBackground reads the user and the book from AppSession when it runs, so
 * both must be set before execute is called. Any failure is caught, and the strokes gathered up to
 * that point are returned.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import session.AppSession;

/**
 * Reads the pen strokes that the session's user drew on one folio of the session's book (params[0]
 * is the folio id) and gives them as a JSON array: each stroke is its pen-tool data (LineColor,
 * LineWidth, LineStyle, DeletedPath, PathPoints, toolData) plus pageId, localID, ugcID, mode,
 * dateTime, createdbyME and synced. The fixed-layout EPUB page (PageView.loadPentoolData) reads it.
 */
public class ContentLoader extends AsyncTask<String, Void, String> {

    private final Context context;

    public ContentLoader(Context context) {
        // Keeping the application context stops a running task from holding on to a short-lived
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray strokes = new JSONArray();
        try {
            // Arguments are user id, folio id and book id; with no execute argument, params[0]
            // throws inside the try and the result is "[]".
            for (PentoolVO pentoolVO : DatabaseManager.getInstance(context).getAllPenMarkersByPage(
                    AppSession.getInstance().getUser().getUserID(), params[0], AppSession.getInstance().getBook().getBookID())) {
                // The stored pen data is escaped JSON text of one object; once unescaped it
                // becomes the base object, and the row fields below replace any keys of the same
                // name.
                JSONObject stroke = new JSONObject(Utils.unescapeString(pentoolVO.getpentoolData()));
                stroke.put("pageId", pentoolVO.getPageID());
                stroke.put("localID", pentoolVO.getLocalID());
                stroke.put("ugcID", pentoolVO.getUGCID());
                stroke.put("mode", pentoolVO.getMode());
                stroke.put("dateTime", pentoolVO.getDateTime());
                stroke.put("createdbyME", pentoolVO.isCreatedbyME());
                stroke.put("synced", pentoolVO.getSyncStatus());
                strokes.put(stroke);
            }
        } catch (Exception e) {
            // A failure, such as one stroke that is not valid JSON, ends the loop; strokes added
            // before it are still returned.
            e.printStackTrace();
        }
        // Never null: with no strokes the result is "[]".
        return strokes.toString();
    }
}
