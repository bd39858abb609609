package com.rentalio.reader.kitaboosdkrenderer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Both view methods build a new black TextView on each call and ignore convertView. The layout
 * passed as textViewResourceId is therefore never used to draw rows.
 */
class TrackItemAdapter(
    context: Context,
    textViewResourceId: Int,
    private val trackItems: Array<TrackItem?>
) : ArrayAdapter<TrackItem?>(context, textViewResourceId, trackItems) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Provides a view for each item in the list
        // Here, we are using a simple TextView to display each item
        val view = TextView(context)
        view.setTextColor(android.graphics.Color.BLACK) // Set text color to black
        // A null item or name leaves the row empty.
        view.text = trackItems[position]?.trackName // Set the text
        return view
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Provides a view for each item in the dropdown list
        // Here, we are using the same TextView style as getView()
        val view = TextView(context)
        view.setTextColor(android.graphics.Color.BLACK) // Set text color to black
        view.text = trackItems[position]?.trackName // Set the text
        return view
    }

    /**
     * Counts null entries too, so each becomes an empty row.
     */
    override fun getCount(): Int {
        return trackItems.size
    }
}
