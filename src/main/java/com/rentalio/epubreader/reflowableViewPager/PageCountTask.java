/*
 * Computes the horizontal page label from values the reader fragment already holds (its scroll
 * width string, page width and current chapter) and from the spine offset map. It then writes the
 * label to the page details text, so it must run on the main thread.
 */
package com.rentalio.epubreader.reflowableViewPager;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.R;

import java.util.LinkedHashMap;

/**
 * Horizontal mode, while the page has not reported its page number yet: shows the chapter's
 * first page with the chapter's page count (its scroll width over the page width, rounded) and,
 * from the cached spine widths, the book page and book page count.
 */
public class PageCountTask implements Runnable {

    private final ReflowableReaderFragment reader;
    private final LinkedHashMap<String, PageOffsetInfo> pageMap;

    public PageCountTask(ReflowableReaderFragment reader, LinkedHashMap<String, PageOffsetInfo> pageMap) {
        this.reader = reader;
        this.pageMap = pageMap;
    }

    @Override
    public void run() {
        // Returns without any change when the fragment is detached, no chapter is set or a width
        // is not yet measured. The zero check also keeps the divisions below from dividing by
        // zero.
        if (reader.getContext() == null || reader.currentChapter == null || reader.innerWidth == 0 || reader.widthString.isEmpty()) {
            return;
        }
        // For example, a scroll width of 3100 over an inner width of 1000 gives 3.1, which rounds
        // to 3 pages.
        int chapterPages = Math.round(Float.parseFloat(reader.widthString) / reader.innerWidth);
        reader.totalPageCount = String.valueOf(chapterPages);
        String textDetails = "";
        if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
            textDetails += reader.getString(R.string.page) + "\t" + 1 + "\t" + reader.getString(R.string.page_of) + "\t" + chapterPages;
        }
        String lastSpine = reader.toc.getSpines().get(reader.toc.getSpines().size() - 1);
        if (SDKManager.getInstance().isBLevelPageCountEnable() && pageMap != null
                && pageMap.get(reader.currentChapter.getChapterName()) != null && pageMap.get(lastSpine) != null) {
            // The book page comes from the chapter's start offset: a start of 4000 with a width of
            // 1000 gives page 5. The book count uses the last spine's end, truncated.
            int bookPage = (int) (pageMap.get(reader.currentChapter.getChapterName()).getStart() / reader.innerWidth) + 1;
            int bookPages = (int) (pageMap.get(lastSpine).getEnd() / reader.innerWidth);
            textDetails += "  |  " + bookPage + "/" + bookPages;
        }
        // The cover shows no label, but totalPageCount is still stored.
        if (reader.currentChapter.getChaptertittle().equalsIgnoreCase("cover")) {
            textDetails = "";
        }
        if (SDKManager.getInstance().isVirtualPageCountEnable()) {
            reader.pageDetailsText.setText(textDetails);
        }
    }
}
