/*
 * Parcelable, so the book can travel in an Intent extra; writeToParcel and the private parcel
 * constructor must use the same field order: title, thumbnail, then the TocItem list.
 */
package com.rentalio.bookreader.views.audiobook.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An audio book as its book folder describes it: title, cover image (relative to the book folder
 * or the content server) and table of contents. Handed to AudioBookService as the "chapters"
 * extra.
 */
class HDAudioBookModel(val title: String, val thumbnail: String, val toc: ArrayList<TocItem>) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; each !! throws on a null read, so
     * reordering either side breaks unparcelling.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(TocItem.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(thumbnail)
        parcel.writeTypedList(toc)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HDAudioBookModel> {
        override fun createFromParcel(parcel: Parcel): HDAudioBookModel = HDAudioBookModel(parcel)

        override fun newArray(size: Int): Array<HDAudioBookModel?> = arrayOfNulls(size)
    }
}
