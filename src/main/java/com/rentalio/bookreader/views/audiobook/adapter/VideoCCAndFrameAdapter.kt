package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.VideoCcAndFrameAdapterBinding
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.epubreader.R

/**
 * If currentSelected is outside the list's indices, no row starts highlighted.
 */
class VideoCCAndFrameAdapter(
    val activity: CustomAudioBookPlayers,
    private val audioNarrationSpeedList: ArrayList<String>,
    val currentSelected: Int,
    val popupTheme: PopUpAudioVideo
) : RecyclerView.Adapter<VideoCCAndFrameAdapter.ViewHolder>() {

    /**
     * Must be set through setOnClick before any row is clicked, otherwise the click throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemClick: ItemClickListener
    /**
     * Holds the most recently inflated or bound row, so each bind re-reads it from its holder
     * before use.
     */
    private lateinit var binding: VideoCcAndFrameAdapterBinding
    var selectedPosition: Int

    // bind all views using class ViewHolder
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // return total item from List
    override fun getItemCount(): Int {
        return audioNarrationSpeedList.size
    }

    // Start with the current selection highlighted
    init {
        selectedPosition = currentSelected
    }

    // Interface to handle click event
    interface ItemClickListener {
        fun onSpeedClick(position: Int)
    }

    // attach the listener to be invoked handlers
    fun setOnClick(onSpeedClick: ItemClickListener) {
        this.itemClick = onSpeedClick
    }

    public override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Use the views of the holder being bound, not the last inflated row
        DataBindingUtil.getBinding<VideoCcAndFrameAdapterBinding>(holder.itemView)?.let { binding = it }

        binding.selectedSpeedTextView.text = audioNarrationSpeedList[position]

        // Set the icon font for the check mark.
        val mTypeFace = Typefaces.get(
            activity.getContext(), activity.getResources()
                ?.getString(R.string.kitaboo_font_file_name)
        )

        // Assign font and text color to audioSpeedTextView
        binding.audioSpeedTextView.typeface = mTypeFace
        binding.audioSpeedTextView.text = "F"
        binding.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.checkIconColor))

        // Check true when position equal to popup view selected position from user.
        if (position == selectedPosition) {
            binding.audioSpeedTextView.visibility = View.VISIBLE
            binding.selectedSpeedTextView.typeface = Typeface.DEFAULT_BOLD
            // Color.parseColor throws IllegalArgumentException if a theme color string is not in a
            // format it accepts, such as "#RRGGBB".
            binding.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.selectedSpeedTextColor))
        }
        // Otherwise hide the check mark and use the regular font and color.
        else {
            // INVISIBLE rather than GONE keeps the check mark's space, so unselected labels stay
            // aligned with the selected one.
            binding.audioSpeedTextView.visibility = View.INVISIBLE
            binding.selectedSpeedTextView.typeface = Typeface.DEFAULT
            binding.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.speedTextColor))
        }
        // call interface for on click event
        holder.itemView.setOnClickListener {
            // Records the choice before notifying the listener, so any rebind the listener
            // triggers already highlights this row.
            selectedPosition = position
            itemClick.onSpeedClick(selectedPosition)
        }
    }

    // Invoked when RecyclerView needs a new ViewHolder of the given type to represent an item
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        binding =
            VideoCcAndFrameAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val view = binding.root
        return ViewHolder(view)
    }
}
