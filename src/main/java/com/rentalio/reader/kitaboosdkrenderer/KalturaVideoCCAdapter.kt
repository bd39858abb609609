/*
 * Lists text tracks by name in a RecyclerView and marks one row as selected with an icon drawn in
 * a custom typeface. setData supplies the track array and the starting selection.
 * setCCItemClickListener must be called before any row is tapped, because the listener is
 * lateinit. Tapping a row's name stores its position and reports the position and track to the
 * listener. It then rebinds every row, so onBindViewHolder shows the icon only on the newly
 * selected one.
 */
package com.rentalio.reader.kitaboosdkrenderer

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentalio.commons.iconify.Typefaces
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaCCCallback

class KalturaVideoCCAdapter(private val context: Context) : RecyclerView.Adapter<KalturaVideoCCAdapter.CCViewHolder>() {

    private var textTrackItems = arrayOf<TrackItem?>()
    private lateinit var _ccListener: KalturaCCCallback
    private lateinit var typeFace: Typeface
    private var _currentItemPos = 0;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CCViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.track_items_list_row, parent, false)
        return CCViewHolder(view)
    }

    override fun onBindViewHolder(holder: CCViewHolder, position: Int) {
        holder.bind(textTrackItems[position])
        // With _currentItemPos 2 and four tracks, rows 0, 1 and 3 hide the icon and row 2 shows
        // it. Both branches are needed because recycled holders keep their earlier visibility.
        if (_currentItemPos == position)
            holder.showSelectedIcon()
        else
            holder.hideSelectedIcon()
    }

    override fun getItemCount(): Int {
        return textTrackItems.size
    }

    inner class CCViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var _textTrackName: TextView? = null
        private var _selectedIcon: TextView? = null

        /**
         * Every new holder reloads the shared typeFace field before applying it to its own icon
         * view.
         */
        init {
            // Initialize typeFace
            typeFace = Typefaces.get(context, context.getString(R.string.kitaboo_font_file_name))
            _textTrackName = itemView.findViewById(R.id.tvTrackName)
            _selectedIcon = itemView.findViewById(R.id.selected_icon)
            _selectedIcon?.text = "\u037D"
            _selectedIcon?.typeface = typeFace
            _textTrackName?.setOnClickListener {
                // The tapped track must be non-null or the !! throws. The full refresh afterwards
                // clears the icon from the previously selected row.
                _currentItemPos = adapterPosition
                _ccListener.onCCItemSelected(adapterPosition, textTrackItems[adapterPosition]!!)
                notifyDataSetChanged()
            }
        }

        fun bind(track: TrackItem?) {
            _textTrackName?.text = track?.trackName
        }

        // Function to show the selected icon
        fun showSelectedIcon() {
            _selectedIcon?.visibility = View.VISIBLE
        }

        // Function to hide the selected icon
        fun hideSelectedIcon() {
            _selectedIcon?.visibility = View.GONE
        }

    }

    /**
     * Replaces the array and the selection without notifying the RecyclerView itself.
     */
    fun setData(trackItems: Array<TrackItem?>, currentItemPos: Int) {
        this.textTrackItems = trackItems
        _currentItemPos = currentItemPos
    }

    fun setCCItemClickListener(listener: KalturaCCCallback) {
        _ccListener = listener
    }
}
