/*
 * Delivers the list of colors chosen in a color filter to its listener.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

import com.rentalio.reader.kitaboosdkrenderer.customviews.BookResultColorName

interface TOCResultTabColorFilterCallback {
  fun onColorFilterSelected(colorList: ArrayList<BookResultColorName>)
}
