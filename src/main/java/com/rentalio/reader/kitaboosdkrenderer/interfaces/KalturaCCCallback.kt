/*
 * Reports which caption track was picked, with its list position.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

import com.rentalio.reader.kitaboosdkrenderer.TrackItem

interface KalturaCCCallback {

    fun onCCItemSelected(position : Int, item: TrackItem)
}
