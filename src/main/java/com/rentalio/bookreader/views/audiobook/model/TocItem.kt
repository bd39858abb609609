/*
 * Recursive Parcelable: writeTypedList(children) writes each child with this same writeToParcel,
 * and the private constructor rebuilds the children through CREATOR, so a whole chapter tree fits
 * in one parcel.
 */
package com.rentalio.bookreader.views.audiobook.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of an audio book's table of contents. url names the media file and, after "#t=", the
 * second the chapter starts at, for example "audio/part1.mp3#t=95". children are its sub-chapters.
 */
class TocItem(val name: String, val url: String, val children: ArrayList<TocItem>) : Parcelable {

    /**
     * The field order must match writeToParcel; each !! throws if a string or the child list reads
     * back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeTypedList(children)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TocItem> {
        override fun createFromParcel(parcel: Parcel): TocItem = TocItem(parcel)

        override fun newArray(size: Int): Array<TocItem?> = arrayOfNulls(size)
    }
}
