/*
 * Builds, off the main thread, a JSON array holding one {"wordID": …} object per audio entry in
 * SDKManager, then on the main thread saves its string form back into SDKManager and hands the
 * same string to the listener.
 */
package com.rentalio.epubreader.reflowableViewPager

import android.os.AsyncTask
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.datamodel.AudioVO
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class AudioWordsTask(highlightListenr: HighlightListener) :
    AsyncTask<Void, Void, JSONArray>() {

    private val listener: HighlightListener? = highlightListenr

    override fun doInBackground(vararg params: Void?): JSONArray {
        val ad: LinkedList<AudioVO>? = SDKManager.getInstance().audioVOS
        val allAudioWord = JSONArray()
        if (ad != null && ad.size > 0) {
            // Only the first entry's word ID is stored as dummyAudioWord; when the audio list is
            // null or empty this field is left unchanged and "[]" is delivered.
            SDKManager.getInstance().dummyAudioWord = ad[0].wordId
            for (`as` in ad) {
                try {
                    val audioWord = JSONObject()
                    audioWord.put("wordID", `as`.wordId)
                    allAudioWord.put(audioWord)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        return allAudioWord
    }

    override fun onPostExecute(allAudioWord: JSONArray) {
        super.onPostExecute(allAudioWord)
        SDKManager.getInstance().allAudioWord = allAudioWord.toString()
        listener?.onAudioWordsLoaded(allAudioWord.toString())

    }
}
