package com.selnoza.vr800.vr;

import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The older VR player: fetch the play URL, download it into the cache, play it, seek. */
public class SimpleVrVideoActivityTest extends AppTestBase {

    private static final File SERVED = new File("stubs/server/files/video.mp4");
    private File cached;
    private File plain;

    @Before
    public void startWithAnEmptyCache() {
        String dir = FileUtil.getCachePath();
        plain = new File(dir, "video.mp4");
        plain.delete();
        cached = new File(dir + "/video.mp4.nohttp");
        cached.delete();
        // The VR view is handed the cached file: a 10 s video to the media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private static SimpleVrVideoActivity play(int videoId) {
        return Robolectric.buildActivity(SimpleVrVideoActivity.class, new Intent().putExtra("url", videoId))
                .setup().get();
    }

    @Test
    public void downloadsTheVideoIntoTheCachePlaysItAndBackCloses() throws Exception {
        SimpleVrVideoActivity activity = play(101);
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        TextView status = activity.findViewById(R.id.status_text);
        waitFor(() -> bar.getSecondaryProgress() == 1000 && status.length() > 0);
        assertTrue(status.getText().toString().matches("Playing: \\d+\\.\\d\\d / 10\\.0 seconds\\."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        // The app renames the finished download back to the .nohttp name it plays from.
        waitFor(() -> !plain.exists());
        assertEquals(SERVED.length(), cached.length());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dragSeeksWithinTheDownloadAndPastItWaitsUntilTheDownloadCatchesUp() throws Exception {
        // A server that sends the first half of the video, then the rest when the test says so.
        byte[] video = Files.readAllBytes(SERVED.toPath());
        CountDownLatch sendRest = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> {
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
        });
        server.start();
        StaticConstantClass.URL = base;
        try {
            SimpleVrVideoActivity activity = play(101);
            SeekBar bar = activity.findViewById(R.id.seek_bar);
            TextView status = activity.findViewById(R.id.status_text);
            waitFor(() -> bar.getSecondaryProgress() == 490 && status.length() > 0);
            assertEquals(video.length / 2, cached.length()); // still downloading under its .nohttp name

            touchBarAt(bar, 0.3f); // 3 s of 10, within the 4.9 s downloaded: seeks at once
            assertShows(status, "Playing: ", bar.getProgress() / 100f);

            touchBarAt(bar, 0.8f); // 8 s: past the download, so playback pauses where it is
            float target = bar.getProgress() / 100f;
            assertTrue(status.getText().toString().startsWith("Paused: 3."));

            sendRest.countDown();
            waitFor(() -> bar.getSecondaryProgress() == 1000);
            assertShows(status, "Playing: ", target);
        } finally {
            sendRest.countDown();
            server.stop(0);
        }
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
