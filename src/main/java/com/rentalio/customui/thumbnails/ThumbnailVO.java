/*
 * A three-string record for one thumbnail row, in which every field starts null and is set one by
 * one.
 */
package com.rentalio.customui.thumbnails;

import java.io.Serializable;

/**
 * One page of the thumbnails panel: the page's folio id, the number shown under it and the path
 * of its thumbnail image. Passed to the panel inside an Intent, so it is Serializable.
 */
public class ThumbnailVO implements Serializable {
    /**
     * Every field is a String, so default Java serialization handles the whole object. A field of
     * a non-serializable type would make putting it into an Intent fail.
     */
    private String folioID;
    private String displayNumber;
    private String thumbnailPath;

    public String getFolioID() {
        return folioID;
    }

    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
