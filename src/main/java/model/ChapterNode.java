/*
 * Pairs two ChapterItem pages into one landscape spread. getFirstPage and getSecondPage return the
 * same fields as getLeftPage and getRightPage, so the two pairs of names always agree.
 */
package model;

/**
 * A spread of a fixed-layout EPUB in landscape: two consecutive pages, the left (first) and the
 * right (second). The last spread of a book with an odd page count has no right page.
 */
public class ChapterNode {
    /**
     * Both pages start null, and nothing checks that the right page follows the left.
     */
    private ChapterItem leftPage;
    private ChapterItem rightPage;

    public ChapterItem getLeftPage() {
        return leftPage;
    }

    public void setLeftPage(ChapterItem leftPage) {
        this.leftPage = leftPage;
    }

    public ChapterItem getRightPage() {
        return rightPage;
    }

    public void setRightPage(ChapterItem rightPage) {
        this.rightPage = rightPage;
    }

    /**
     * The left page.
     */
    public ChapterItem getFirstPage() {
        return leftPage;
    }

    /**
     * The right page; null when the spread has only one page.
     */
    public ChapterItem getSecondPage() {
        return rightPage;
    }
}
