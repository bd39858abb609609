/*
 * Mutable pair of a title and the page file it opens. Both are null until set, and nothing checks
 * that the base URL names an existing page.
 */
package model;

/**
 * One entry of a fixed-layout EPUB's table of contents or page list: its title and the page file
 * (base URL) it opens.
 */
public class TocItem {
    private String title;
    private String baseUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
