/*
 * Starts MainActivity through the package's launcher intent and checks the main screen. The tests
 * cover the selection tab filled from the server, four tabs that each show their screen and
 * highlight their own icon and label, and a recreated activity that keeps exactly one of each tab
 * fragment with the channel pages still holding their videos. They also cover the back key, whose
 * effect depends on MainActivity.stateBack.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.util.banner.SimpleImageBanner;
import com.selnoza.vr800.util.myclass.MyClassifyFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * One down event is reused throughout; onKeyDown is called directly, so no up event is needed.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    static MainActivity launch() {
        return start().get();
    }

    /** Starts the app as the launcher does. */
    static ActivityController<MainActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selnoza.vr800");
        // setup moves the activity through create, start and resume, so its views are attached
        // before any test touches them.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void startShowsSelectionTabFilledFromTheApi() throws Exception {
        final MainActivity activity = launch();
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(content instanceof NewSelectionFragment);
        final ListView list = activity.findViewById(R.id.listview);
        // The list and banner fill in from server answers, so both are polled rather than read at
        // once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        final SimpleImageBanner banner = activity.findViewById(R.id.sib_anim);
        waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // Index 1 is the first channel row.
        View firstRow = list.getChildAt(1);
        assertEquals("风景", ((TextView) firstRow.findViewById(R.id.text_title)).getText().toString());
        assertEquals(6, ((android.widget.GridView) firstRow.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(MainActivity.isNeedWifi);
        assertHighlighted(activity, "selection");
    }

    @Test
    public void eachTabShowsItsScreenAndHighlightsItsIcon() {
        MainActivity activity = launch();
        // Selection comes last, so the starting tab is also checked after switching back to it
        // from another tab.
        String[] tabs = {"classify", "search", "setting", "selection"};
        Class<?>[] screens = {ClassifyFragment.class, SearchFragment.class, SettingFragment.class,
                NewSelectionFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(id(activity, "id_tab_" + tabs[i])).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Several fragments can be attached at once; only the visible one in id_content
                // counts as shown.
                if (f.isVisible() && f.getId() == R.id.id_content) {
                    shown = f;
                }
            }
            assertEquals(screens[i], shown.getClass());
            assertHighlighted(activity, tabs[i]);
        }
    }

    @Test
    public void recreatedAppKeepsOneOfEachTabAndTheChannelPagesKeepTheirVideos() throws Exception {
        ActivityController<MainActivity> controller = start();
        controller.get().findViewById(R.id.id_tab_classify).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> controller.get().<ViewPager>findViewById(R.id.classify_tab_vp).getAdapter() != null);

        // Recreation goes through saved state, so fragments the manager restores exist alongside
        // any the new activity adds, and the counts below must still be one of each.
        controller.recreate();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.id_tab_classify).performClick();
        ViewPager pager = activity.findViewById(R.id.classify_tab_vp);
        // There is no idle after this click; the waiting loop runs the looper, which also lets the
        // click take effect.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        Map<Class<?>, Integer> shown = new HashMap<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Counts instances per class across every fragment the manager holds.
            shown.merge(f.getClass(), 1, Integer::sum);
            if (f instanceof MyClassifyFragment) {
                // The pager shows the pages the system brought back, with their channel's videos.
                assertEquals(6, f.getView().<GridView>findViewById(R.id.gridView).getCount());
            }
        }
        assertEquals(1, (int) shown.get(NewSelectionFragment.class));
        assertEquals(1, (int) shown.get(ClassifyFragment.class));
        // Two channel pages are expected: the current page and its neighbour, which the pager
        // keeps alive.
        assertEquals(2, (int) shown.get(MyClassifyFragment.class));
    }

    @Test
    public void backKeyUndoesTheCurrentStateOrAsksBeforeExiting() {
        MainActivity activity = launch();
        // With stateBack at 0, back does not leave the app: it shows the exit hint toast and
        // reports the key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        activity.bottomLinearLay.setVisibility(View.GONE);
        // State 1 stands for a hidden bottom bar; back must bring the bar back and reset the state
        // to 0.
        MainActivity.stateBack = 1;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(View.VISIBLE, activity.bottomLinearLay.getVisibility());
        assertEquals(0, MainActivity.stateBack);

        activity.findViewById(R.id.id_tab_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int state : new int[]{2, 3}) {
            // SearchFragment's views are static fields. Each state is set up to look like an
            // active search, and back must restore the search home.
            SearchFragment.editText.setText("海底");
            SearchFragment.hotSearchHomeRelay.setVisibility(View.INVISIBLE);
            SearchFragment.cancelText.setVisibility(View.VISIBLE);
            activity.bottomLinearLay.setVisibility(View.GONE);
            MainActivity.stateBack = state;
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            assertEquals(View.VISIBLE, SearchFragment.hotSearchHomeRelay.getVisibility());
            assertEquals(View.GONE, SearchFragment.cancelText.getVisibility());
            assertEquals("", SearchFragment.editText.getText().toString());
            assertEquals(View.VISIBLE, activity.bottomLinearLay.getVisibility());
            assertEquals(0, MainActivity.stateBack);
        }

        // An unknown state is still consumed and reset to 0, and the activity is not finished.
        MainActivity.stateBack = 99;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(0, MainActivity.stateBack);
        assertFalse(activity.isFinishing());
    }

    private static int id(MainActivity activity, String name) {
        // Ids are looked up by name, so one helper covers all four tabs.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void assertHighlighted(MainActivity activity, String selected) {
        for (String tab : new String[]{"selection", "classify", "search", "setting"}) {
            boolean on = tab.equals(selected);
            ImageView img = activity.findViewById(id(activity, "id_tab_" + tab + "_img"));
            TextView text = activity.findViewById(id(activity, "id_tab_" + tab + "_text"));
            // The selected tab should show its _ed icon and the others their _nor icon, compared
            // by the resource id the drawable was created from.
            int icon = activity.getResources().getIdentifier(tab + (on ? "_ed" : "_nor"), "mipmap", activity.getPackageName());
            assertEquals(tab, icon, shadowOf(img.getDrawable()).getCreatedFromResId());
            // The selected label should be jimo_blue_text and the others white; the tab name is
            // the assertion message, so a failure names the tab.
            int color = activity.getResources().getColor(on ? R.color.jimo_blue_text : R.color.white);
            assertEquals(tab, color, text.getCurrentTextColor());
        }
    }
}
