/*
 * Compares highlights by their dateTime, which is first reformatted to local time as text and then
 * parsed back with the supplied format.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.customui.datamodel.HighlightVO
import com.rentalio.customui.iconify.Utils

import java.text.SimpleDateFormat
import java.util.Comparator

// Orders highlights newest first
class HighlightDateComparator(private val dateFormat: SimpleDateFormat): Comparator<HighlightVO> {
    @Override
    override fun compare(v1:HighlightVO, v2:HighlightVO): Int {
        // dateFormat must match this pattern, including the two spaces, or parse throws.
        val date1 = dateFormat.parse(Utils.getDateInLocalFormat(v1.dateTime, "HH:mm  yyyy-MM-dd"))
        val date2 = dateFormat.parse(Utils.getDateInLocalFormat(v2.dateTime, "HH:mm  yyyy-MM-dd"))
        return compareValues(date2, date1)
    }
}
