/*
 * Turns the fixed-layout EPUB's pages into ViewPager positions. prepare decides from the
 * orientation and device type whether positions are spreads or single pages and fixes the count.
 * instantiateItem builds a PageView and loads its one or two page files, and destroyItem takes it
 * down and destroys its web views. Besides its own SparseArray, the adapter registers each
 * PageView and its web views in GlobalDataManager's shared page holder and web view list, and
 * destroyItem undoes both registrations.
 */
package app.bookopen;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;

import java.util.ArrayList;

import display.Orientation;
import listeners.PageListener;
import model.BookPages;
import model.ChapterItem;
import model.ChapterNode;
import model.PageRange;

/**
 * Pager adapter of the fixed-layout EPUB reader. In portrait, and on phones, each position is one
 * page (the page list); in landscape on tablets each position is a two-page spread (the chapter
 * nodes). A position's PageView loads its page files (the book pages' paths and spreads) and tells
 * the page listener about loading and taps. setData and setOrientation take effect with prepare
 * and notifyDataSetChanged, which rebuild every position.
 */
public class PageAdapter extends PagerAdapter {

    private final Activity activity;
    private PageListener listener;
    private BookPages bookPages;
    private ArrayList<ChapterNode> spreads = new ArrayList<ChapterNode>();
    private ArrayList<ChapterItem> pageList = new ArrayList<ChapterItem>();
    private Long bookId;
    private BookVO book;
    private Orientation orientation;
    private boolean spreadMode;
    /**
     * Set only by prepare and 0 until prepare first runs, so a new adapter shows no positions.
     */
    private int count;
    /**
     * Page views the pager holds now, keyed by position, as returned by getPage.
     */
    private final SparseArray<PageView> pages = new SparseArray<PageView>();

    public PageAdapter(Activity activity) {
        this.activity = activity;
        // Starts from the activity's current configuration: only ORIENTATION_LANDSCAPE counts as
        // landscape, and every other value counts as portrait.
        orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setData(BookPages bookPages, ArrayList<ChapterNode> spreads, ArrayList<ChapterItem> pageList, Long bookId, BookVO book) {
        this.bookPages = bookPages;
        this.spreads = spreads;
        this.pageList = pageList;
        this.bookId = bookId;
        this.book = book;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Takes the data and orientation set: spreads or single pages, and how many positions.
     */
    public void prepare() {
        // Phones never get spreads, even in landscape.
        spreadMode = orientation == Orientation.LANDSCAPE && !Utils.isDeviceTypeMobile(activity);
        // The count comes from the list that instantiateItem indexes, spreads in spread mode and
        // pageList otherwise. bookPages' span and page lists are indexed by the same position, so
        // they must be at least as long.
        count = spreadMode ? spreads.size() : pageList.size();
    }

    /**
     * The page view of a position while the pager holds it, else null.
     */
    public PageView getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageView pageView = new PageView(activity, position, spreadMode);
        if (spreadMode) {
            ChapterNode spread = spreads.get(position);
            PageRange paths = bookPages.getPageSpans().get(position);
            // A spread with no second page loads only its first page, and the right path is passed
            // on as it is.
            ChapterItem second = spread.getSecondPage() != null ? pageOf(spread.getSecondPage()) : null;
            pageView.load(pageOf(spread.getFirstPage()), paths.getLeftPath(), second, paths.getRightPath(), listener);
        } else {
            pageView.load(pageList.get(position), bookPages.getPages().get(position).getPath(), null, null, listener);
        }
        container.addView(pageView);
        pages.put(position, pageView);
        // The shared page holder is keyed by position too, so a rebuilt position overwrites the
        // earlier entry there.
        GlobalDataManager.getInstance().getPageHolder().put(position, pageView);
        GlobalDataManager.getInstance().getWebViews().add(pageView.getmFirstEpubPageView());
        if (pageView.getmSecondEpubPageView() != null) {
            GlobalDataManager.getInstance().getWebViews().add(pageView.getmSecondEpubPageView());
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageView pageView = (PageView) object;
        container.removeView(pageView);
        // After notifyDataSetChanged a newer view may hold this position, so only this view's own
        // entry is removed.
        if (pages.get(position) == pageView) {
            pages.remove(position);
        }
        GlobalDataManager.getInstance().getPageHolder().remove(position);
        GlobalDataManager.getInstance().getWebViews().remove(pageView.getmFirstEpubPageView());
        // Each web view leaves the shared list before it is destroyed, so that list never hands
        // out a destroyed web view.
        pageView.getmFirstEpubPageView().destroy();
        if (pageView.getmSecondEpubPageView() != null) {
            GlobalDataManager.getInstance().getWebViews().remove(pageView.getmSecondEpubPageView());
            pageView.getmSecondEpubPageView().destroy();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every position is built again on notifyDataSetChanged (pages become spreads and back).
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The page of the page list with the folio of the spread's page.
     */
    private ChapterItem pageOf(ChapterItem spreadPage) {
        // The spread page's folio ID is parsed as a decimal index into pageList, so folio "4"
        // gives the fifth page. A folio ID that is not a number throws NumberFormatException.
        return pageList.get(Integer.parseInt(spreadPage.getFolioID()));
    }
}
