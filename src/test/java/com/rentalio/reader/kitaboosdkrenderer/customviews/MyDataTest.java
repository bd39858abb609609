package com.rentalio.reader.kitaboosdkrenderer.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * My Data and the notes popup of PlayerActivity's toolbar, over a fixed book.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

    static HighlightVO highlight(String folio, String text, String color, String date, String note) {
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID(folio);
        highlight.setPageID(Integer.parseInt(folio.substring(1)));
        highlight.setChapterName("Chapter one");
        highlight.setHighlightedText(text);
        highlight.setColor(color);
        highlight.setDateTime(date);
        highlight.setNoteData(note);
        highlight.setMode("N");
        highlight.setLocalID(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .insertHighlight(highlight, OpenBook.BOOK, OpenBook.USER));
        return highlight;
    }

    static BookMarkVO bookmark(String folio, String title, String date) {
        BookMarkVO bookmark = new BookMarkVO();
        bookmark.setFolioID(folio);
        bookmark.setBookmarkTitle(title);
        bookmark.setChaptername("Chapter one");
        bookmark.setDateTime(date);
        bookmark.setMode("N");
        bookmark.setLocalID(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .insertBookMark(bookmark, OpenBook.USER, OpenBook.BOOK));
        return bookmark;
    }

    /** The page (folio) of each group of My Data as shown, and the number of its rows. */
    private static String shown(PlayerActivity player) {
        ExpandableListAdapter list = ((ExpandableListView) OpenBook.find(
                player.findViewById(R.id.player_panel_content), ExpandableListView.class)).getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int group = 0; group < list.getGroupCount(); group++) {
            Object first = list.getChild(group, 0);
            groups.append(first instanceof BookMarkVO ? ((BookMarkVO) first).getFolioID() : ((HighlightVO) first).getFolioID())
                    .append(':').append(list.getChildrenCount(group)).append(' ');
        }
        return groups.toString().trim();
    }

    @Test
    public void myDataShowsEachPagesBookmarkAndHighlightsFiltersThemByColourAndSortsByPageOrDate() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        bookmark("i2", "Second page", "2025-03-01 09:00:00");
        HighlightVO hello = highlight("i1", "Hello", "#82DB4F", "2025-03-02 10:00:00", "");
        highlight("i2", "Second", "#E94E87", "2025-03-03 10:00:00", "");

        OpenBook.click(player, R.string.player_my_data);
        assertEquals("i1:1 i2:2", shown(player));
        ExpandableListAdapter list = ((ExpandableListView) OpenBook.find(player.findViewById(R.id.player_panel_content),
                ExpandableListView.class)).getExpandableListAdapter();
        assertEquals(hello.getLocalID(), ((HighlightVO) list.getChild(0, 0)).getLocalID());
        assertEquals("Second page", ((BookMarkVO) list.getChild(1, 0)).getBookmarkTitle());

        OpenBook.click(player, R.string.player_sort);
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.new_note).performClick();
        assertEquals("i2:2 i1:1", shown(player));
        OpenBook.click(player, R.string.player_sort);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_data).performClick();
        assertEquals("i1:1 i2:2", shown(player));

        OpenBook.click(player, R.string.player_filter);
        RecyclerView colours = OpenBook.find(player.findViewById(R.id.player_panel_content), RecyclerView.class);
        colours.measure(0, 0);
        colours.layout(0, 0, 400, 800);
        colours.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.filter_check).performClick();
        ReactHost.settle();
        assertEquals("i2:2", shown(player));
    }
}
