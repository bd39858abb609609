/*
 * A flat holder of twelve String values for one record. Each starts null and is kept exactly as
 * set, with no parsing, decoding or checks, so any change to numbers, flags or decoded JSON
 * happens in the code that reads it.
 */
package com.rentalio.database.datamodels;

/**
 * One shared highlight, note or pen mark fetched from the collaboration service, as
 * DatabaseManager.updateCollabDataFromServer stores it in UGCData. The values keep the service's
 * text form: ids and type as numbers in text, important as "Y"/"N", ugcData and metaData
 * URL-encoded JSON, status NEW, UPDATE or DELETE.
 */
public class FecthCollaborationDataVO {
    /**
     * A number in text form, so Long.parseLong on it throws NumberFormatException for null or
     * non-numeric text.
     */
    private String ugcID;
    private String type;
    private String status;
    private String pageID;
    private String folioID;
    /**
     * Only the exact text is kept, so a test for "Y" does not match "y".
     */
    private String important;
    private String createdBy;
    private String createdOn;
    private String actionTaken;
    /**
     * Still URL-encoded here, so it must be decoded before JSON parsing, e.g. "%7B" becomes "{"
     * only after decoding.
     */
    private String ugcData;
    private String metaData;
    private String timestamp;

    public String getUGCID() {
        return ugcID;
    }

    public void setUGCID(String ugcID) {
        this.ugcID = ugcID;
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
        // Stored as given, so a status other than NEW, UPDATE or DELETE is not rejected here.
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.actionTaken = actionTaken;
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
}
