/*
 * Turns the book's page list into ViewPager positions. Whether positions are single pages or
 * spreads depends on SDKManager's page mode and the current orientation, and page numbers, folio
 * IDs and positions are mapped to match. instantiateItem builds the views of a position and
 * records them in loadedPages, destroyItem and release let their PageViews go, and setPrimaryItem
 * reports the pages on screen back to SDKManager and the book. A change of orientation or page
 * mode that flips the layout calls notifyDataSetChanged, and since getItemPosition always answers
 * POSITION_NONE, the pager then rebuilds every position.
 */
package adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.renderer.PdfPageRenderer;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import tools.PageEventListener;

/**
 * Pager adapter of the fixed-layout book and PDF reader. A position shows one page, or, in
 * two-page mode, a spread: the first page alone on the right (its left half blank), then pages
 * 2-3, 4-5 and so on, the last page alone on the left when the count is even. Two-page mode is on
 * with page mode 2, and with page mode 0 in landscape unless the book is read one page at a time
 * in landscape ("landscape_one_page"); page mode 1 shows one page in any orientation.
 * Each position is a ZoomablePage holding a horizontal container of PageViews.
 */
public class PageAdapter extends PagerAdapter {

    private final Context context;
    private final KitabooFixedBook book;
    private final ArrayList<PDFPage> pages;
    private final PdfPageRenderer renderer;
    private final PageEventListener listener;
    private final float maxZoom;
    /**
     * Views of the positions the pager holds now, keyed by position. Entries are added in
     * instantiateItem and removed in destroyItem or release.
     */
    private final HashMap<Integer, ZoomablePage> loadedPages = new HashMap<>();
    private int orientation;
    /**
     * Cached result of isDoublePage, read by getCount, getPagesAt, getPositionForPage and
     * instantiateItem. It changes only in updateLayout, and always together with
     * notifyDataSetChanged.
     */
    private boolean doublePage;

    /**
     * @param renderer the renderer of the book's PDF, whose page i is the book's page i
     * @param maxZoom  the largest zoom of a page
     */
    @SuppressWarnings("unchecked")
    public PageAdapter(Context context, KitabooFixedBook book, PdfPageRenderer renderer,
                       PageEventListener listener, float maxZoom) {
        this.context = context;
        this.book = book;
        // The cast requires getAllPageColl to return an ArrayList of PDFPage. Every lookup by
        // index, and indexOf in addPage, use this list.
        this.pages = (ArrayList<PDFPage>) book.getAllPageColl();
        this.renderer = renderer;
        this.listener = listener;
        this.maxZoom = maxZoom;
        // The orientation is read once here. Later changes reach the adapter only through
        // setOrientation or setPageMode.
        this.orientation = context.getResources().getConfiguration().orientation;
        this.doublePage = isDoublePage();
    }

    private boolean isDoublePage() {
        // Page mode 2 gives spreads in any orientation. Mode 1, or any value other than 0 and 2,
        // gives single pages.
        int pageMode = SDKManager.getInstance().getPageMode();
        if (pageMode == 2) {
            return true;
        }
        return pageMode == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE
                && !"landscape_one_page".equalsIgnoreCase(SDKManager.getInstance().getBookMode());
    }

    @Override
    public int getCount() {
        // One spread holds the first page alone, then one spread per following pair, rounded up,
        // which integer division gives as (n + 2) / 2. For 5 pages that is 3 positions (1, 2-3,
        // 4-5); for 6 pages it is 4 positions (1, 2-3, 4-5, 6).
        return doublePage ? (pages.size() + 2) / 2 : pages.size();
    }

    /**
     * The pages shown at the position: one page, or the two pages of a spread, where the first
     * spread starts with a blank page (empty folio ID) and a last page without partner comes
     * alone; null for a position outside the book.
     */
    public IPage[] getPagesAt(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (!doublePage) {
            return new IPage[]{pages.get(position)};
        }
        if (position == 0) {
            // The blank PDFPage is a new object that is not in the page list, so addPage finds
            // index -1 for it and gives its PageView no renderer.
            return new IPage[]{new PDFPage(), pages.get(0)};
        }
        // Position p (p of 1 or more) starts at list index 2p - 1. For example, position 2 shows
        // indices 3 and 4, which are pages 4 and 5.
        int first = position * 2 - 1;
        if (first + 1 < pages.size()) {
            return new IPage[]{pages.get(first), pages.get(first + 1)};
        }
        // Only the last page is left: with 6 pages, position 3 starts at index 5 and there is no
        // index 6.
        return new IPage[]{pages.get(first)};
    }

    /**
     * The positions loaded now.
     */
    public Collection<ZoomablePage> getPages() {
        return loadedPages.values();
    }

    /**
     * The page container at the position, or null when it is not loaded.
     */
    public ZoomablePage getPageAt(int position) {
        return loadedPages.get(position);
    }

    /**
     * The page number (from 1) of the page with this folio ID; 0 when the book has none.
     */
    public int getIndexForFolio(String folioID) {
        for (int i = 0; i < pages.size(); i++) {
            // Folio IDs are compared exactly and the first match wins, so a repeated folio ID
            // always maps to its earliest page.
            if (pages.get(i).getFolioID().equals(folioID)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The position that shows the page with this number (from 1; 0 is the first page too).
     */
    public int getPositionForPage(int pageNumber) {
        // Numbers below 2, including 0 and negative numbers, all go to position 0.
        if (pageNumber <= 1) {
            return 0;
        }
        // In spread mode page n is in spread n / 2: pages 2 and 3 both give 1 and page 4 gives 2,
        // which matches getPagesAt. In single mode page n is at position n - 1. The result is not
        // capped at getCount.
        return doublePage ? pageNumber / 2 : pageNumber - 1;
    }

    /**
     * Takes the new orientation; when it changes between one and two pages, every position is
     * built again. The caller moves to the matching position.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateLayout();
    }

    /**
     * Page mode 0 (by orientation), 1 (one page) or 2 (two pages), kept as SDKManager's page mode.
     */
    public void setPageMode(int pageMode, int orientation) {
        // The mode is written to SDKManager first, because isDoublePage reads it back from there.
        SDKManager.getInstance().setPageMode(pageMode);
        this.orientation = orientation;
        updateLayout();
    }

    private void updateLayout() {
        // When the layout keeps its kind, nothing is rebuilt; for example, a rotation while page
        // mode 1 is on keeps the built positions.
        boolean newDoublePage = isDoublePage();
        if (newDoublePage != doublePage) {
            doublePage = newDoublePage;
            notifyDataSetChanged();
        }
    }

    /**
     * Lets go of every loaded position.
     */
    public void release() {
        // Releases the PageViews of each loaded position and then forgets the position. The views
        // are not removed from the pager's container here.
        for (ZoomablePage zoomablePage : loadedPages.values()) {
            releasePages(zoomablePage);
        }
        loadedPages.clear();
    }

    /**
     * The last page visited, kept as the book's current page.
     */
    public void setLastPageId(int pageId) {
        book.setCurrentPageID(pageId);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ZoomablePage zoomablePage = new ZoomablePage(context, maxZoom);
        LinearLayout pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum equals the slots of a full spread, so each PageView, with weight 1, takes
        // half the width in spread mode and the whole width otherwise. A lone last page therefore
        // fills only the left half.
        pageContainer.setWeightSum(doublePage ? 2 : 1);

        // This is not null as long as the pager asks only for positions below getCount.
        IPage[] shown = getPagesAt(position);
        if (!doublePage) {
            addPage(pageContainer, (PDFPage) shown[0], PageView.SLOT_SINGLE);
        } else if (position == 0) {
            addPage(pageContainer, (PDFPage) shown[0], PageView.SLOT_LEFT);
            addPage(pageContainer, (PDFPage) shown[1], PageView.SLOT_RIGHT);
        } else {
            addPage(pageContainer, (PDFPage) shown[0], PageView.SLOT_LEFT);
            // The lone last page of an even page count fills only the left slot.
            if (shown.length > 1) {
                addPage(pageContainer, (PDFPage) shown[1], PageView.SLOT_RIGHT);
            }
        }

        zoomablePage.addView(pageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A position rebuilt with the same index replaces the older entry in loadedPages.
        container.addView(zoomablePage);
        loadedPages.put(position, zoomablePage);
        return zoomablePage;
    }

    private void addPage(LinearLayout pageContainer, PDFPage page, int slot) {
        // indexOf compares with equals. A page that is not in the list, such as the blank page of
        // the first spread, gets -1 and no renderer.
        int index = pages.indexOf(page);
        PageView pageView = new PageView(context, page, book, index != -1 ? renderer : null, index, slot, listener);
        // A width of 0 with weight 1 lets the weights alone split the row.
        pageContainer.addView(pageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void releasePages(ZoomablePage zoomablePage) {
        // instantiateItem adds the page row as the ZoomablePage's first child, and this line
        // relies on it staying child 0.
        ViewGroup pageContainer = (ViewGroup) zoomablePage.getChildAt(0);
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            ((PageView) pageContainer.getChildAt(i)).release();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ZoomablePage zoomablePage = (ZoomablePage) object;
        container.removeView(zoomablePage);
        releasePages(zoomablePage);
        // After notifyDataSetChanged a newer view may already hold this position, so the entry is
        // removed only when it is still this view.
        if (loadedPages.get(position) == zoomablePage) {
            loadedPages.remove(position);
        }
    }

    /**
     * The pages of the position shown become the SDK's activated pages, in the order of their
     * slots (the blank page of the first spread included), and its first real page the current
     * folio and the book's current page.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // A position outside the book changes nothing in SDKManager or the book.
        IPage[] shown = getPagesAt(position);
        if (shown == null) {
            return;
        }
        ArrayList<PDFPage> activated = new ArrayList<>();
        for (IPage page : shown) {
            activated.add((PDFPage) page);
        }
        SDKManager.getInstance().setCurrentActivatedPageList(activated);
        for (PDFPage page : activated) {
            // The blank page of the first spread is skipped here, so position 0 makes page 1 the
            // current page.
            if (!page.getFolioID().isEmpty()) {
                SDKManager.getInstance().setCurrentFolioId(page.getFolioID());
                book.setCurrentPageID(page.getPageID());
                break;
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Every position is built again after a change of layout.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
