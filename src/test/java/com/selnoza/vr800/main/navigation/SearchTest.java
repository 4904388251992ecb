/*
 * Drives the search tab of MainActivity under Robolectric, with each test starting from
 * openSearch, which launches the app, taps the search tab and waits until the eight hot keywords
 * are laid out as tags. The tests cover how the tags flow into rows, typed searches, tapped tags
 * with paging by pull, and a load-more pull that fails. Progress is read through the static
 * MainActivity.stateBack, which the tests wait on: 2 when results show, 3 when nothing matched,
 * and 0 back on the keyword home. The helpers type a word and fire the search action, find the
 * search fragment's view, and assert which of three panes is visible.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.bean.ClassifyVideoBean;
import com.selnoza.vr800.view.FlowLayout;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SearchTest extends AppTestBase {

    /**
     * Expected tags in the order the flow layout shows them; the array length is also the child
     * count openSearch waits for.
     */
    private static final String[] HOT = {"海底", "太空", "VR", "恐龙", "travel", "演唱会", "极光", "Racing"};

    /**
     * Returns the activity with the search tab selected; idling the main looper runs the tab
     * switch before the flow layout is looked up.
     */
    private static MainActivity openSearch() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        activity.findViewById(R.id.id_tab_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final FlowLayout flow = activity.findViewById(R.id.id_flowlayout);
        // Waits for the last tag to have a width as well as for all eight children, so the layout
        // pass has placed every tag before any position is read.
        waitFor(() -> flow.getChildCount() == HOT.length && flow.getChildAt(HOT.length - 1).getWidth() > 0);
        return activity;
    }

    /**
     * Checks the flow rule tag by tag: a tag either continues its row right after the previous
     * tag's margin, or, when it would pass the right padding, starts a new row at the left
     * padding, one margin gap below the previous tag.
     */
    @Test
    public void hotKeywordsShowAsTagsFlowingIntoRows() throws Exception {
        MainActivity activity = openSearch();
        FlowLayout flow = activity.findViewById(R.id.id_flowlayout);
        // Counted so the last assertion proves the eight tags do not fit on one line.
        int rows = 1;
        for (int i = 0; i < HOT.length; i++) {
            TextView tag = (TextView) flow.getChildAt(i);
            assertEquals(HOT[i], tag.getText().toString());
            MarginLayoutParams lp = (MarginLayoutParams) tag.getLayoutParams();
            // The first tag has no predecessor and must sit at the left padding plus its own left
            // margin.
            if (i == 0) {
                assertEquals(flow.getPaddingLeft() + lp.leftMargin, tag.getLeft());
                continue;
            }
            View prev = flow.getChildAt(i - 1);
            // The current tag's right margin stands in for the previous tag's, so all tags are
            // expected to share the same margins.
            int prevEnd = prev.getRight() + lp.rightMargin;
            // Same top means same row, and the tag then starts exactly one right-plus-left margin
            // gap after the previous one.
            if (tag.getTop() == prev.getTop()) {
                assertEquals(prevEnd + lp.leftMargin, tag.getLeft());
            } else {
                rows++;
                // A wrap is only allowed when the tag would overflow: the previous end plus this
                // tag's left margin, width and right margin must exceed the flow width minus its
                // right padding.
                assertTrue(prevEnd + lp.leftMargin + tag.getWidth() + lp.rightMargin > flow.getWidth() - flow.getPaddingRight());
                assertEquals(flow.getPaddingLeft() + lp.leftMargin, tag.getLeft());
                // The new row's top is the previous tag's bottom plus one bottom and one top
                // margin.
                assertEquals(prev.getBottom() + lp.bottomMargin + lp.topMargin, tag.getTop());
            }
            // On any row, no tag may end past the right padding.
            assertTrue(tag.getRight() + lp.rightMargin <= flow.getWidth() - flow.getPaddingRight());
        }
        assertTrue("tags wrap onto a second row", rows >= 2);
    }

    /**
     * A match shows the grid and hides the tab bar, a miss shows only the nothing-found image, a
     * later match switches back, and cancel returns to the keyword home with the field empty and
     * stateBack at 0.
     */
    @Test
    public void typedSearchShowsMatchesOrNothingFoundAndCancelGoesHome() throws Exception {
        MainActivity activity = openSearch();
        View page = page(activity);
        EditText field = page.findViewById(R.id.ios_style_edit_text);
        final GridView grid = page.findViewById(R.id.gridView);
        field.performClick();
        // Results arrive asynchronously, so the test waits on stateBack rather than asserting
        // right after the search action.
        type(field, "海底");
        waitFor(() -> MainActivity.stateBack == 2);
        // The first keyword yields six results, and each one's title must contain that keyword.
        assertEquals(6, grid.getCount());
        for (int i = 0; i < 6; i++) {
            assertTrue(((ClassifyVideoBean) grid.getAdapter().getItem(i)).getTitle().contains("海底"));
        }
        assertVisibility(page, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertEquals(View.GONE, activity.bottomLinearLay.getVisibility());

        // Racing is one of the hot keywords but has no match, so stateBack becomes 3 and only the
        // nothing-found image is visible.
        type(field, "Racing");
        waitFor(() -> MainActivity.stateBack == 3);
        assertVisibility(page, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        type(field, "太空");
        waitFor(() -> MainActivity.stateBack == 2);
        assertVisibility(page, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

        // Cancel takes effect at once: no wait comes before the checks on the home pane, the
        // cleared field, the hidden cancel control, the tab bar and stateBack.
        page.findViewById(R.id.id_cancel_text).performClick();
        assertVisibility(page, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.id_cancel_text).getVisibility());
        assertEquals(View.VISIBLE, activity.bottomLinearLay.getVisibility());
        assertEquals(0, MainActivity.stateBack);
    }

    /**
     * A tapped tag fills the field and shows the cancel control before results load; later pull
     * ups and pull downs change only the content of the one grid adapter.
     */
    @Test
    public void tappedTagSearchesItsWordAndPullsPageTheResults() throws Exception {
        MainActivity activity = openSearch();
        View page = page(activity);
        FlowLayout flow = page.findViewById(R.id.id_flowlayout);
        final GridView grid = page.findViewById(R.id.gridView);
        View pull = page.findViewById(R.id.pull_refresh_view);
        // Child 0 is the first hot keyword's tag.
        flow.getChildAt(0).performClick();
        assertEquals("海底", ((EditText) page.findViewById(R.id.ios_style_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_cancel_text).getVisibility());
        waitFor(() -> MainActivity.stateBack == 2 && grid.getCount() == 6);
        assertVisibility(page, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        // Kept so every step can assert that the grid's adapter object is never replaced.
        ListAdapter results = grid.getAdapter();
        // Pull up: page 1 (the last 2 of 8) is appended; pull down: page 0 again; pull up: page 1 again.
        for (final int want : new int[]{8, 6, 8}) {
            // A pull up counts as load-more with the last item selected, a pull down needs
            // position 0; idling lets the selection settle before the drag.
            grid.setSelection(want == 6 ? 0 : grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // A positive distance pulls down to refresh, a negative one pulls up to load more.
            drag(pull, want == 6 ? 400 : -400);
            waitFor(() -> grid.getCount() == want);
            assertSame(results, grid.getAdapter());
            // A set of ids proves nothing was appended twice: its size must equal the item count,
            // for example 8 distinct ids once page 1 joins page 0's 6.
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < want; i++) {
                ClassifyVideoBean video = (ClassifyVideoBean) results.getItem(i);
                assertTrue(video.getTitle().contains("海底"));
                ids.add(video.getId());
            }
            assertEquals(want, ids.size());
        }

        // Back to the keywords, the same tag again: paging starts over at page 1.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After this re-search a single pull up must again bring the count from 6 to 8, which
        // holds only if the next page requested is page 1 again.
        flow.getChildAt(0).performClick();
        waitFor(() -> MainActivity.stateBack == 2 && grid.getCount() == 6);
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, -400);
        waitFor(() -> grid.getCount() == 8);

        // A pull up that fails ends instead of loading on.
        ServerSocket silent = pointAtSilentServer();
        // The footer is the refresh view's last child, a TextView.
        TextView footer = (TextView) ((ViewGroup) pull).getChildAt(((ViewGroup) pull).getChildCount() - 1);
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, -400);
        assertEquals("正在加载...", footer.getText().toString());
        silent.close();
        waitFor(() -> "上拉加载更多".equals(footer.getText().toString()));
    }

    /**
     * Sets the word and then fires the search editor action, the path the keyboard's search key
     * takes.
     */
    private static void type(EditText field, String word) {
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Visibility of the result grid, the hot-keyword home and the nothing-found image. */
    private static void assertVisibility(View page, int results, int home, int nothing) {
        assertEquals(results, page.findViewById(R.id.pull_refresh_view).getVisibility());
        assertEquals(home, page.findViewById(R.id.id_search_home).getVisibility());
        assertEquals(nothing, page.findViewById(R.id.id_search_nothing).getVisibility());
    }

    /**
     * The search screen is found by fragment type among the activity's fragments; the test fails
     * if none is attached.
     */
    private static View page(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no search screen");
    }
}
