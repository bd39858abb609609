/*
 * Gson sets the private fields by reflection from the serialized names, and @Expose keeps them
 * when the Gson is built to read exposed fields only. Only getters are offered, so values come
 * from parsing, except autoGrade, which is public and can also be set directly.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one exercise inside a page result ("resources" of ResultResourcePerPage). The
 * score and its colour stay null when their keys are missing; autoGrade stays true when
 * "flgAutoGrade" is missing, as on the page result.
 */
public class ResultResource {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("score")
    @Expose
    private Double score;
    @SerializedName("scoreColorRGB")
    @Expose
    private String scoreColorRGB;
    @SerializedName("flgAutoGrade")
    @Expose
    public boolean autoGrade = true;

    public String getTitle() {
        return title;
    }

    public Double getScore() {
        return score;
    }

    public String getScoreColorRGB() {
        return scoreColorRGB;
    }

    public boolean isAutoGrade() {
        return autoGrade;
    }
}
