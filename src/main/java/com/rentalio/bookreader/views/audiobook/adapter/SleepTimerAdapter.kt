/*
 * Fills a RecyclerView list of sleep-timer modes, showing each model's mode text and a check-mark
 * glyph on the row whose index equals timePosition. Rows are inflated in onCreateViewHolder and
 * restyled in onBindViewHolder from the binding attached to each holder's view. They use the
 * HDAudioTOCController fonts when a custom font exists and system defaults otherwise. setSelected
 * moves the mark and redraws every row, and a listener set with setListener must be in place
 * before the first tap.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import app.databinding.SleepTimerAdapterBinding

class SleepTimerAdapter(val activity: View, private val audioNarrationSpeedList: ArrayList<AudioSleepTimerModel>,
val timeSelected: Int,
val popupTheme: PopUpAudioVideo) : RecyclerView.Adapter<SleepTimerAdapter.ViewHolder>() {
    private lateinit var listener: OnTimerModeClickListener
    /**
     * Index of the selected row, starting at timeSelected.
     */
    var timePosition = timeSelected
    private lateinit var binding: SleepTimerAdapterBinding

    fun setListener(listener: OnTimerModeClickListener) {
        this.listener = listener
    }

    fun setSelected(position: Int) {
        timePosition = position
        // Rebinds every row because both the old and the new selected row must change; refreshing
        // only the new row would leave the old check mark visible.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // bind to the views of this holder, not to the last inflated item
        DataBindingUtil.getBinding<SleepTimerAdapterBinding>(holder.itemView)?.let { binding = it }

        binding.sleepTimerTitleTextView.text = audioNarrationSpeedList[position].mode
        // Shared icon font from HDAudioTOCController, which the "F" check-mark glyph needs.
        val typeface: Typeface = HDAudioTOCController.getTypeface()
        binding.sleepTimerValueTextView.setTypeface(typeface)
        // check mark glyph of the icon font
        binding.sleepTimerValueTextView.text = "F"

        binding.sleepTimerValueTextView.setTextColor(Color.parseColor(popupTheme.checkIconColor))
        if (position == timePosition) {
            binding.sleepTimerValueTextView.visibility = View.VISIBLE
            // The selected row uses the custom bold face when hasCustomFont() is true and the
            // system bold default otherwise.
            val regularTypeface = if (HDAudioTOCController.hasCustomFont()) {
                HDAudioTOCController.getBoldTypeface()
            } else {
                Typeface.DEFAULT_BOLD
            }
            binding.sleepTimerTitleTextView.typeface = regularTypeface
            binding.sleepTimerTitleTextView.setTextColor(Color.parseColor(popupTheme.selectedSpeedTextColor))
        } else {
            binding.sleepTimerValueTextView.visibility = View.INVISIBLE
            // Unselected rows get the custom regular face or Typeface.DEFAULT, so a recycled row
            // loses any bold left over from a selected item.
            val regularTypeface = if (HDAudioTOCController.hasCustomFont()) {
                HDAudioTOCController.getRegularTypeface()
            } else {
                Typeface.DEFAULT
            }
            binding.sleepTimerTitleTextView.typeface = regularTypeface
            binding.sleepTimerTitleTextView.setTextColor(Color.parseColor(popupTheme.getSpeedTextColor()))
        }

        // Reports the bind-time position with the model at the holder's current adapter position;
        // listener is lateinit, so this throws if setListener was never called.
        holder.itemView.setOnClickListener {
            listener.onTimerSelected(
                position,
                audioNarrationSpeedList.get(holder.getAdapterPosition())
            )
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        binding = SleepTimerAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(
            binding.root
        )
    }

    override fun getItemCount(): Int {

        return audioNarrationSpeedList.size
    }

    /**
     * Installed through setListener and called with the tapped row's position and its timer model.
     */
    interface OnTimerModeClickListener {
        fun onTimerSelected(position: Int, audioSleepTimerModel: AudioSleepTimerModel)
    }
}
