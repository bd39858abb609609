/*
 * Fills a RecyclerView list of narration speeds, one row per AudioNarrationSpeedModel, and marks
 * the row whose index equals speedPosition with a check-mark glyph, bold text and the theme's
 * selected colour. onCreateViewHolder inflates a row binding, and onBindViewHolder fetches that
 * binding back from the holder's view before styling the row. Text direction and digits follow the
 * SDK's selected language. setOnSpeedClick must run before any row is tapped, because taps are
 * forwarded to that listener.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.commons.ViewUtils as TextStyleUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import app.databinding.NarrationSpeedAdapterBinding

class NarrationSpeedAdapter(val context: Context, private val audioNarrationSpeedList: ArrayList<AudioNarrationSpeedModel>, val playingSpeed: Int,
val popupTheme: PopUpAudioVideo) : RecyclerView.Adapter<NarrationSpeedAdapter.ViewHolder>() {
    private lateinit var speedClick: NarrationSpeedsClick
    /**
     * Row index, not a speed value, of the current speed, starting from playingSpeed; changing it
     * does not redraw any rows, so a caller must have the adapter rebind afterwards.
     */
    var speedPosition = playingSpeed
    /**
     * Reassigned in both onCreateViewHolder and onBindViewHolder, so outside those calls it refers
     * to whichever row was handled last.
     */
    private lateinit var binding: NarrationSpeedAdapterBinding

    /**
     * Only for the language code "ar", in any case, each Western digit is swapped for its
     * Arabic-Indic digit with one replace per digit, so "1.25" becomes "١.٢٥"; for other languages
     * the string comes back unchanged.
     */
    fun convertString(str: String):String{
        var convertedString = str
        if (SDKManager.getInstance().selectedLanguage.equals("ar",true)) {
            convertedString = convertedString.replace("1", "١")
            convertedString = convertedString.replace("2", "٢")
            convertedString = convertedString.replace("3", "٣")
            convertedString = convertedString.replace("4", "٤")
            convertedString = convertedString.replace("5", "٥")
            convertedString = convertedString.replace("6", "٦")
            convertedString = convertedString.replace("7", "٧")
            convertedString = convertedString.replace("8", "٨")
            convertedString = convertedString.replace("9", "٩")
            convertedString = convertedString.replace("0", "٠")
        }
        return convertedString
    }

    fun setOnSpeedClick(onSpeedClick: NarrationSpeedsClick) {
        speedClick = onSpeedClick
    }

    /**
     * Uses right-to-left for "ar" or "hb" and left-to-right otherwise; it runs on every bind
     * because recycled rows keep the direction and gravity of their previous item.
     */
    fun setTextDirection(textView:TextView){
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("xyz", "NarrationSppedAdapter: "+SDKManager.getInstance().selectedLanguage)

        // bind to the views of this holder, not to the last inflated item
        DataBindingUtil.getBinding<NarrationSpeedAdapterBinding>(holder.itemView)?.let { binding = it }

        setTextDirection(binding.audioSpeedTextView)
        setTextDirection(binding.selectedSpeedTextView)
        binding.audioSpeedTextView.text = convertString(audioNarrationSpeedList[position].speed)

        // Loads the icon font named by the string resource; the "F" check-mark glyph set below
        // relies on this font.
        val typeface: Typeface? = Typefaces.get(context,context?.resources?.getString(R.string.kitaboo_font_file_name))

        binding.selectedSpeedTextView.typeface = typeface
        // check mark glyph of the icon font
        binding.selectedSpeedTextView.text = "F"

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme colours must be in a form such as "#RRGGBB".
        binding.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.getCheckIconColor()))

        // Both branches set visibility, typeface and colour, so a recycled row does not carry over
        // the selected look of an earlier item.
        if (position==speedPosition) {

            binding.selectedSpeedTextView.visibility = View.VISIBLE

            binding.audioSpeedTextView.typeface = Typeface.DEFAULT_BOLD
            // Accessibility label built from the already converted speed text, for example
            // "Selected ,1.5".
            binding.selectedSpeedTextView.contentDescription = "Selected "+","+binding.audioSpeedTextView.text
            TextStyleUtils.applySelectedStyle(binding.audioSpeedTextView)
            binding.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.getSelectedSpeedTextColor()))
        } else {
            binding.selectedSpeedTextView.visibility = View.INVISIBLE
            binding.audioSpeedTextView.typeface = Typeface.DEFAULT

            binding.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.getSpeedTextColor()))
        }

        holder.itemView.setOnClickListener {
            // Sends the position captured at bind time together with the model found at the
            // holder's current adapter position; speedClick is lateinit, so this throws if
            // setOnSpeedClick was never called.
            speedClick.onSpeedClick(position,audioNarrationSpeedList[holder.getAdapterPosition()])
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The generated binding is attached to its root view, which lets onBindViewHolder retrieve
        // it later through DataBindingUtil.getBinding.
        binding = NarrationSpeedAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(
            binding.root
        )
    }

    override fun getItemCount(): Int {
        return audioNarrationSpeedList.size
    }

    /**
     * Set through setOnSpeedClick; it receives the tapped row's position and its model.
     */
    interface NarrationSpeedsClick {
        fun onSpeedClick(position: Int, audioNarrationSpeedModel: AudioNarrationSpeedModel)
    }
}
