// Stand-in for the Google VR SDK's VrVideoView (com.google.vrtoolkit.cardboard.widgets.video, the
// VR video widget). Written from this app's calls only; a plain stand-in that renders nothing: it
// plays the video through android.media.MediaPlayer on the main looper and reports load success
// or error, a new frame about every 100 ms while playing, and completion to VrVideoEventListener.
package com.google.vrtoolkit.cardboard.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VrVideoEventListener mListener = new VrVideoEventListener();
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mRendering = true;
    private boolean mInfoButtonEnabled = true;
    private boolean mFullscreenButtonEnabled = true;

    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            if (mRendering && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mListener.onNewFrame();
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public VrVideoView(Context context) {
        super(context);
        init();
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick();
            }
        });
    }

    public void setEventListener(VrVideoEventListener listener) {
        mListener = listener == null ? new VrVideoEventListener() : listener;
    }

    public void setInfoButtonEnabled(boolean enabled) {
        mInfoButtonEnabled = enabled;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        mFullscreenButtonEnabled = enabled;
    }

    /**
     * Opens uri (a content/http URI, or a file path or file:// URI) on the main looper, whatever
     * thread calls this. Once prepared the video plays and onLoadSuccess is reported; failures
     * are reported through onLoadError.
     */
    public void loadVideo(final Uri uri) throws IOException {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                open(uri);
            }
        });
    }

    private void open(Uri uri) {
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                mListener.onLoadSuccess();
                startFrames();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mFrameTick);
                mListener.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mFrameTick);
                mListener.onLoadError("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                mMediaPlayer.setDataSource(uri.getPath());
            } else {
                mMediaPlayer.setDataSource(getContext(), uri);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            mListener.onLoadError(String.valueOf(e.getMessage()));
        }
    }

    private void startFrames() {
        mHandler.removeCallbacks(mFrameTick);
        mHandler.post(mFrameTick);
    }

    public void playVideo() {
        if (mPrepared) {
            mMediaPlayer.start();
            startFrames();
        }
    }

    public void pauseVideo() {
        if (mPrepared) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mFrameTick);
        }
    }

    public void seekTo(long positionMs) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) positionMs);
        }
    }

    /** Playback position in ms; 0 before the video is prepared. */
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** Duration in ms; 0 before the video is prepared. */
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    /** Frames are reported again (while the video plays). */
    public void resumeRendering() {
        mRendering = true;
        startFrames();
    }

    /** Stops frame reports and pauses the video until playVideo(). */
    public void pauseRendering() {
        mRendering = false;
        pauseVideo();
        mHandler.removeCallbacks(mFrameTick);
    }

    /** Releases the player; nothing is reported afterwards. */
    public void shutdown() {
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mFrameTick);
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
