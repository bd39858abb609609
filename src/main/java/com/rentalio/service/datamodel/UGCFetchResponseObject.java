/*
 * A mutable holder with a getter and setter per value and no checks: every text field starts null
 * and both flags false until set. Nothing here parses the text forms, so turning ids and type into
 * numbers or the status into an action is up to the caller.
 */
package com.rentalio.service.datamodel;

/**
 * One item of the server's UGC fetch response (highlight, note, bookmark, pen mark, answer), as
 * DatabaseManager.updateUGCDataFromServer and updateUGCDataFromOldDb store it in UGCData. The
 * values keep the server's text form: ids, page id and type as numbers in text, important as
 * "Y"/"N", status NEW, UPDATE or DELETE.
 */
public class UGCFetchResponseObject {
    /**
     * ugcID and localID are separate ids, both in text; the accessors spell the first UGCID.
     */
    private String ugcID;
    private String localID;
    /**
     * A numeric type code in text; callers parse it or compare it as text.
     */
    private String type;
    private String status;
    private String pageID;
    private String folioID;
    private String important;
    /**
     * Kept as given, like createdOn; no date format or user lookup is applied here.
     */
    private String mcreatedBy;
    private String createdOn;
    /**
     * The item's own content, stored unparsed next to metaData.
     */
    private String ugcData;
    private String metaData;
    /**
     * Text, so comparing two timestamps compares characters unless the caller parses them first.
     */
    private String timestamp;
    private String sharedWith;
    /**
     * The two flags are the only values not in text form; both default to false.
     */
    private boolean synced;
    private boolean submitted;

    public String getUGCID() {
        return ugcID;
    }

    public void setUGCID(String ugcID) {
        this.ugcID = ugcID;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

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

    public String getMcreatedBy() {
        return mcreatedBy;
    }

    public void setMcreatedBy(String mcreatedBy) {
        this.mcreatedBy = mcreatedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The receivers the item is shared with, as JSON text.
     */
    public String sharedWith() {
        return sharedWith;
    }

    public void setSharedWith(String sharedWith) {
        this.sharedWith = sharedWith;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Whether a pen mark was submitted for review.
     */
    public boolean issubmited() {
        return submitted;
    }

    /**
     * Sets the flag that issubmited reads.
     */
    public void setSubmited(boolean submitted) {
        this.submitted = submitted;
    }
}
