package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one page's results. Nullable fields stay null when their key is missing from the
 * JSON.
 */
public class ResultResourcePerPage {

    @SerializedName("page")
    @Expose
    var page: Int? = null
    @SerializedName("resourceType")
    @Expose
    var resourceType: String? = null
    /**
     * Read-only to callers; Gson fills it through reflection.
     */
    @SerializedName("score")
    @Expose
    val score: Double? = null
        get() = field
    @SerializedName("scoreColorRGB")
    @Expose
    val scoreColorRGB: String? = null
        get() = field
    /**
     * Stays true when "flgAutoGrade" is missing, because every field has a default and Gson can
     * use the no-argument constructor.
     */
    @SerializedName("flgAutoGrade")
    @Expose
    var autoGrade: Boolean = true
        get() = field
    @SerializedName("resources")
    @Expose
    var resources: ArrayList<ResultResource>? = null

    /**
     * returns title, can be null
     *
     * @return title
     */
    /**
     * set title
     *
     * @param title title
     */
    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * return external id
     *
     * @return external id
     */
    /**
     * set external id
     *
     * @param externalId external id
     */
    @SerializedName("externalId")
    @Expose
    var externalId: String? = null

}
