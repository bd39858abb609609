/*
 * A plain holder with no checks: pageNumber is 0 until setPageNumber runs, and setResource keeps
 * the caller's list itself rather than a copy, so later changes to that list show through
 * getResource.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import java.util.ArrayList;

/**
 * One page of the results tab: its page number and the results of that page. The resource list
 * stays null until the page's results have been fetched; an empty list means the page has none.
 */
public class ResultResourceByPageNumber {

    private int pageNumber;
    private ArrayList<ResultResourcePerPage> resource;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public ArrayList<ResultResourcePerPage> getResource() {
        return resource;
    }

    public void setResource(ArrayList<ResultResourcePerPage> resource) {
        this.resource = resource;
    }
}
