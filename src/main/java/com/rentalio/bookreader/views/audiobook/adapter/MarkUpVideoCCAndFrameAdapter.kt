/*
 * Shows a list of option strings in a popup and marks one row as selected. The selected row gets a
 * check glyph, bold text and the theme's selected color. selectedPosition starts at the
 * constructor's currentSelected, and each bind compares its row position against it. Tapping a row
 * stores that position in selectedPosition and reports it to the ItemClickListener, which must be
 * set through setOnClick first.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MarkUpVideoAdapterBinding
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.epubreader.R

class MarkUpVideoCCAndFrameAdapter(
    val context: Context,
    private val audioNarrationSpeedList: ArrayList<String>,
    val currentSelected: Int,
    val popupTheme: PopUpAudioVideo
) :
    RecyclerView.Adapter<MarkUpVideoCCAndFrameAdapter.ViewHolder>() {

    /**
     * This binding is shared by all rows. Each bind resets it to the binding of its own row.
     */
    private lateinit var binding: MarkUpVideoAdapterBinding

    override fun getItemCount(): Int {
        return audioNarrationSpeedList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Holds the index of the selected row. A value outside 0 until itemCount matches no row, so
     * then no row is marked.
     */
    var selectedPosition = 0

    init {
        selectedPosition = currentSelected
    }

    interface ItemClickListener {
        fun onSpeedClick(position: Int)
    }

    private lateinit var itemClick: ItemClickListener

    fun setOnClick(onSpeedClick: ItemClickListener) {
        this.itemClick = onSpeedClick
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Use the binding that belongs to this holder's view, not the last one inflated
        binding = DataBindingUtil.getBinding<MarkUpVideoAdapterBinding>(holder.itemView) ?: binding
        binding.audioSpeedTextView.text = audioNarrationSpeedList[position]
        // The font file name comes from string resources and is loaded through Typefaces.get. That
        // typeface renders the selection marker glyph.
        val fontName = context?.resources?.getString(
            R.string.kitaboo_font_file_name
        )
        val typeFace = Typefaces.get(context, fontName)
        binding.selectedSpeedTextView.typeface = typeFace
        binding.selectedSpeedTextView.text = "F"
        binding.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.getCheckIconColor()))
        // Both branches set visibility, typeface and color, because a recycled row keeps whatever
        // the previous bind left. For a row reading "1.5x", the content description becomes
        // "Selected ,1.5x".
        if (position == selectedPosition) {
            binding.selectedSpeedTextView.visibility = View.VISIBLE
            binding.audioSpeedTextView.setTypeface(Typeface.DEFAULT_BOLD)
            binding.selectedSpeedTextView.setContentDescription("Selected ," + binding.audioSpeedTextView.getText())
            binding.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.getSelectedSpeedTextColor()))

        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so text lines up on every row.
            binding.selectedSpeedTextView.visibility = View.INVISIBLE
            binding.audioSpeedTextView.setTypeface(Typeface.DEFAULT)
            binding.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.getSpeedTextColor()))
        }

        // The listener uses the position captured at bind time, not holder.adapterPosition.
        holder.itemView.setOnClickListener {
            selectedPosition = position
            itemClick.onSpeedClick(selectedPosition)

        }
    }

    /**
     * attachToParent is false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        binding = MarkUpVideoAdapterBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return ViewHolder(
            binding.root
        )
    }
}
