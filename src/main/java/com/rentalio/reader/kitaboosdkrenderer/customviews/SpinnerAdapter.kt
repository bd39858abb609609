/*
 * Array adapter for a spinner that applies one given typeface to the collapsed view; dropdown rows
 * come from the inherited getDropDownView, so they keep the layout's font.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class SpinnerAdapter(
  context: Context,
  resource: Int,
  private val font: Typeface,
  items: Array<String>
) : ArrayAdapter<String>(context, resource, items) {

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val v = super.getView(position, convertView, parent) as TextView
    v.typeface = font
    return v

  }
}
