/*
 * Shows a row of coloured filter boxes for book results and lets the user toggle each one on or
 * off. The owner first passes the list with setData and the callback with setListeners. The list
 * is kept by reference, so each tap flips isSelected on the caller's own items. Binding draws a
 * rounded border in the item's colour only around selected boxes. Every tap reports the whole list
 * to the callback and then rebinds all rows.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.rentalio.commons.utils.Utils
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.interfaces.TOCResultTabColorFilterCallback
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo

class BookResultFilterAdapter(private val mContext: Context, private val mReaderThemeSettingVo: ReaderThemeSettingVo) : RecyclerView.Adapter<BookResultFilterAdapter.ItemViewHolder>() {
    private var bookResultColorNames: ArrayList<BookResultColorName>? = null
    /**
     * Must be set through setListeners before any box is tapped, or the click handler throws
     * because the lateinit property is still uninitialised.
     */
    private lateinit var _listener: TOCResultTabColorFilterCallback
    private var typeFace: Typeface? = null
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.fillColorInBox(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.book_result_color_list_item, parent, false)
        init()
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if setData has not supplied a non-null list before the RecyclerView asks for the
        // count.
        return bookResultColorNames!!.size
    }

    private fun init() {
        setReaderTyface()
    }

    /**
     * Loads the reader typeface from the configured font file, falling back to kitabooread.ttf.
     */
    private fun setReaderTyface() {
        val file_path = Utils.getFontFilePath()
        typeFace = if (file_path != null && file_path.isNotEmpty()) Typefaces.get(mContext, file_path) else Typefaces.get(mContext, "kitabooread.ttf")
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val _colorBoxHolder: RelativeLayout
        private val _colorBox: View
        fun fillColorInBox(position: Int) {
            val mDrawableTag = GradientDrawable()
            // The fill behind the border always comes from the theme's day-mode filter popup
            // background, whatever mode the reader is in.
            mDrawableTag.setColor(Color.parseColor(mReaderThemeSettingVo.reader.dayMode.myData.filterPopup.background))
            mDrawableTag.shape = GradientDrawable.RECTANGLE
            // Eight values give an x and a y radius of 5 for each of the four corners.
            mDrawableTag.cornerRadii = floatArrayOf(5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f)
            // A 2-pixel border in the entry's own colour; Color.parseColor throws on a code it
            // cannot parse.
            mDrawableTag.setStroke(2, Color.parseColor(bookResultColorNames!![position].colorCode))
            if (bookResultColorNames!![position].isSelected) {
                _colorBoxHolder.background = mDrawableTag
            } else {
                _colorBoxHolder.background = null
            }
            _colorBox.setBackgroundColor(Color.parseColor(bookResultColorNames!![position].colorCode))
            // The tag records the bound position so the click listener can read which entry to
            // toggle.
            _colorBoxHolder.tag = position
            _colorBoxHolder.setOnClickListener { v ->
                val currentPosition = v.tag as Int
                // Flips the flag in place, so false becomes true and the next bind draws the
                // border.
                bookResultColorNames!![currentPosition].isSelected = !bookResultColorNames!![currentPosition].isSelected
                _listener.onColorFilterSelected(bookResultColorNames!!)
                // Rebinds every row so the tapped box gains or loses its border.
                notifyDataSetChanged()
            }
        }

        init {
            _colorBoxHolder = itemView.findViewById(R.id.color_box_holder)
            _colorBox = itemView.findViewById(R.id.color_box)
        }
    }


    /**
     * Stores the list without notifying the adapter, so callers must refresh the view themselves
     * if rows are already shown.
     */
    fun setData(colorNames: ArrayList<BookResultColorName>?) {
        bookResultColorNames = colorNames
    }


    fun setListeners(listener: TOCResultTabColorFilterCallback) {
        _listener = listener
    }
}
