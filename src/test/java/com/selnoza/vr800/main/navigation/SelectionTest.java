/*
 * Tests the selection tab: the three-page banner and its timer, the channel list with its pull to
 * refresh, the per-channel more screen with paging and failure handling, and the older
 * SelectionFragment hosted on its own. start launches the app and waits until both the list
 * adapter and the adapter of the banner's inner ViewPager exist, and it fills the activity, list
 * and pager fields that most tests use. Banner taps are read back as started intents through
 * started, and assertTopic checks the topic intent shared by two tests. One test saves
 * StaticConstantClass.URL, makes loads fail with pointAtSilentServer, and writes the saved URL
 * back.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.navigation.setting_package.WebViewActivity;
import com.selnoza.vr800.new_vr.VideoPlayerActivity;
import com.selnoza.vr800.util.PullToRefreshView;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.myclass.MySelectionMoreFragment;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SelectionTest extends AppTestBase {

    /**
     * Filled by start; JUnit makes a new instance for each test, so these fields only hold the
     * current test's views.
     */
    private MainActivity activity;
    private ListView list;
    private ViewPager pager;

    /**
     * Each idle of one SCROLL_PERIOD on the main looper's clock moves the banner one page, from 0
     * to 1 to 2 and back to 0, and each page's view is found by its position tag.
     */
    @Test
    public void bannerPagesAdvanceOnTheirTimer() throws Exception {
        start();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The first page's image must load before the timer steps are counted.
        final ImageView first = pager.findViewWithTag(0);
        waitFor(() -> first.getDrawable() != null);
        for (int next : new int[]{1, 2, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseBanner.SCROLL_PERIOD));
            assertEquals(next, pager.getCurrentItem());
            assertTrue(pager.findViewWithTag(next) instanceof ImageView);
        }
    }

    /**
     * A pull down stamps the header with the update time, replaces both adapters and leaves 4
     * rows; a pull up at the end of the list then loads nothing and keeps the adapter.
     */
    @Test
    public void pullDownReloadsBannerThenListPullUpDoesNothing() throws Exception {
        start();
        PullToRefreshView refresh = activity.findViewById(R.id.pull_refresh_view);
        ListAdapter oldRows = list.getAdapter();
        Object oldPages = pager.getAdapter();
        drag(refresh, 400);
        TextView updated = updatedText(refresh);
        waitFor(() -> updated.getText().toString().startsWith("更新于:"));
        // The stamp has a four-digit year and two digits for every other field, in the form
        // yyyy-MM-dd HH:mm:ss.
        assertTrue(updated.getText().toString().matches("更新于:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotSame(oldPages, pager.getAdapter());
        assertNotSame(oldRows, list.getAdapter());
        assertEquals(4, list.getAdapter().getCount());

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the last row is visible, so the pull up that follows happens at the list's end.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        ListAdapter rows = list.getAdapter();
        drag(refresh, -400);
        TextView footer = (TextView) refresh.getChildAt(refresh.getChildCount() - 1);
        // The idle footer text and the same adapter instance show that the pull up neither loaded
        // nor rebuilt the list.
        assertEquals("上拉加载更多", footer.getText().toString());
        assertSame(rows, list.getAdapter());
    }

    /**
     * Each banner page leads somewhere different: page 0 plays the test server's video, page 1
     * opens topic 108, and page 2 opens the web page with its URL in the weburl extra.
     */
    @Test
    public void bannerTapsPlayOpenTheTopicOrTheWebPage() throws Exception {
        start();
        tapBanner(pager, 0);
        Intent play = started(activity);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/video.mp4", play.getDataString());
        tapBanner(pager, 1);
        assertTopic(started(activity));
        tapBanner(pager, 2);
        Intent web = started(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/web.html", web.getStringExtra("weburl"));
    }

    /**
     * The second row's more control replaces the content with the more screen, hides the tab bar
     * and sets stateBack to 1; the screen then shows that channel's title and six items.
     */
    @Test
    public void moreShowsChannelPagesRefreshesLoadsMoreAndGoesBack() throws Exception {
        start();
        list.getChildAt(1).findViewById(R.id.more_relativelay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment more = activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(more instanceof MySelectionMoreFragment);
        assertEquals(View.GONE, activity.bottomLinearLay.getVisibility());
        assertEquals(1, MainActivity.stateBack);
        GridView grid = more.getView().findViewById(R.id.gridView);
        TextView title = more.getView().findViewById(R.id.id_title);
        waitFor(() -> grid.getAdapter() != null && "风景".equals(title.getText().toString()));
        assertEquals(6, grid.getAdapter().getCount());

        PullToRefreshView refresh = more.getView().findViewById(R.id.pull_refresh_view);
        drag(refresh, 400);
        waitFor(() -> updatedText(refresh).getText().toString().startsWith("更新于:"));
        // A refresh keeps only the first page, so the count stays at 6 instead of growing.
        assertEquals(6, grid.getAdapter().getCount());
        // Two pull ups: the first adds a full page of 6 to make 12, the second adds only 2 to make
        // 14, so the last page is short.
        for (int expected : new int[]{12, 14}) {
            grid.setSelection(grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            drag(refresh, -400);
            waitFor(() -> grid.getAdapter().getCount() == expected);
        }

        // Back brings back NewSelectionFragment, shows the tab bar and resets stateBack to 0.
        more.getView().findViewById(R.id.id_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof NewSelectionFragment);
        assertEquals(View.VISIBLE, activity.bottomLinearLay.getVisibility());
        assertEquals(0, MainActivity.stateBack);
    }

    /**
     * The more screen opens while loads fail, so its first pull up ends on the idle footer; after
     * the URL is restored a pull down loads the channel, and the screen keeps that channel through
     * activity recreation.
     */
    @Test
    public void moreEndsFailedPullsLoadsOnAPullAfterAFailedStartAndComesBackAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = MainActivityTest.start();
        activity = controller.get();
        list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Saved so it can be written back after the failing pull and before the pull down that
        // must succeed.
        String api = StaticConstantClass.URL;
        ServerSocket silent = pointAtSilentServer();
        list.getChildAt(1).findViewById(R.id.more_relativelay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View more = activity.getSupportFragmentManager().findFragmentById(R.id.id_content).getView();
        PullToRefreshView refresh = more.findViewById(R.id.pull_refresh_view);
        TextView footer = (TextView) refresh.getChildAt(refresh.getChildCount() - 1);
        drag(refresh, -400);
        assertEquals("正在加载...", footer.getText().toString());
        silent.close();
        waitFor(() -> "上拉加载更多".equals(footer.getText().toString()));

        StaticConstantClass.URL = api;
        drag(refresh, 400);
        assertMoreShowsItsChannel(more);

        // recreate tears the activity down and builds a new one; the restored fragment, found in
        // the new activity, must still be the more screen and reload the same channel.
        controller.recreate();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(restored instanceof MySelectionMoreFragment);
        assertMoreShowsItsChannel(restored.getView());
    }

    /**
     * Waits for the channel's title and its first page of 6 items.
     */
    private static void assertMoreShowsItsChannel(View more) throws Exception {
        TextView title = more.findViewById(R.id.id_title);
        GridView grid = more.findViewById(R.id.gridView);
        waitFor(() -> "风景".equals(title.getText().toString()) && grid.getCount() == 6);
    }

    /**
     * Hosts SelectionFragment alone in a bare FragmentActivity: it must show three banner pages
     * and three rows, the first titled after its channel, and a banner tap must toast the page's
     * type before opening topic 108.
     */
    @Test
    public void olderSelectionFragmentShowsBannerAndListAndRoutesTaps() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SelectionFragment()).commitNow();
        ListView rows = host.findViewById(R.id.listview);
        // The banner widget wraps a ViewPager as its first child, and the pages are reached
        // through it, as in start.
        ViewPager banner = (ViewPager) ((ViewGroup) host.findViewById(R.id.sib_anim)).getChildAt(0);
        waitFor(() -> rows.getAdapter() != null && banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, rows.getAdapter().getCount());
        // Idling lays out the rows before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("风景", ((TextView) rows.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        tapBanner(banner, 1);
        assertEquals("type:2", ShadowToast.getTextOfLatestToast());
        assertTopic(started(host));
    }

    /** Launches the app and waits until the banner and the channel rows are shown. */
    private void start() throws Exception {
        activity = MainActivityTest.launch();
        list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && activity.findViewById(R.id.sib_anim) != null
                && ((ViewPager) ((ViewGroup) activity.findViewById(R.id.sib_anim)).getChildAt(0)).getAdapter() != null);
        // Looked up only after the wait, since the banner view may not exist until its data
        // arrives.
        pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.sib_anim)).getChildAt(0);
    }

    /**
     * Moves to the page without animation and idles, so the page's view, tagged with its position,
     * exists before it is clicked.
     */
    private static void tapBanner(ViewPager banner, int position) {
        banner.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        banner.findViewWithTag(position).performClick();
    }

    /**
     * Waits for a start and then takes it off the queue, so the next call sees the following
     * start.
     */
    private static Intent started(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Topic screens get targetId 108; the default 0 is returned when the extra is missing, which
     * fails the check.
     */
    private static void assertTopic(Intent topic) {
        assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(108, topic.getIntExtra("targetId", 0));
    }

    /** The last-updated line of the header the PullToRefreshView builds. */
    private static TextView updatedText(PullToRefreshView refresh) {
        return (TextView) ((ViewGroup) refresh.getChildAt(0)).getChildAt(1);
    }
}
