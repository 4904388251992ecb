/*
 * Drives MainActivity's classify tab against the server set up in AppTestBase. The first test
 * checks that three channels become three tabs and three pages, each with its own grid, and that
 * pulls on one grid load more or refresh while keeping the same adapter. The other two tests put a
 * relay between the app and the server. One holds one channel's list to show the pager gets no
 * adapter until every channel has answered. The other fails a channel to show its page stays
 * blank, and that a pull whose request fails returns to its idle label.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.JimoClassifyFragmentAdapter;
import com.selnoza.vr800.main.bean.ClassifyVideoBean;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.myclass.MyBlankFragment;
import com.selnoza.vr800.util.myclass.MyClassifyFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ClassifyTest extends AppTestBase {

    /**
     * Tab titles and first video titles, in page order, as the server returns them.
     */
    private static final String[] TITLES = {"风景", "探索", "娱乐"};
    private static final String[] FIRST_VIDEOS = {"海底珊瑚礁 VR", "太空站一日", "演唱会前排视角"};

    @Test
    public void eachChannelIsATabWithItsOwnGridThatRefreshesAndPages() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.id_tab_classify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = activity.findViewById(R.id.classify_tab_vp);
        TabLayout tabs = activity.findViewById(R.id.id_tab_layout);
        waitFor(() -> pager.getAdapter() != null);
        PagerAdapter adapter = pager.getAdapter();
        assertTrue(adapter instanceof JimoClassifyFragmentAdapter);
        assertEquals(3, adapter.getCount());
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], tabs.getTabAt(i).getText().toString());
            assertEquals(TITLES[i], adapter.getPageTitle(i).toString());
            assertTrue(((JimoClassifyFragmentAdapter) adapter).getItem(i) instanceof MyClassifyFragment);
        }
        // The tabs are visited out of order, so each grid is checked after a real tab switch
        // rather than only on the pager's first page.
        for (int i : new int[]{2, 0, 1}) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            GridView grid = grid(adapter, pager, i);
            assertEquals(6, grid.getAdapter().getCount());
            assertEquals(FIRST_VIDEOS[i], ((TextView) grid.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
            // The server's ids tie videos to pages: page i's sixth video is (i+1)*100+6, for
            // example 206 on page 1.
            assertEquals((i + 1) * 100 + 6, id(grid, 5));
        }

        // In the 探索 page: pull up twice (pages 1 and 2), pull down (page 0 again), pull up (page 1).
        final GridView grid = grid(adapter, pager, 1);
        View pull = (View) grid.getParent();
        ListAdapter gridAdapter = grid.getAdapter();
        // Expected grid size after each pull: 12, then 14 (the next page adds only two), then 6
        // after a pull-down refresh, then 12 again after a pull-up.
        int[] counts = {12, 14, 6, 12};
        for (int step = 0; step < counts.length; step++) {
            final int want = counts[step];
            // Scrolled to the end of the list for a pull-up, to its start for a pull-down.
            grid.setSelection(want == 6 ? 0 : grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            drag(pull, want == 6 ? 400 : -400);
            waitFor(() -> grid.getCount() == want);
            // Loading more and refreshing reuse one adapter. Ids running from 201 up to 200+want
            // show that no item was lost or repeated.
            assertSame(gridAdapter, grid.getAdapter());
            assertEquals(201, id(grid, 0));
            assertEquals(200 + want, id(grid, want - 1));
        }
    }

    @Test
    public void pagerWaitsUntilEveryChannelHasAnswered() throws Exception {
        // Channel 1's list is held until released.
        final CountDownLatch release = new CountDownLatch(1);
        // The held channel fills page 0, as the asserts below show.
        HttpServer relay = relay("vr/video/list?channelId=1", release, false);
        try {
            MainActivity activity = MainActivityTest.launch();
            activity.findViewById(R.id.id_tab_classify).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ClassifyFragment classify = (ClassifyFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.id_content);
            // The ClassifyFragment's own page list, read by reflection; it fills in as each
            // channel answers.
            final List<Fragment> fragments = ReflectionHelpers.getField(classify, "fragments");
            ViewPager pager = activity.findViewById(R.id.classify_tab_vp);
            TabLayout tabs = activity.findViewById(R.id.id_tab_layout);
            waitFor(() -> fragments.size() == 3 && fragments.get(1) instanceof MyClassifyFragment
                    && fragments.get(2) instanceof MyClassifyFragment);
            assertTrue(fragments.get(0) instanceof MyBlankFragment);
            // The tabs already carry all three titles while the pager still has no adapter.
            assertNull(pager.getAdapter());
            assertEquals(3, tabs.getTabCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(TITLES[i], tabs.getTabAt(i).getText().toString());
            }
            Fragment second = fragments.get(1);

            release.countDown();
            waitFor(() -> pager.getAdapter() != null);
            PagerAdapter adapter = pager.getAdapter();
            assertEquals(3, adapter.getCount());
            assertTrue(((JimoClassifyFragmentAdapter) adapter).getItem(0) instanceof MyClassifyFragment);
            // The page built before the release is the one the adapter uses; it is not rebuilt.
            assertSame(second, ((JimoClassifyFragmentAdapter) adapter).getItem(1));
            assertEquals(101, id(grid(adapter, pager, 0), 0));
        } finally {
            // Counting down again in finally keeps a failed assert from leaving the relay thread
            // blocked until its 20-second wait ends.
            release.countDown();
            relay.stop(0);
        }
    }

    @Test
    public void aChannelThatFailsLeavesItsPageBlankAndAFailedPullEnds() throws Exception {
        // With a latch of zero, the failing channel gets its 500 answer at once.
        HttpServer relay = relay("vr/video/list?channelId=3", new CountDownLatch(0), true);
        try {
            MainActivity activity = MainActivityTest.launch();
            activity.findViewById(R.id.id_tab_classify).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final ViewPager pager = activity.findViewById(R.id.classify_tab_vp);
            waitFor(() -> pager.getAdapter() != null);
            JimoClassifyFragmentAdapter adapter = (JimoClassifyFragmentAdapter) pager.getAdapter();
            assertEquals(3, adapter.getCount());
            // The failed channel's page still exists as a blank fragment, so the pages stay
            // aligned with the tabs.
            assertTrue(adapter.getItem(2) instanceof MyBlankFragment);
            GridView grid = grid(adapter, pager, 0);
            assertEquals(101, id(grid, 0));

            // From here on, requests go to a socket that accepts connections but never answers, so
            // the refresh stays in progress.
            ServerSocket silent = pointAtSilentServer();
            ViewGroup pull = (ViewGroup) grid.getParent();
            // The pull header's first child holds the state label.
            TextView state = (TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(0);
            drag(pull, 400);
            assertEquals("正在刷新...", state.getText().toString());
            // Closing the socket makes the waiting request fail. The label returning to 下拉刷新 shows
            // the failed pull ended rather than staying at 正在刷新....
            silent.close();
            waitFor(() -> "下拉刷新".equals(state.getText().toString()));
        } finally {
            relay.stop(0);
        }
    }

    /**
     * A relay in front of the API stand-in, which the app is pointed at. The request for target
     * waits until release, then gets the stand-in's answer, or a server error when fail is set.
     */
    private static HttpServer relay(final String target, final CountDownLatch release, final boolean fail)
            throws Exception {
        final String base = server.baseUrl();
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            try {
                // Matched by suffix against the path plus query, so only that channel's list
                // request is held or failed.
                if (path.endsWith(target)) {
                    // The result of await is ignored: after 20 seconds the request goes ahead
                    // anyway.
                    release.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (fail && path.endsWith(target)) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // Forwards the same path and query to the server, with substring(1) dropping the
            // request path's leading slash.
            HttpURLConnection conn = (HttpURLConnection) new URL(base + path.substring(1)).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
            }
            // The body is buffered first so its length is known when the headers go out; the
            // server's status code is passed on unchanged.
            ex.sendResponseHeaders(conn.getResponseCode(), body.size());
            try (OutputStream out = ex.getResponseBody()) {
                body.writeTo(out);
            }
        });
        relay.start();
        // Every app request now goes through the relay until the next test's setup resets the URL.
        StaticConstantClass.URL = "http://127.0.0.1:" + relay.getAddress().getPort() + "/";
        return relay;
    }

    private static GridView grid(PagerAdapter adapter, ViewPager pager, int page) {
        // Requires the page's view to exist, which means the pager must already have created that
        // page.
        return ((JimoClassifyFragmentAdapter) adapter).getItem(page).getView().findViewById(R.id.gridView);
    }

    private static int id(GridView grid, int position) {
        return ((ClassifyVideoBean) grid.getAdapter().getItem(position)).getId();
    }
}
