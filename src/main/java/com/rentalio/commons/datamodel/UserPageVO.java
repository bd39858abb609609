/*
 * Wraps a folio's saved links in one object, so a page's user data can be kept and looked up by
 * folio id.
 */
package com.rentalio.commons.datamodel;

import java.util.ArrayList;

/**
 * The user's data for one page of a fixed-layout book: the links (activities and their answers)
 * the user has on it.
 */
public class UserPageVO {

    /**
     * Starts empty; getAssessment relies on this for folios with no saved data.
     */
    private ArrayList<LinkVO> linkCollection = new ArrayList<>();

    public ArrayList<LinkVO> getLinkCollection() {
        return linkCollection;
    }

    public void setLinkCollection(ArrayList<LinkVO> linkCollection) {
        this.linkCollection = linkCollection;
    }
}
