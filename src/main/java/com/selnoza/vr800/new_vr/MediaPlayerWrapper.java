package com.selnoza.vr800.new_vr;

import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds one IMediaPlayer for the VR player screen. play() prepares asynchronously and starts the
 * player once it is prepared, then tells the listener given to setPreparedListener.
 */
public class MediaPlayerWrapper {

    private IMediaPlayer mPlayer;
    private IMediaPlayer.OnPreparedListener mPreparedListener;

    /**
     * Releases any old player and makes a fresh one.
     */
    public synchronized void init() {
        onDestroy();
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
                if (null != mPreparedListener) {
                    mPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public void openRemoteFile(String url) {
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            MyLog.e(StaticConstantClass.TAG, "openRemoteFile failed: " + url + " " + e);
        }
    }

    public void play() {
        mPlayer.prepareAsync();
    }

    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Pauses a playing player, so a later start() resumes where it stopped.
     */
    public void onStop() {
        if (null != mPlayer && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Releases the player; safe when there is none. Synchronized because the video screen also
     * calls it from its timer thread.
     */
    public synchronized void onDestroy() {
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
