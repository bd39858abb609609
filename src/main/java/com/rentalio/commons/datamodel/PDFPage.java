/*
 * Carries one fixed-layout page's identity and every overlay collection drawn over it. Other code
 * reads and replaces these lists through the getters and setters. The page computes nothing itself
 * except two things: the chapter title, which mirrors the chapter name, and the text-annotation
 * delete button, which it fetches from SDKManager by folio id. As an IPage it is the
 * implementation that actually keeps markups.
 */
package com.rentalio.commons.datamodel;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.ScalableEditText;

import java.util.ArrayList;

/**
 * One page of a fixed-layout (PDF) book and what is drawn over it: the word rectangles of its text,
 * the search matches, the user's highlights, pen strokes, protractors and text annotations, and
 * its links and markups. The page loader fills the collections as it loads the page.
 */
public class PDFPage implements IPage {

    /**
     * The folio id and chapter name start empty and every list starts empty, so a new page yields
     * no null from these getters unless a setter was given null.
     */
    private String folioID = "";
    private int pageID;
    private int chapterID;
    private String chapterName = "";
    /**
     * Unlike the other fields, this one starts as null until setOpenTimeStamp runs.
     */
    private String openTimeStamp;
    /**
     * Each list getter below returns the stored list itself, so a caller that adds to it changes
     * this page; each setter replaces the reference without copying.
     */
    private ArrayList<WordRectVO> wordColl = new ArrayList<>();
    private ArrayList<WordRectVO> searchRects = new ArrayList<>();
    private ArrayList<HighlightVO> highlightColl = new ArrayList<>();
    private ArrayList<PentoolVO> penColl = new ArrayList<>();
    private ArrayList<PentoolVO> protractorCollection = new ArrayList<>();
    private ArrayList<LinkVO> linkCollection = new ArrayList<>();
    private ArrayList<LinkVO> markupsList = new ArrayList<>();
    private ArrayList<CustomAnnotationsVO> annotationsList = new ArrayList<>();
    /**
     * The views are set apart from the annotation data in annotationsList; the two lists are
     * stored independently.
     */
    private ArrayList<ScalableEditText> annotationListByFolio = new ArrayList<>();

    @Override
    public String getFolioID() {
        return folioID;
    }

    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    @Override
    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public int getChapterID() {
        return chapterID;
    }

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** A PDF page's chapter title is its chapter name. */
    @Override
    public String getChaptertittle() {
        return chapterName;
    }

    public String getOpenTimeStamp() {
        return openTimeStamp;
    }

    /** When the page was opened, for page tracking. */
    public void setOpenTimeStamp(String openTimeStamp) {
        this.openTimeStamp = openTimeStamp;
    }

    public ArrayList<WordRectVO> getWordColl() {
        return wordColl;
    }

    public void setWordColl(ArrayList<WordRectVO> wordColl) {
        this.wordColl = wordColl;
    }

    public ArrayList<WordRectVO> getSearchRects() {
        return searchRects;
    }

    public void setSearchRects(ArrayList<WordRectVO> searchRects) {
        this.searchRects = searchRects;
    }

    public ArrayList<HighlightVO> getHighlightColl() {
        return highlightColl;
    }

    public void setHighlightColl(ArrayList<HighlightVO> highlightColl) {
        this.highlightColl = highlightColl;
    }

    public ArrayList<PentoolVO> getPenColl() {
        return penColl;
    }

    public void setPenColl(ArrayList<PentoolVO> penColl) {
        this.penColl = penColl;
    }

    public ArrayList<PentoolVO> getProtractorCollection() {
        return protractorCollection;
    }

    public void setProtractorCollection(ArrayList<PentoolVO> protractorCollection) {
        this.protractorCollection = protractorCollection;
    }

    public ArrayList<LinkVO> getLinkCollection() {
        return linkCollection;
    }

    public void setLinkCollection(ArrayList<LinkVO> linkCollection) {
        this.linkCollection = linkCollection;
    }

    public ArrayList<LinkVO> getMarkupsList() {
        return markupsList;
    }

    /**
     * Overrides IPage's empty default, so markups handed to an IPage are kept when that page is a
     * PDFPage.
     */
    @Override
    public void setMarkupsList(ArrayList<LinkVO> markupsList) {
        this.markupsList = markupsList;
    }

    public ArrayList<CustomAnnotationsVO> getAnnotationsList() {
        return annotationsList;
    }

    public void setAnnotationsList(ArrayList<CustomAnnotationsVO> annotationsList) {
        this.annotationsList = annotationsList;
    }

    public ArrayList<ScalableEditText> getAnnotationListByFolio() {
        return annotationListByFolio;
    }

    public void setAnnotationListByFolio(ArrayList<ScalableEditText> annotationListByFolio) {
        this.annotationListByFolio = annotationListByFolio;
    }

    /** The delete button of the text annotation being edited on this page, if any. */
    public CustomFloatingActionButton getTextAnnotationDeleteButton() {
        // Looked up by this page's folio id on every call, so the result follows the current
        // folioID and whatever SDKManager holds at that moment; nothing is cached here.
        return SDKManager.getInstance().getTextAnnotationDeleteButton().get(folioID);
    }
}
