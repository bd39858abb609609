/*
 * Holds one chapter's entry in a by-chapter list: its id, name and position, plus the bookmarks
 * and resources grouped under it. resourceObj holds the chapter's own resource, kept apart from
 * the resources in resourcelist.
 */
package com.rentalio.commons.datamodel;

import com.rentalio.customui.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * One chapter group of the user's lists (bookmarks by chapter, table of resources): the chapter,
 * its place in the list, its bookmarks and its resources. A chapter that is itself a resource
 * carries it as its resource object.
 */
public class UserChapterVO {

    private int chapterID;
    private String chapterName;
    private int postion;
    /**
     * Both lists start empty and their getters return them live, so items can be added without
     * calling a setter. resourceObj starts null for a chapter that is not itself a resource.
     */
    private ArrayList<BookMarkVO> bookMarkList = new ArrayList<>();
    private ArrayList<TableOfResourceVo> resourcelist = new ArrayList<>();
    private TableOfResourceVo resourceObj;

    public int getChapterID() {
        return chapterID;
    }

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public ArrayList<BookMarkVO> getBookMarkList() {
        return bookMarkList;
    }

    public void setBookMarkList(ArrayList<BookMarkVO> bookMarkList) {
        this.bookMarkList = bookMarkList;
    }

    public ArrayList<TableOfResourceVo> getResourcelist() {
        return resourcelist;
    }

    public void setResourcelist(ArrayList<TableOfResourceVo> resourcelist) {
        this.resourcelist = resourcelist;
    }

    public TableOfResourceVo getResourceObj() {
        return resourceObj;
    }

    public void setResourceObj(TableOfResourceVo resourceObj) {
        this.resourceObj = resourceObj;
    }
}
