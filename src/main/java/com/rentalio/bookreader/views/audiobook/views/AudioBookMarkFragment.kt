/*
 * Shows the audiobook's bookmarks in a vertical list and lets the user play one or delete it
 * through a themed confirmation dialog. The bookmark list, popup theme, fonts and playback actions
 * all come from the shared HDAudioTOCController, and user and book ids come from
 * HDKitabooAudioBookController. onCreateView must run first to create the binding;
 * onActivityCreated then builds the adapter and wires its callbacks, which either play a bookmark
 * through the controller or open the delete dialog. Confirming a delete changes the bookmark's
 * mode, writes it through DatabaseManager, refreshes the list and tells the controller. A private
 * routine turns stored UGC data into sync requests, using the last sync time read from the
 * database.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AudioBookMarkFragmentBinding
import app.service.UgcSyncRequest
import com.rentalio.bookreader.views.audiobook.adapter.AudioBookMarksAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.AllPopups
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.exoplayer3.util.Log
import org.json.JSONException

class AudioBookMarkFragment constructor() : Fragment() {
    /**
     * Page size passed as the third argument of getUGCDataPagenated in deleteBookMark; how rows
     * are grouped depends on DatabaseManager.
     */
    private var chunkSize = 3
    /**
     * Set in onCreateView; the other lateinit fields are set in onActivityCreated, and reading any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AudioBookMarkFragmentBinding
    private lateinit var bookMarkAdapter: AudioBookMarksAdapter
    private lateinit var bookMarkList: ArrayList<BookMarkVO>
    private lateinit var allPopupsTheme: AllPopups

    /**
     * Returns a new, unconfigured fragment; nothing is copied from the instance it is called on.
     */
    fun newInstance(): AudioBookMarkFragment {
        return AudioBookMarkFragment()

    }

    /**
     * Runs after onCreateView, so binding already exists here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout holds two lists; bookmarks use chaptersRecyclerView and rvList stays hidden.
        binding.chaptersRecyclerView.visibility = View.VISIBLE
        binding.rvList.visibility = View.GONE
        bookMarkList = HDAudioTOCController.bookMArkData
        allPopupsTheme = HDAudioTOCController.allPopUpTheme
        binding.chaptersRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // activity!! throws if the fragment is not attached to an activity.
        bookMarkAdapter =
            AudioBookMarksAdapter(activity!!, bookMarkList, HDAudioTOCController.theme)
        binding.chaptersRecyclerView.adapter = bookMarkAdapter
        // Delete clicks open the confirmation dialog rather than deleting at once; play clicks go
        // straight to the controller.
        bookMarkAdapter.setBookMarkDeleteClick(object : AudioBookMarksAdapter.AudioBookMarkClick {
            override fun onBookMarkDeleteClick(position: Int, bookMark: BookMarkVO) {
                showDeleteBookMarkPopUp(position, bookMark)
            }


            override fun playBookMark(position: Int, bookMark: BookMarkVO) {
                HDAudioTOCController.playBookMark(bookMark)
            }

        })
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AudioBookMarkFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Builds a new dialog on each call. It needs allPopupsTheme and bookMarkAdapter, so it must
     * only run after onActivityCreated. Every colour comes from the theme through
     * Color.parseColor, which throws IllegalArgumentException if a theme string cannot be parsed.
     */
    fun showDeleteBookMarkPopUp(position: Int, chapter: BookMarkVO) {
        var owner: ViewGroup? = null
        val deleteBookMarkDialog = Dialog(activity!!, R.style.Theme_Dialog)
        deleteBookMarkDialog.requestWindowFeature(1)
        val inflater = LayoutInflater.from(
            activity
        )
        // A null parent means the inflated root's layout_ attributes are not applied to any
        // parent.
        val dialogView = inflater.inflate(R.layout.delete_bookmark_dialog_layout, owner, false)
        val shapeDrawable = ColorDrawable(0)
        // Insets the window background by 20 pixels on every side.
        val backgroundDrawable = InsetDrawable(shapeDrawable, 20)
        deleteBookMarkDialog.window?.setBackgroundDrawable(backgroundDrawable)
        deleteBookMarkDialog.setContentView(dialogView)
        deleteBookMarkDialog.setCanceledOnTouchOutside(true)
        val bookMarkTextView = dialogView.findViewById<TextView>(R.id.bookMarkTextView)
        bookMarkTextView.text =
            resources.getString(R.string.audio_book_narration_delete_bookmark_title)
        bookMarkTextView.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT)
        bookMarkTextView.setTextColor(Color.parseColor(allPopupsTheme.popup.titleTextColor))
        val deleteBookMarkButton = dialogView.findViewById<Button>(R.id.deleteBookMarkButton)
        deleteBookMarkButton.setTextColor(Color.parseColor(allPopupsTheme.popup.deleteButton.textColor))
        deleteBookMarkButton.text =
            resources.getString(R.string.audio_book_narration_delete_bookmark)
        deleteBookMarkButton.setBackgroundResource(R.drawable.red_rounded_square)
        // The cast works only if red_rounded_square inflates to a GradientDrawable; any other
        // drawable type throws ClassCastException.
        val appBGButton: GradientDrawable = deleteBookMarkButton.background as GradientDrawable
        appBGButton.setColor(Color.parseColor(allPopupsTheme.popup.deleteButton.background))
        val cancelButton = dialogView.findViewById<Button>(R.id.deleteCancelButton)
        cancelButton.text = resources.getString(R.string.audio_book_cancel)
        cancelButton.setTextColor(Color.parseColor(allPopupsTheme.popup.actionButton.cancel.textColor))
        cancelButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val cancelBG: GradientDrawable = cancelButton.background as GradientDrawable
        // Draws the cancel button's border 3 pixels wide in the theme's border colour.
        cancelBG.setStroke(
            3,
            Color.parseColor(allPopupsTheme.popup.actionButton.cancel.borderColor)
        )
        val audioBookMarkTextView =
            dialogView.findViewById<TextView>(R.id.audioBookMarkTextView)
        audioBookMarkTextView.text = chapter.bookmarkTitle
        audioBookMarkTextView.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.regularTypeface else Typeface.DEFAULT)
        audioBookMarkTextView.setHintTextColor(Color.parseColor(allPopupsTheme.popup.hintTextColor))
        audioBookMarkTextView.setTextColor(Color.parseColor(allPopupsTheme.popup.inputTextColor))
        val audioBookMarkDurationTextView =
            dialogView.findViewById<TextView>(R.id.audioBookMarkDurationTextView)
        audioBookMarkDurationTextView.setTextColor(Color.parseColor(allPopupsTheme.popup.timeTextColor))
        audioBookMarkDurationTextView.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.regularTypeface else Typeface.DEFAULT)
        // Shows the bookmark's saved playback position, formatted by the player controller.
        audioBookMarkDurationTextView.text =
            HDKitabooAudioBookController.stringForTime(chapter.currentTime)
        // Order matters: mode is set before the database call so the stored record carries it, the
        // dialog closes before the controller is told, and the adapter is refreshed both before
        // and after the write.
        deleteBookMarkButton.setOnClickListener {
            chapter.mode = "D"
            bookMarkAdapter.notifyDataSetChanged()
            DatabaseManager.getInstance(activity)
                .deleteORUpdateUGCData(
                    chapter,
                    HDKitabooAudioBookController.getUserId(),
                    HDKitabooAudioBookController.getBookID()
                )
            Log.e("local id", "" + chapter.localID)
            bookMarkAdapter.notifyDataSetChanged()
            deleteBookMarkDialog.dismiss()
            HDAudioTOCController.deleteBookMark(chapter)
        }
        cancelButton.setOnClickListener { deleteBookMarkDialog.dismiss() }
        // The gravity is set before show() so the dialog opens centred; window!! throws if the
        // dialog has no window.
        deleteBookMarkDialog.window!!.attributes.gravity = Gravity.CENTER
        deleteBookMarkDialog.show()
    }

    /**
     * Can run before onActivityCreated. The list field is refreshed, but the adapter update is
     * skipped until the adapter exists; onActivityCreated then reads the controller's data itself.
     */
    fun updateBookMarks() {
        bookMarkList = HDAudioTOCController.bookMArkData
        if (this::bookMarkAdapter.isInitialized)
            bookMarkAdapter.updateBookMark(bookMarkList)
    }

    // Builds a UGC sync request for each page of locally stored data.
    @Throws(JSONException::class)
    private fun deleteBookMark() {
        // Ids, version and token are read once and reused for every request built in the loop
        // below.
        val book_id = HDKitabooAudioBookController.getBookID()
        val userid = HDKitabooAudioBookController.getUserId()
        val bookversion: String? = HDKitabooAudioBookController.getBookVersions()
        val token: String? = HDKitabooAudioBookController.getUserToken()
        Log.e("bookid", "" + book_id)
        // A missing or one-character stored value is replaced by a fixed default, so
        // lastSyncedTime is never null here.
        val lastSyncedTime: String? =
            getLastSyncedDateTime(book_id, userid)
        val database =
            DatabaseManager.getInstance(activity!!)
        // Each element of requestData is one chunk of at most chunkSize rows, as grouped by
        // DatabaseManager.
        val requestData =
            database.getUGCDataPagenated(userid, book_id, chunkSize)
        for (assignments in requestData) {
            // Each chunk gets its own UgcSyncRequest, and getUgcSyncJson is called on it with the
            // same values given to the constructor.
            val request_service = UgcSyncRequest(activity!!, book_id, bookversion, userid, token, false, lastSyncedTime, assignments)
            request_service.getUgcSyncJson(book_id, userid, false, lastSyncedTime, assignments)
        }
    }

    /**
     * A null result or a value of length 0 or 1 is treated as never synced. For example, a stored
     * "0" has length 1 and is replaced by the default timestamp string.
     */
    private fun getLastSyncedDateTime(bookid: Long, userid: Long): String? {
        val databaseManager =
            DatabaseManager.getInstance(activity)
        var syncedDate: String? = databaseManager.getLastSyncedDateTime(userid, bookid)
        if (syncedDate == null || syncedDate.length <= 1) {
            syncedDate = "1970-01-01 00:00:01"
        }
        return syncedDate
    }
}
