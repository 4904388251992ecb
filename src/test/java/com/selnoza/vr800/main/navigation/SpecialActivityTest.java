/*
 * Tests the topic screen for topic 108, which openTopic108 starts with that targetId before
 * waiting until the list shows more than its header. The tests check the header and the list, the
 * network and Wi-Fi checks that come before the header plays, and a list tap that plays a video.
 * assertPlays waits for a started player intent and checks its URL, its title and that the static
 * MainActivity.stateBack is 99. network builds a connected NetworkInfo of a given type for the
 * shadowed ConnectivityManager.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.new_vr.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SpecialActivityTest extends AppTestBase {

    private static SpecialActivity openTopic108() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class).putExtra("targetId", 108);
        final SpecialActivity activity = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
        // More than two children means the header and at least two video rows are laid out, and
        // the tests read children 1 and 2.
        waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 2);
        return activity;
    }

    /** The player was opened with the video's play URL and the given title, after stateBack became 99. */
    private void assertPlays(final SpecialActivity activity, String title) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Checked before the intent is taken, since stateBack must already be 99 once the player
        // has been started.
        assertEquals(99, MainActivity.stateBack);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse(server.baseUrl() + "files/video.mp4"), started.getData());
        assertEquals(title, started.getStringExtra("title"));
    }

    private static NetworkInfo network(int type) {
        // Connected and available, of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void showsTheTopicAndItsVideosAndTheTitleBarClosesIt() throws Exception {
        SpecialActivity activity = openTopic108();
        final ImageView header = activity.findViewById(R.id.id_imageview);
        waitFor(() -> header.getDrawable() != null);
        assertEquals("海底世界专题", ((TextView) activity.findViewById(R.id.id_title)).getText().toString());
        assertEquals("Whale sharks, coral reefs and wrecks: the sea in VR.",
                ((TextView) activity.findViewById(R.id.id_text)).getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // Header views are left out so only the 8 videos are counted.
        assertEquals(8, list.getCount() - list.getHeaderViewsCount());
        // Child 0 is the header, so child 1 is the first video row.
        assertEquals("海底鲸鲨同游", ((TextView) list.getChildAt(1).findViewById(R.id.item_title)).getText().toString());

        activity.findViewById(R.id.special_title_lay).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * No network shows a toast and plays nothing; on mobile data with wifi_video set to yes, a
     * dialog asks first and only its positive button plays; on Wi-Fi the video plays with no
     * dialog.
     */
    @Test
    public void headerTapChecksNetworkAndWifiBeforePlaying() throws Exception {
        SpecialActivity activity = openTopic108();
        View header = activity.findViewById(R.id.id_imageview);
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(null);
        header.performClick();
        assertEquals("网络不可用，请检查！", ShadowToast.getTextOfLatestToast());

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // With the setting on and a mobile network, the tap must ask before playing.
        activity.getSharedPreferences("vr800_config", Context.MODE_PRIVATE).edit().putString("wifi_video", "yes").commit();
        header.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Cancel starts nothing and leaves stateBack at 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, MainActivity.stateBack);

        header.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPlays(activity, "海底世界专题");

        // Reset so the Wi-Fi case must set 99 by itself.
        MainActivity.stateBack = 0;
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        header.performClick();
        assertPlays(activity, "海底世界专题");
    }

    @Test
    public void tappingAVideoOfTheListPlaysIt() throws Exception {
        // Cleared before the screen opens, so the list tap plays directly.
        MainActivity.isNeedWifi = false;
        SpecialActivity activity = openTopic108();
        View item = ((ListView) activity.findViewById(R.id.listview)).getChildAt(2);
        String title = ((TextView) item.findViewById(R.id.item_title)).getText().toString();
        assertEquals("海底珊瑚礁 VR", title);
        item.performClick();
        assertPlays(activity, title);
    }
}
