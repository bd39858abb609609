/*
 * Immutable holder of one resource entry: the three strings are set once in the constructor,
 * stored as given with no checks, and only read back.
 */
package resource;

/**
 * One entry of a book's resource list: its type, its caption and the href of the file.
 */
public class BookResource {

    private final String type;
    private final String caption;
    private final String href;

    public BookResource(String type, String caption, String href) {
        this.type = type;
        this.caption = caption;
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public String getHref() {
        return href;
    }
}
