/*
 * Mutable bean whose two path fields serve fixed-layout spreads and whose two int fields serve
 * reflowable ranges. Nothing links the two pairs, so the pair a caller does not set stays null or
 * 0.
 */
package model;

/**
 * A run of pages shown together: for a fixed-layout spread the left and right page files, for a
 * reflowable book the first and last page (spine) index.
 */
public class PageRange {
    private String leftPath;
    private String rightPath;
    /**
     * Nothing checks that startPage is no greater than endPage.
     */
    private int startPage;
    private int endPage;

    public String getLeftPath() {
        return leftPath;
    }

    public void setLeftPath(String leftPath) {
        this.leftPath = leftPath;
    }

    /**
     * null when the spread has only one page.
     */
    public String getRightPath() {
        return rightPath;
    }

    public void setRightPath(String rightPath) {
        this.rightPath = rightPath;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }
}
