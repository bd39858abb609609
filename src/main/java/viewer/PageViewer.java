/*
 * Builds the page list of a reflowable book from its table of contents. init loads the TOC through
 * the shared TocLoader and joins the loader's base path to each spine entry. It then stores the
 * full paths and their count on the book, so the page count always equals the number of spine
 * entries. getBook returns null until init has run.
 */
package viewer;

import android.app.Activity;

import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.util.ArrayList;

import loader.TocLoader;

/**
 * The pages of the open reflowable book: one page per spine file. init gives the book its page
 * count and the full paths of its page files, in reading order.
 */
public class PageViewer {

    private final Activity activity;
    private BookVO book;

    public PageViewer(Activity activity) {
        this.activity = activity;
    }

    public void init(BookVO book) {
        this.book = book;
        TableOfContent toc = TocLoader.getInstance().loadToc(book, activity);
        ArrayList<String> pagePaths = new ArrayList<String>();
        for (String spine : toc.getSpines()) {
            // The base path is read from the loader for each entry and joined with no separator,
            // so it must already end where the spine paths begin.
            pagePaths.add(TocLoader.getInstance().getBookData().getBasePath() + spine);
        }
        book.setTotalPagePath(pagePaths);
        book.setTotalPage(pagePaths.size());
    }

    public BookVO getBook() {
        return book;
    }
}
