/*
 * A lazily created, process-wide singleton that holds the session's user and book ids and two
 * tokens. Every caller sees the same instance and whatever value was set last.
 */
package com.rentalio.commons;

/**
 * The user and book of the open reader session, and the user's tokens. PlayerActivity fills it
 * from the extras that openBook gives.
 */
public class KitabooSDKModel {

    private static KitabooSDKModel instance;

    /**
     * Ids stay 0 and tokens null until set, and nothing here clears them, so an earlier session's
     * values remain until overwritten.
     */
    private long userID;
    private long bookID;
    private String userToken;
    private String authUserToken;

    private KitabooSDKModel() {
    }

    /**
     * synchronized ensures two threads calling together still create only one instance; the
     * getters and setters themselves are not synchronized.
     */
    public static synchronized KitabooSDKModel getInstance() {
        if (instance == null) {
            instance = new KitabooSDKModel();
        }
        return instance;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getBookID() {
        return bookID;
    }

    public void setBookID(long bookID) {
        this.bookID = bookID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getAuthUserToken() {
        return authUserToken;
    }

    public void setAuthUserToken(String authUserToken) {
        this.authUserToken = authUserToken;
    }
}
