/*
 * Drives VideoPlayerActivity under Robolectric against a ShadowMediaPlayer that treats the test
 * server's video URL as a 20 s clip taking 2 s to prepare. registerVideo sets this up before each
 * test and captures the newest player's shadow through a create listener. open() launches the
 * activity for that URL and keeps its controller so close() can tear it down. Because the
 * activity's timers run on real threads, play and idle advance real time and the paused main
 * looper together.
 */
package com.selnoza.vr800.new_vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs the Surface-recording shadow in place of ShadowMediaPlayer for every MediaPlayer made
 * in these tests.
 */
@Config(shadows = VideoPlayerActivityTest.SurfaceRecordingPlayer.class)
public class VideoPlayerActivityTest extends AppTestBase {

    /** The device's player, also noting the Surface the app gives it. */
    @Implements(MediaPlayer.class)
    public static class SurfaceRecordingPlayer extends ShadowMediaPlayer {
        /**
         * Static because the activity, not the test, creates the player; registerVideo clears it
         * so a Surface left by an earlier test cannot satisfy the check in
         * playsWithProgressAndSeekAndClosesAtTheEnd.
         */
        static Surface surface;

        /**
         * MediaPlayer.setSurface hands its Surface to this private native method, so overriding it
         * sees what the activity supplied; the base shadow's version is not called.
         */
        @Implementation
        protected void _setVideoSurface(Surface s) {
            surface = s;
        }
    }

    private String videoUrl;
    private ShadowMediaPlayer player;
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void registerVideo() {
        videoUrl = server.baseUrl() + "files/video.mp4";
        // 20000 ms long with a 2000 ms preparation delay: idle(15) stays under the delay, and the
        // time label ends in 00:00:20.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(20000, 2000));
        // Fires for each MediaPlayer created, so player always holds the shadow of the newest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        SurfaceRecordingPlayer.surface = null;
    }

    /** Destroys the screen so its timers stop. */
    @After
    public void close() {
        // Only tests that called open() have a controller; the others build their own activities.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private VideoPlayerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .setData(Uri.parse(videoUrl)).putExtra("title", "海底鲸鲨同游");
        // setup() runs create, start and resume and makes the window visible, so the loading
        // dialog and the Surface already exist when open() returns.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets the player's clock run in 100 ms steps (its timers are real threads) until cond holds. */
    private static void play(Callable<Boolean> cond) throws Exception {
        // At most 600 steps, which is 60 s of looper time and at least 30 s of real time, before
        // the assertion below reports the condition as never met.
        for (int i = 0; i < 600 && !cond.call(); i++) {
            idle(1);
        }
        assertTrue(cond.call());
    }

    /** Lets the player's clock run for the given number of 100 ms steps. */
    private static void idle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // The real sleep lets the timer threads run and post their work; idleFor then moves
            // the paused main looper's clock 100 ms and runs whatever is due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void startVideoByIdOpensThePlayerOrToastsOnFailure() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MD360PlayerActivity.startVideoById(host, 101, "海底珊瑚礁 VR");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Id 101 resolves to the same URL that registerVideo gave media info for.
        assertEquals(Uri.parse(videoUrl), started.getData());
        assertEquals("海底珊瑚礁 VR", started.getStringExtra("title"));

        MD360PlayerActivity.startVideoById(host, 9999, "unknown");
        waitFor(() -> "视频地址获取失败".equals(ShadowToast.getTextOfLatestToast()));
        // The Intent for id 101 was taken off the queue above, so null means id 9999 started
        // nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void playsWithProgressAndSeekAndClosesAtTheEnd() throws Exception {
        final VideoPlayerActivity activity = open();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertNotNull(SurfaceRecordingPlayer.surface);

        // Preparing takes 2 s; until then the video does not play and the dialog stays up.
        idle(15);
        assertTrue(loading.isShowing());
        assertFalse(player.isReallyPlaying());
        play(() -> !loading.isShowing());
        assertTrue(player.isReallyPlaying());
        // Paused by something covering it, then resumed: playback goes on.
        controller.pause().resume();
        assertTrue(player.isReallyPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        final SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        final TextView time = activity.findViewById(R.id.time_text);
        play(() -> player.getCurrentPositionRaw() >= 5000);
        // Each drawn frame moves the clock a little further, so the bar is checked within that second.
        waitFor(() -> "00:00:05/00:00:20".equals(time.getText().toString()));
        // The bar runs to 1000: 5000 of 20000 ms is 250, and 5999 ms is 299.
        assertTrue(seekBar.getProgress() >= 250 && seekBar.getProgress() < 300);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // 750 of 1000 is 15 s of the 20 s video, which the time label must then show.
        seekBar.setProgress(750);
        drag.onStopTrackingTouch(seekBar);
        waitFor(() -> "00:00:15/00:00:20".equals(time.getText().toString()));
        assertTrue(seekBar.getProgress() >= 750 && seekBar.getProgress() < 800);

        // Playback runs on to the 20 s end, after which the activity finishes itself.
        play(activity::isFinishing);
    }

    @Test
    public void coveredOrLeftWhileLoadingItKeepsOneWaitForPlaybackAndPlays() throws Exception {
        VideoPlayerActivity activity = open();
        // Private field read by reflection; each Timer kept here is checked below to have been
        // cancelled.
        Timer first = ReflectionHelpers.getField(activity, "timer02");
        controller.pause().resume(); // covered by a dialog
        Timer second = ReflectionHelpers.getField(activity, "timer02");
        controller.pause().stop().restart().start().resume(); // left and come back
        final Dialog loading = ShadowDialog.getLatestDialog();
        play(() -> !loading.isShowing());
        assertTrue(player.isReallyPlaying());
        // Timer.schedule throws IllegalStateException once a timer is cancelled, so a successful
        // schedule means an older timer still runs beside the current one.
        for (Timer old : new Timer[]{first, second}) {
            try {
                old.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0);
                fail("an earlier wait for playback is still running");
            } catch (IllegalStateException cancelled) {
                // expected
            }
        }
    }

    @Test
    public void backIsIgnoredInTheFirstSecondAndClosesAfter() throws Exception {
        VideoPlayerActivity activity = open();
        // The first second is real time from onCreate, and opening the screen here can itself take
        // about that long, so the press is timed as if the screen had just opened.
        Field enterTimes = VideoPlayerActivity.class.getDeclaredField("enterTimes");
        enterTimes.setAccessible(true);
        // A static field, hence the null target; it is set to now so the presses below fall inside
        // the first second.
        enterTimes.setLong(null, System.currentTimeMillis());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the key was consumed while ignored, rather than passed on to finish the
        // activity.
        assertTrue(activity.dispatchKeyEvent(back));
        activity.findViewById(R.id.video_back_lay).performClick();
        assertFalse(activity.isFinishing());

        // 25 steps sleep at least 1.25 s of real time, past the one-second window measured from
        // enterTimes.
        idle(25);
        assertTrue(activity.dispatchKeyEvent(back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatTimePadsHoursMinutesSecondsAndDropsDays() {
        assertEquals("00:00:00", VideoPlayerActivity.formatTime(0L));
        // Milliseconds are truncated, so 5999 shows as 5 s.
        assertEquals("00:00:05", VideoPlayerActivity.formatTime(5999L));
        assertEquals("00:01:00", VideoPlayerActivity.formatTime(60000L));
        // 3725000 ms is 3725 s: 1 h, 2 min, 5 s.
        assertEquals("01:02:05", VideoPlayerActivity.formatTime(3725000L));
        assertEquals("12:34:56", VideoPlayerActivity.formatTime(45296000L));
        // 25 h shows as 01:00:00, because whole days are dropped from the hours.
        assertEquals("01:00:00", VideoPlayerActivity.formatTime(25 * 3600000L));
    }
}
