/*
 * Mutable bean whose fields stay unset (null strings, userID 0) until their setters run. Being
 * Serializable, it can be passed whole through Java serialization.
 */
package com.rentalio.customui.datamodel;

import java.io.Serializable;

/**
 * One comment on a shared note: its text, when it was written and by whom. Stored in the
 * highlight's "commentedBy" JSON as Text, Date, UserID and DisplayName.
 */
public class CommentsVO implements Serializable {
    private String commentData;
    /**
     * Kept as text; nothing here parses or checks the date.
     */
    private String dateTime;
    /**
     * Numeric id of the writer, 0 until set.
     */
    private long userID;
    private String displayName;

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
