/*
 * A Gson model that maps a JSON "pages" array of integers to a list. The list stays null when the
 * key is absent.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResultPageList {

    @SerializedName("pages")
    @Expose
    var pages: List<Int>? = null

}
