package com.selnoza.vr800;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.vr800.main.navigation.MainActivity;
import com.selnoza.vr800.util.StaticConstantClass;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import server.ApiServer;

/**
 * Starts the API stand-in once, points the app at it and resets the app's shared state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static ApiServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        StaticConstantClass.URL = server.baseUrl();
        MainActivity.stateBack = 0;
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Points the app at a port that takes connections and never answers; closing it fails the
     * requests waiting there.
     */
    protected static ServerSocket pointAtSilentServer() throws IOException {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        StaticConstantClass.URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        return silent;
    }

    /** Drags a finger vertically over the view by dy pixels, as a user pulls it. */
    protected static void drag(View view, float dy) {
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 16, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
