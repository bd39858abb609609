/*
 * Mutable bean filled field by field from one fetched teacher annotation. Every value except
 * createdByID is kept as text, so ids, the important flag and the timestamp are not parsed or
 * checked here. ugcData and metaData keep their encoding until a reader decodes them.
 */
package com.rentalio.customui.datamodel;

/**
 * An annotation shared by a teacher, as fetched from the server: type "3" is a pen drawing,
 * "5" a link's user input; status "NEW" or "UPDATE" stores it. ugcData and metaData are
 * URL-encoded.
 */
public class FetchTeacherAnnotationVO {
    /**
     * Compared as text by callers; the setter accepts any value, not only the two known types.
     */
    private String type;
    /**
     * The setter takes any text; deciding whether to store the annotation is left to whoever reads
     * it.
     */
    private String status;
    private String ugcID;
    private String pageID;
    private String folioID;
    private String important;
    private String timestamp;
    /**
     * Still URL-encoded, as received.
     */
    private String ugcData;
    private String metaData;
    /**
     * The only numeric field, 0 until set.
     */
    private long createdByID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUGCID() {
        return ugcID;
    }

    public void setUGCID(String ugcID) {
        this.ugcID = ugcID;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getFolioID() {
        return folioID;
    }

    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUGCData() {
        return ugcData;
    }

    public void setUGCData(String ugcData) {
        this.ugcData = ugcData;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public long getCreatedByID() {
        return createdByID;
    }

    public void setCreatedByID(long createdByID) {
        this.createdByID = createdByID;
    }
}
