/*
 * Holds the path of one page file, which stays null until setPath is called.
 */
package app.bookopen;

/**
 * One page file of a fixed-layout EPUB spine.
 */
public class PageItem {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
