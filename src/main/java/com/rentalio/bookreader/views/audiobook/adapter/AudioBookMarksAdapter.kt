/*
 * Shows an audiobook's bookmarks as RecyclerView rows. Each row shows the chapter name and title,
 * the playback time followed by the bookmark's date, and a delete control. onCreateViewHolder
 * inflates a row and onBindViewHolder fills it from the shared bookMarkList, using colors from the
 * Sidepanel theme. Taps are passed to the AudioBookMarkClick listener, which must be set through
 * setBookMarkDeleteClick before any row is tapped. updateBookMark swaps in a new list and redraws
 * every row.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AudioBookMarksAdapterBinding
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel
import com.rentalio.customui.datamodel.BookMarkVO
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class AudioBookMarksAdapter(
    val activity: FragmentActivity,
    private var bookMarkList: ArrayList<BookMarkVO>,
    val theme: Sidepanel
) :
    RecyclerView.Adapter<AudioBookMarksAdapter.ViewHolder>() {

    /**
     * Parses the timestamp with the pattern yyyy-MM-dd HH:mm:ss.SSS and formats it again as
     * day-month-year, so the time of day is dropped. Both formatters are built anew on each call.
     */
    fun getCurrentDateTime(time:String): String {
     val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        val desiredFormat = SimpleDateFormat("dd-MM-yyyy")
        var result: String? = null
        try {
            val date: Date = sdf.parse(time)
            result = desiredFormat.format(date)
        } catch (pe: ParseException) {
            pe.printStackTrace()
        }
        return result!!
    }


    /**
     * Holds the binding of the row most recently inflated or bound. It is shared by all rows, so
     * each bind must point it at its own row before writing.
     */
    private lateinit var binding: AudioBookMarksAdapterBinding

    /**
     * Both callbacks get the adapter position at the moment of the click and the bookmark at that
     * position.
     */
    interface AudioBookMarkClick {
        fun onBookMarkDeleteClick(position: Int, bookMark: BookMarkVO)
        fun playBookMark(position: Int, bookMark: BookMarkVO)
    }

    /**
     * This is lateinit, so it must be assigned through setBookMarkDeleteClick before any row is
     * clicked.
     */
    private lateinit var audioBookMarkClick: AudioBookMarkClick

    override fun getItemCount(): Int {
        return bookMarkList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    fun setBookMarkDeleteClick(deleteBookMarkClick: AudioBookMarkClick) {
        this.audioBookMarkClick = deleteBookMarkClick
    }

    fun updateBookMark(bookMarkList: ArrayList<BookMarkVO>) {
        this.bookMarkList = bookMarkList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Use the binding that belongs to this holder's view, not the last one inflated
        binding = DataBindingUtil.getBinding<AudioBookMarksAdapterBinding>(holder.itemView) ?: binding
        binding.bookMarkTitleTextView.text =
            bookMarkList[position].chaptername + " : " + bookMarkList[position].bookmarkTitle
        // The text is the result of stringForTime on currentTime, then two spaces, then the date
        // from getCurrentDateTime.
        binding.bookMarkDurationTextView.text =
            (HDKitabooAudioBookController.stringForTime(bookMarkList[position].currentTime)).toString()+"  "+
                    (getCurrentDateTime(bookMarkList[position].dateTime))
        // The custom typefaces are applied only when a custom font exists. Otherwise the row keeps
        // the typefaces it already has.
        if (HDAudioTOCController.hasCustomFont()){
            binding.bookMarkTitleTextView.typeface=HDAudioTOCController.getMediumTypeface()
            binding.bookMarkDurationTextView.typeface=HDAudioTOCController.getRegularTypeface()
        }
        // Color.parseColor throws IllegalArgumentException if the theme returns a color string it
        // can't parse.
        binding.bookMarkTitleTextView.setTextColor(
            Color.parseColor(theme.getTitleColor())
        )
        binding.bookMarkDurationTextView.setTextColor(
            Color.parseColor(theme.getTimeColor())
        )
        // The delete control is drawn as a text glyph in the typeface returned by getTypeface.
        val typeface = HDAudioTOCController.getTypeface()
        binding.deleteBookMarkTextView.typeface = typeface
        binding.deleteBookMarkTextView.text = "š"
        binding.deleteBookMarkTextView.setTextColor(
            Color.parseColor(theme.getDeleteIconColor())
        )
        // Both listeners read holder.adapterPosition when clicked rather than the bind-time
        // position. This way they address the row's current item after other rows have been
        // inserted or removed.
        binding.deleteBookMarkTextView.setOnClickListener {
            audioBookMarkClick.onBookMarkDeleteClick(
                holder.adapterPosition,
                bookMarkList[holder.adapterPosition]
            )
            Log.e("ids", "" + bookMarkList[holder.adapterPosition].localID)
        }
        holder.itemView.setOnClickListener {
            audioBookMarkClick.playBookMark(
                holder.adapterPosition,
                bookMarkList[holder.adapterPosition]
            )
        }

    }

    /**
     * attachToParent is false because RecyclerView adds the row itself. The binding stays tied to
     * the view, where onBindViewHolder finds it again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        binding = AudioBookMarksAdapterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(
            binding.root
        )
    }
}
