/*
 * Turns the SDK's stored highlights of one folio into a JSON array string on a worker thread, then
 * hands it and the clear flag to the callback on the main thread. The folio id is the first
 * argument given to execute. Each highlight becomes one object, and one that fails to convert is
 * skipped without ending the loop.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the JSON of one chapter's highlights and notes for the page script's
 * renderAllHighlight, off the main thread: the SDK's highlights of the folio (the chapter index
 * as text), each as {start, end, color, textColor, note, important}. clear is handed on to
 * ChapterLoadCallback.onLoaded.
 */
public class BookmarkLoadTask extends AsyncTask<String, Void, String> {

    private final boolean clear;
    private final Context context;
    private final ChapterLoadCallback callback;

    public BookmarkLoadTask(boolean clear, Context context, ChapterLoadCallback callback) {
        this.clear = clear;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... folioIds) {
        JSONArray highlights = new JSONArray();
        ArrayList<HighlightVO> list = SDKManager.getInstance().getAllHighlightVO(folioIds[0]);
        if (list != null) {
            // Iterates over a copy made here, so changes to the SDK's list during the loop do not
            // affect the iteration.
            for (HighlightVO highlight : new ArrayList<HighlightVO>(list)) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("start", highlight.getStartWordId());
                    item.put("end", highlight.getEndWordId());
                    item.put("color", highlight.getColor());
                    item.put("textColor", highlight.getTextColor());
                    // The note entry is only a flag: true when note text exists and is not empty.
                    // The note text itself is never sent.
                    item.put("note", highlight.getNoteData() != null && !highlight.getNoteData().isEmpty());
                    item.put("important", highlight.isImportant());
                    highlights.put(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With a null list, or with no highlight converted, the result is "[]" and never null.
        return highlights.toString();
    }

    @Override
    protected void onPostExecute(String highlights) {
        // With a null callback the JSON is built and then dropped.
        if (callback != null) {
            callback.onLoaded(highlights, clear);
        }
    }
}
