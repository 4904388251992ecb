// Stand-in for the MD360Player4Android panorama renderer (com.asha.vrlib). Written from this app's
// calls only; a plain stand-in that draws nothing: build() finds the two GLSurfaceViews, reports an
// unsupported motion mode when the device has no gyroscope, hands a Surface to the video callback
// (posted to the main looper) and loads the sphere mesh with MDObject3DLoader.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDObject3DLoader;
import com.asha.vrlib.objects.MDSphere3D48;

public class MDVRLibrary {

    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stored but never read, so every display mode looks the same in this stub, whereas the
     * library uses it to choose how the panorama is drawn.
     */
    private final int mDisplayMode;
    private final int mInteractiveMode;
    private final GLSurfaceView mGLSurfaceView1;
    private final GLSurfaceView mGLSurfaceView2;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * The loaded sphere is only stored and never read here, while the library renders the video
     * onto that mesh.
     */
    private volatile MDAbsObject3D mObject3D;
    private boolean mResumed;
    private boolean mDestroyed;

    private MDVRLibrary(Builder builder, int glSurfaceViewId1, int glSurfaceViewId2) {
        final Activity activity = builder.activity;
        final IOnSurfaceReadyCallback surfaceReadyCallback = builder.surfaceReadyCallback;
        mDisplayMode = builder.displayMode;
        mInteractiveMode = builder.interactiveMode;
        mGLSurfaceView1 = (GLSurfaceView) activity.findViewById(glSurfaceViewId1);
        mGLSurfaceView2 = (GLSurfaceView) activity.findViewById(glSurfaceViewId2);

        boolean motion = mInteractiveMode == INTERACTIVE_MODE_MOTION || mInteractiveMode == INTERACTIVE_MODE_MOTION_WITH_TOUCH;
        if (motion && !hasGyroscope(activity) && builder.notSupportCallback != null) {
            builder.notSupportCallback.onNotSupport(mInteractiveMode);
        }

        // Posted: callers set up their player after this returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || surfaceReadyCallback == null) {
                    return;
                }
                mSurfaceTexture = new SurfaceTexture(0);
                mSurface = new Surface(mSurfaceTexture);
                surfaceReadyCallback.onSurfaceReady(mSurface);
            }
        });

        MDObject3DLoader.loadObj(activity, new MDSphere3D48(), new MDObject3DLoader.LoadComplete() {
            @Override
            public void onComplete(MDAbsObject3D object3D) {
                mObject3D = object3D;
            }
        });
    }

    private static boolean hasGyroscope(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    // GLSurfaceView.onResume/onPause need a renderer, which this stand-in does not set, so only
    // the state is kept.
    public void onResume(Context context) {
        mResumed = true;
    }

    public void onPause(Context context) {
        mResumed = false;
    }

    /**
     * Drops a pending surface hand-over and releases the Surface and its SurfaceTexture.
     */
    public void onDestroy() {
        mDestroyed = true;
        mResumed = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private INotSupportCallback notSupportCallback;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder video(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            this.notSupportCallback = callback;
            return this;
        }

        public MDVRLibrary build(int glSurfaceViewId1, int glSurfaceViewId2) {
            return new MDVRLibrary(this, glSurfaceViewId1, glSurfaceViewId2);
        }
    }
}
