/*
 * isNext is true for the next chapter and false for the previous one.
 */
package listeners;

/**
 * Told when the page asks to move to the next or previous chapter file.
 */
public interface ChapterChangeListener {

    void onChapterNavigate(boolean isNext, String href);
}
