/*
 * Runs a real PlayerActivity under Robolectric over a two-page fixed book and checks what each
 * toolbar panel shows and what tapping inside it changes. Each test opens the book through the
 * OpenBook helpers. Most tests then click a toolbar entry by its string resource and read views
 * from the panel content, the latest popup window or a dialog fragment. Work the player starts on
 * its own is allowed to finish through ReactHost.settle or OpenBook.settleUntil before anything is
 * asserted. Tests that need network answers map path fragments to MockWebServer responses, give
 * the player the server's base URL and shut the server down at the end; the others pass a fixed
 * proxy address and start no server.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rentalio.commons.datamodel.TableOfResourceVo;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The panels and popups of PlayerActivity's toolbar over a fixed book: resources, results,
 * thumbnails, EV tools, the pen size and the chapter progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    /**
     * Robolectric records each popup window the app shows, and this returns the one shown most
     * recently, or null if none has been shown. Once a second popup opens, the first can no longer
     * be reached through here.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Finds the expandable list inside the panel content and returns its adapter; the resources
     * tab and the results tab both render into this same container.
     */
    private static ExpandableListAdapter panelList(PlayerActivity player) {
        return OpenBook.find(player.findViewById(R.id.player_panel_content), ExpandableListView.class).getExpandableListAdapter();
    }

    /** The names of the resources of each chapter of the table of resources shown. */
    private static String resources(PlayerActivity player) {
        ExpandableListAdapter list = panelList(player);
        StringBuilder names = new StringBuilder();
        // Walks the groups in order and each group's children in order, adding every resource name
        // followed by a semicolon. Two resources therefore give "Hello page;Hello audio;", and an
        // empty table adds nothing.
        for (int group = 0; group < list.getGroupCount(); group++) {
            for (int child = 0; child < list.getChildrenCount(group); child++) {
                // Children are cast to TableOfResourceVo, so this helper only fits the resources
                // tab, not the results tab, whose children are ResultResourcePerPage.
                names.append(((TableOfResourceVo) list.getChild(group, child)).getResourceName()).append(';');
            }
        }
        return names.toString();
    }

    /**
     * Opening resources lists both of the book's resources; the filter then shows a list of types,
     * and unchecking the second row leaves the audio resource out while the page stays.
     */
    @Test
    public void theTableOfResourcesListsTheBooksLinksAndItsTypeFilterLeavesOneTypeOut() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");

        OpenBook.click(player, R.string.player_resources);
        assertEquals("Hello page;Hello audio;", resources(player));

        OpenBook.click(player, R.string.player_filter);
        RecyclerView types = OpenBook.find(player.findViewById(R.id.player_panel_content), RecyclerView.class);
        OpenBook.row(types, 1).findViewById(R.id.filter_check).performClick();
        // Settling lets the filter change reach the list before the list is read again.
        ReactHost.settle();
        assertEquals("Hello page;", resources(player));
    }

    /**
     * Leaves the second type out as the test above does, then reopens the filter and checks that
     * the type left out and a type still in are drawn in different text colours. Tapping the
     * left-out type again brings the full list back.
     */
    @Test
    public void theResourceFilterShowsTheTypesLeftOutAndTakesOneBack() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        OpenBook.click(player, R.string.player_resources);
        OpenBook.click(player, R.string.player_filter);
        OpenBook.row(OpenBook.find(player.findViewById(R.id.player_panel_content), RecyclerView.class), 1)
                .findViewById(R.id.filter_check).performClick();
        ReactHost.settle();

        OpenBook.click(player, R.string.player_filter);
        RecyclerView types = OpenBook.find(player.findViewById(R.id.player_panel_content), RecyclerView.class);
        TextView audio = OpenBook.row(types, 1).findViewById(R.id.filter_check);
        TextView web = OpenBook.row(types, 3).findViewById(R.id.filter_check);
        assertEquals(android.graphics.Color.parseColor("#1565C0"), audio.getCurrentTextColor());
        assertEquals(android.graphics.Color.parseColor("#0D47A1"), web.getCurrentTextColor());
        audio.performClick();
        ReactHost.settle();
        assertEquals("Hello page;Hello audio;", resources(player));
    }

    /**
     * The results tab first asks which pages carry scores and shows one group per page. It fetches
     * a page's scored exercises when that group is expanded, and the colour filter then keeps only
     * exercises of the chosen colour.
     */
    @Test
    public void theResultsTabListsTheScoredPagesLoadsAPageOnExpandAndFiltersByScoreColour() throws Exception {
        // Answers are keyed by path fragments: the pages key is matched inside the longer path the
        // request really has, as the assertion on that path shows.
        Map<String, MockResponse> answers = OpenBook.answers();
        answers.put("/kitabooCloudId/42/pages", new MockResponse().setBody("{\"pages\":[1]}"));
        answers.put("/results/markup/kitabooCloudId/42?page=1", new MockResponse().setBody(
                "[{\"page\":1,\"title\":\"Exercise A\",\"score\":90.0,\"scoreColorRGB\":\"#82DB4F\"},"
                        + "{\"page\":1,\"title\":\"Exercise B\",\"score\":40.0,\"scoreColorRGB\":\"#E94E87\"}]"));
        MockWebServer server = OpenBook.server(answers);
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());

        OpenBook.click(player, R.string.player_results);
        RecordedRequest pages = OpenBook.request(server, "/pages");
        // The pages request goes under the base URL given to the player and carries the token in
        // the x-at header.
        assertEquals("/gpe/school-bookshelf/bookshelf/markup/kitabooCloudId/42/pages", pages.getPath());
        assertEquals("gpe-token", pages.getHeader("x-at"));
        ExpandableListView results = OpenBook.find(player.findViewById(R.id.player_panel_content), ExpandableListView.class);
        // The adapter is set only once the pages answer has been handled, so the test waits for
        // it; one listed page gives one group.
        OpenBook.settleUntil(() -> results.getExpandableListAdapter() != null);
        assertEquals(1, results.getExpandableListAdapter().getGroupCount());

        results.expandGroup(0);
        View panel = player.findViewById(R.id.player_panel);
        // Expanding does not build the group's rows by itself; measuring and laying out the panel
        // at 1080 by 1920 makes the list bind them, which is when the test expects the page's
        // results to be fetched.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        OpenBook.settleUntil(() -> results.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals(2, results.getExpandableListAdapter().getChildrenCount(0));
        // Children keep the server's order, so the exercise scored 40 is second.
        assertEquals("Exercise B", ((ResultResourcePerPage) results.getExpandableListAdapter().getChild(0, 1)).getTitle());

        OpenBook.click(player, R.string.player_filter);
        ViewGroup content = player.findViewById(R.id.player_panel_content);
        // Takes the colour list as the last child of the panel content, where the filter's colour
        // rows are expected to sit.
        RecyclerView colours = (RecyclerView) content.getChildAt(content.getChildCount() - 1);
        // Choosing the fourth colour row leaves only the exercise scored 40, so the group drops
        // from two children to one; the change shows at once, with no settle in between.
        OpenBook.row(colours, 3).findViewById(R.id.color_box_holder).performClick();
        assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Exercise B", ((ResultResourcePerPage) results.getExpandableListAdapter().getChild(0, 0)).getTitle());
        server.shutdown();
    }

    /**
     * A results request for a page that fails must still hide that page's spinner.
     */
    @Test
    public void theResultsTabStopsItsSpinnerWhenAPagesResultsFailToLoad() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        answers.put("/kitabooCloudId/42/pages", new MockResponse().setBody("{\"pages\":[1]}"));
        // Any request whose path holds this fragment is answered with status 500.
        answers.put("/results/markup", new MockResponse().setResponseCode(500));
        MockWebServer server = OpenBook.server(answers);
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());

        OpenBook.click(player, R.string.player_results);
        ExpandableListView results = OpenBook.find(player.findViewById(R.id.player_panel_content), ExpandableListView.class);
        results.expandGroup(0);
        View panel = player.findViewById(R.id.player_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        // The results request goes under the same base URL as the pages request but on a different
        // service path, and it names page 1.
        assertEquals("/gpe/school-lms/results/markup/kitabooCloudId/42?page=1", OpenBook.request(server, "/results/markup").getPath());
        OpenBook.settleUntil(() -> panel.findViewById(R.id.progressBar_result).getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.findViewById(R.id.progressBar_result).getVisibility());
        server.shutdown();
    }

    /**
     * Opens the thumbnails dialog over the two-page book: the page currently open gets the main
     * colour as its background. Tapping the second page moves the reader to that page's folio and
     * closes the dialog.
     */
    @Test
    public void thumbnailsShowEveryPageWithTheCurrentOneMarkedAndATapGoesToThatPage() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");

        OpenBook.click(player, R.string.player_pages);
        DialogFragment thumbnails = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("thumbnails");
        RecyclerView grid = thumbnails.requireView().findViewById(R.id.thumbnail_grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        View second = OpenBook.row(grid, 1);
        assertEquals("i2", ((TextView) second.findViewById(R.id.thumbnail_page_number)).getText().toString());
        assertEquals(player.getResources().getColor(R.color.kitaboo_main_color),
                ((android.graphics.drawable.ColorDrawable) OpenBook.row(grid, 0).getBackground()).getColor());

        second.performClick();
        ReactHost.settle();
        // After settling, the SDK singleton's current folio matches the tapped thumbnail.
        assertEquals("i2", SDKManager.getInstance().getCurrentFolioId());
        assertFalse(thumbnails.isAdded());
    }

    @Test
    public void thumbnailsShowingWhenThePlayerIsRecreatedCloseAndTheNewPlayerShowsThemAgain() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        OpenBook.click(player, R.string.player_pages);

        // As when the system restores the process: a new player, with the fragments it had.
        player.recreate();
        ReactHost.settle();
        // The recreated activity is read from the SDK singleton's main context, which the test
        // expects to hold the new player.
        PlayerActivity again = (PlayerActivity) SDKManager.getInstance().getMainContext();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("thumbnails"));
        OpenBook.click(again, R.string.player_pages);
        DialogFragment thumbnails = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("thumbnails");
        assertEquals(2, ((RecyclerView) thumbnails.requireView().findViewById(R.id.thumbnail_grid)).getAdapter().getItemCount());
    }

    /**
     * Tools are fetched from the portal with raid 7 and role Learner, and the popup lists one
     * tool. Tapping its image opens a widget popup that loads the tool's page in a WebView;
     * dragging the handle moves that window, and the close icon dismisses it.
     */
    @Test
    public void evToolsListTheServicesToolsAndATapOpensItsWidgetWhichMovesWithTheFinger() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        MockWebServer server = OpenBook.server(answers);
        // The tool answer goes into the map after the server starts because it must contain the
        // server's own URLs, so the test relies on the server reading the map as each request
        // arrives.
        answers.put("/portal/tool/index", new MockResponse().setBody("[{\"iconURL\":\"" + server.url("/tools/ruler.png")
                + "\",\"widgetURL\":\"" + server.url("/tools/ruler.html") + "\",\"description\":\"Ruler\"}]"));
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());

        OpenBook.click(player, R.string.player_tools);
        assertEquals("/gpe/portal/tool/index?raid=7&role=Learner", OpenBook.request(server, "/portal/tool").getPath());
        // The tools popup appears only after the answer has been handled, so the test waits for a
        // popup to exist.
        OpenBook.settleUntil(() -> popup() != null);
        PopupWindow tools = popup();
        assertTrue(tools.isShowing());
        RecyclerView list = tools.getContentView().findViewById(R.id.note_list);
        assertEquals(1, list.getAdapter().getItemCount());

        OpenBook.row(list, 0).findViewById(R.id.tool_image).performClick();
        // The widget is now the latest popup and takes the tools popup's place in what popup()
        // returns.
        PopupWindow widget = popup();
        assertTrue(widget.isShowing());
        WebView page = widget.getContentView().findViewById(R.id.webview);
        assertEquals(server.url("/tools/ruler.html").toString(), shadowOf(page).getLastLoadedUrl());

        View drag = widget.getContentView().findViewById(R.id.ev_tool_drag_icon);
        long time = SystemClock.uptimeMillis();
        // A press at 100,100 followed by a move to 130,150 shifts the finger 30 across and 50
        // down, and the window's layout parameters must then read x 30 and y 50.
        drag.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 130, 150, 0));
        // The popup's placement is read from the layout parameters of its content's root view,
        // which is the window the popup added.
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) widget.getContentView().getRootView().getLayoutParams();
        assertEquals(30, place.x);
        assertEquals(50, place.y);
        widget.getContentView().findViewById(R.id.close_icon).performClick();
        assertFalse(widget.isShowing());
        server.shutdown();
    }

    @Test
    public void thePenSizePickerSetsThePensSizeAndShowsItChosenNextTime() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");

        OpenBook.click(player, R.string.player_pen_size);
        PopupWindow picker = popup();
        picker.getContentView().findViewById(R.id.size_view3).performClick();
        assertFalse(picker.isShowing());
        assertEquals(3, GlobalDataManager.getInstance().getPenSize());

        OpenBook.click(player, R.string.player_pen_size);
        // Reopening shows a new popup, so popup() now returns the reopened picker, not the one
        // that was closed.
        assertEquals(1f, popup().getContentView().findViewById(R.id.size_view3).getAlpha(), 0f);
        assertEquals(0.4f, popup().getContentView().findViewById(R.id.size_view1).getAlpha(), 0f);
    }

    @Test
    public void theProgressBarAndItsLabelFollowThePageTurnedTo() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        CustomProgressbar progress = player.findViewById(R.id.player_progress);
        ProgressBar bar = OpenBook.find(progress, ProgressBar.class);

        OpenBook.find(player.findViewById(R.id.player_container), ViewPager.class).setCurrentItem(1);
        ReactHost.settle();
        assertTrue(bar.isShown());
        assertEquals(100, bar.getProgress());
        // The label is found by its text, so this lookup fails if no view shows 100%; isShown also
        // requires every ancestor to be visible.
        assertEquals("100%", OpenBook.withText(progress, "100%").getText().toString());
        assertTrue(OpenBook.withText(progress, "100%").isShown());
    }
}
