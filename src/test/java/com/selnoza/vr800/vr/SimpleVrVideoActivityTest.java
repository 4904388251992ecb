package com.selnoza.vr800.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.file_util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The older VR player: fetch the play URL, download it into the cache, play it, seek. */
public class SimpleVrVideoActivityTest extends AppTestBase {

    private static final File SERVED = new File("stubs/server/files/video.mp4");
    private File cached;
    private File plain;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final CountDownLatch sendRest = new CountDownLatch(1);
    private HttpServer halfServer;
    private byte[] video;
    private volatile boolean sent;
    private Locale locale;

    @Before
    public void startWithAnEmptyCache() {
        locale = Locale.getDefault();
        String dir = FileUtil.getCachePath();
        plain = new File(dir, "video.mp4");
        plain.delete();
        cached = new File(dir + "/video.mp4.nohttp");
        cached.delete();
        // The VR view is handed the cached file: a 10 s video to the media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    private static ActivityController<SimpleVrVideoActivity> play(int videoId) {
        return Robolectric.buildActivity(SimpleVrVideoActivity.class, new Intent().putExtra("url", videoId))
                .setup();
    }

    @Test
    public void downloadsTheVideoIntoTheCachePlaysItAndBackCloses() throws Exception {
        // On a device whose numbers use a decimal comma, as in German.
        Locale.setDefault(Locale.GERMANY);
        SimpleVrVideoActivity activity = play(101).get();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        TextView status = activity.findViewById(R.id.status_text);
        waitFor(() -> bar.getSecondaryProgress() == 1000 && status.length() > 0);
        assertTrue(status.getText().toString().matches("Playing: \\d+,\\d\\d / 10\\.0 seconds\\."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        // The app renames the finished download back to the .nohttp name it plays from.
        waitFor(() -> !plain.exists());
        assertEquals(SERVED.length(), cached.length());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        sendRest.countDown();
        if (halfServer != null) {
            halfServer.stop(0);
        }
    }

    @Test
    public void dragSeeksWithinTheDownloadAndPastItWaitsUntilTheDownloadCatchesUp() throws Exception {
        SimpleVrVideoActivity activity = playHalfDownloaded().get();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        TextView status = activity.findViewById(R.id.status_text);
        assertEquals(video.length / 2, cached.length()); // still downloading under its .nohttp name

        touchBarAt(bar, 0.3f); // 3 s of 10, within the 4.9 s downloaded: seeks at once
        assertShows(status, "Playing: ", bar.getProgress() / 100f);

        touchBarAt(bar, 0.8f); // 8 s: past the download, so playback pauses where it is
        assertTrue(status.getText().toString().startsWith("Paused: 3."));
        touchBarAt(bar, 0.9f); // past it again: still paused, now waiting for 9 s
        float target = bar.getProgress() / 100f;
        assertTrue(status.getText().toString().startsWith("Paused: 3."));

        sendRest.countDown();
        waitFor(() -> bar.getSecondaryProgress() == 1000);
        assertShows(status, "Playing: ", target);
    }

    @Test
    public void inTheBackgroundTheVideoWaitsAndPlaysOnWhenTheUserIsBack() throws Exception {
        ActivityController<SimpleVrVideoActivity> controller = playHalfDownloaded();
        SeekBar bar = controller.get().findViewById(R.id.seek_bar);
        TextView status = controller.get().findViewById(R.id.status_text);
        ShadowMediaPlayer vr = players.stream().filter(ShadowMediaPlayer::isReallyPlaying).findFirst().get();
        controller.pause();
        float pausedAt = vr.getCurrentPositionRaw() / 1000f;

        sendRest.countDown();
        waitFor(() -> bar.getSecondaryProgress() == 1000);
        assertFalse(vr.isReallyPlaying());
        controller.resume();
        // Playing on from where it stopped, and drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(status, "Playing: ", pausedAt + 1);
    }

    @Test
    public void leavingWhileDownloadingStopsTheDownload() throws Exception {
        playHalfDownloaded().pause().stop().destroy();
        sendRest.countDown();
        waitFor(() -> sent);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video.length / 2, cached.length());
        assertFalse(plain.exists());
    }

    /**
     * Plays from a server that sends the first half of the video, then the rest on sendRest, and
     * waits until that half is downloaded and playing.
     */
    private ActivityController<SimpleVrVideoActivity> playHalfDownloaded() throws Exception {
        video = Files.readAllBytes(SERVED.toPath());
        halfServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + halfServer.getAddress().getPort() + "/";
        halfServer.createContext("/", ex -> {
            boolean isVideo = ex.getRequestURI().getPath().endsWith("video.mp4");
            byte[] body = isVideo ? video : ("{\"data\":{\"playUrl\":\"" + base + "v/video.mp4\"}}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            int half = isVideo ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            try {
                if (isVideo) {
                    sendRest.await();
                }
            } catch (InterruptedException e) {
                return;
            }
            out.write(body, half, body.length - half);
            out.close();
            sent = isVideo;
        });
        halfServer.start();
        StaticConstantClass.URL = base;
        ActivityController<SimpleVrVideoActivity> controller = play(101);
        SeekBar bar = controller.get().findViewById(R.id.seek_bar);
        TextView status = controller.get().findViewById(R.id.status_text);
        waitFor(() -> bar.getSecondaryProgress() == 490 && status.length() > 0);
        return controller;
    }

    /** After the next frames, the status reads state and a time from seconds to 0.3 s past it. */
    private static void assertShows(TextView status, String state, float seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String text = status.getText().toString();
        assertTrue(text, text.startsWith(state) && text.endsWith(" / 10.0 seconds."));
        float shown = Float.parseFloat(text.substring(state.length(), text.indexOf(' ', state.length())));
        assertTrue(text, shown >= seconds - 0.01f && shown <= seconds + 0.3f);
    }

    /** Touches the bar at the given fraction of its track and lets go, as a finger does. */
    private static void touchBarAt(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
