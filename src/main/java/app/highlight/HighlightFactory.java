/*
 * Gives a highlight controller hit tests and new annotation objects for the controller's current
 * page. findWord and findHighlight turn a touch into a word or an existing highlight.
 * createHighlight starts a highlight and adds it to the page at once, getWordRange collects the
 * words between two IDs, and createAnnotation makes a text annotation that is not yet on any page.
 * The only state is the context, used for the default colour, and the controller, read for the
 * current page.
 */
package app.highlight;

import android.content.Context;
import android.view.MotionEvent;

import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.epubreader.R;

import java.util.ArrayList;

/**
 * Finds the word or the highlight under a touch on one page and makes the page's new highlights
 * and text annotations. Word and highlight positions are in page units; touches come divided by
 * the zoom.
 */
public class HighlightFactory {

    /**
     * How far, in view pixels, a touch may miss a word and still pick it.
     */
    private static final int TOUCH_SLOP = 8;

    private final Context context;
    private final HighlightController controller;

    public HighlightFactory(Context context, HighlightController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * The word whose rectangle holds the point, or else the nearest one within the touch slop;
     * null when none is that close.
     */
    public WordRectVO findWord(int x, int y, float zoom, ArrayList<WordRectVO> words) {
        if (words == null) {
            return null;
        }
        // Converts the pixel slop to page units. At zoom 2 the 8 pixels become 4 units, and a zero
        // or negative zoom falls back to 1, keeping 8.
        float slop = TOUCH_SLOP / (zoom > 0 ? zoom : 1f);
        WordRectVO nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (WordRectVO word : words) {
            // A word that holds the point is returned at once, before any distance is compared, so
            // the first containing word in list order wins.
            if (word.getRect().contains(x, y)) {
                return word;
            }
            // The gap along x is zero when x lies between left and right. With left 100, right 150
            // and x 95 it is max(max(5, 0), -55) = 5.
            float dx = Math.max(Math.max(word.getRect().left - x, 0), x - word.getRect().right);
            float dy = Math.max(Math.max(word.getRect().top - y, 0), y - word.getRect().bottom);
            // Takes the larger of the two gaps, so the slop forms a square band around each
            // rectangle rather than a circle.
            float distance = Math.max(dx, dy);
            // Because the comparison is strict, the earlier word in the list keeps its place when
            // two words are equally near.
            if (distance <= slop && distance < nearestDistance) {
                nearest = word;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * The highlight of the page that covers the word, or, without a word, the one whose word
     * rectangles hold the touch; null when none does.
     */
    public HighlightVO findHighlight(MotionEvent event, WordRectVO word, float zoom) {
        // The controller decides which page is searched; with no page or no highlight list,
        // nothing is found.
        PDFPage page = controller.getPage();
        if (page == null || page.getHighlightColl() == null) {
            return null;
        }
        // Turns view pixels into page units, the units the word rectangles use.
        float x = event.getX() / zoom;
        float y = event.getY() / zoom;
        for (HighlightVO highlight : page.getHighlightColl()) {
            for (WordRectVO rect : highlight.getWordRectVos()) {
                // With a word, highlights match by word ID, so a word found within the slop still
                // finds its highlight. Without a word, the touch point itself must fall inside one
                // of a highlight's rectangles. The first match in the page's order is returned.
                if (word != null ? rect.getWordID() == word.getWordID() : rect.getRect().contains(x, y)) {
                    return highlight;
                }
            }
        }
        return null;
    }

    /**
     * A new, empty highlight of the page (no words yet, start word -1) in the first highlight
     * colour, added to the page's highlights so that it is drawn while it is being selected.
     */
    public HighlightVO createHighlight(PDFPage page) {
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID(page.getFolioID());
        highlight.setPageID(page.getPageID());
        highlight.setChapterId(page.getChapterID());
        highlight.setChapterName(page.getChapterName());
        highlight.setCreatedByUserVO(GlobalDataManager.getInstance().getUserVO());
        // The colour string is "#" followed by the highlight_color_1 resource, the form
        // CustomAssetView.setData passes to Color.parseColor.
        highlight.setColor("#" + context.getResources().getString(R.string.highlight_color_1));
        highlight.setMode("N");
        highlight.setDateTime(Utils.getDateTime());
        // The page's highlight list must be non-null, since this adds to it without a check.
        // Adding it here means later findHighlight calls on the page can already return this
        // highlight.
        page.getHighlightColl().add(highlight);
        return highlight;
    }

    /**
     * A new, empty text annotation of the page by the current user.
     */
    public CustomAnnotationsVO createAnnotation(PDFPage page) {
        // Unlike createHighlight, nothing here adds the annotation to the page, so it stays off
        // the page until the caller stores it.
        CustomAnnotationsVO annotation = new CustomAnnotationsVO();
        annotation.setFolioID(page.getFolioID());
        annotation.setPageID(page.getPageID());
        annotation.setChapterName(page.getChapterName());
        annotation.setUserVO(GlobalDataManager.getInstance().getUserVO());
        annotation.setData("");
        annotation.setMode("N");
        annotation.setDateTime(Utils.getDateTime());
        return annotation;
    }

    /**
     * The words from startId to endId, both included, in the order of the page.
     */
    public ArrayList<WordRectVO> getWordRange(ArrayList<WordRectVO> words, int startId, int endId) {
        ArrayList<WordRectVO> range = new ArrayList<>();
        // words must be non-null.
        for (WordRectVO word : words) {
            // Both bounds are inclusive and the result keeps the list's order. For example, start
            // 5 and end 7 give the words with IDs 5, 6 and 7; a start above the end gives an empty
            // list.
            if (word.getWordID() >= startId && word.getWordID() <= endId) {
                range.add(word);
            }
        }
        return range;
    }
}
