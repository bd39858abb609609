/*
 * Both values are set once by the constructor and have no setters; it does not implement
 * IServiceResponse, so it carries no success flag, request type or error.
 */
package com.rentalio.service.response;

/**
 * The last page the user visited in a reflowable book: its chapter and its position in it.
 */
public class FetchBookLastVisitedFolioResponce {

    private int mChapterid;
    private String mPositionIdentifier;

    public FetchBookLastVisitedFolioResponce(int chapterId, String positionIdentifier) {
        this.mChapterid = chapterId;
        this.mPositionIdentifier = positionIdentifier;
    }

    public int getmChapterid() {
        return mChapterid;
    }

    public String getmPositionIdentifier() {
        return mPositionIdentifier;
    }
}
