/*
 * Plays a remote video through a VR renderer, with a seek bar and an elapsed/total time text kept
 * in step with playback. onCreate opens the URI from getUri on the shared static player wrapper
 * and shows a loading dialog, and createVRLibrary hands the render surface to that player.
 * onResume starts a 100 ms polling timer that waits for playback to begin, then switches to a
 * second 100 ms timer that pushes progress and time text and finishes the activity at the end.
 * onStop and onDestroy cancel the timers and release the player, while the static player and timer
 * fields are shared by every instance of this activity.
 */
package com.selnoza.vr800.new_vr;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.selnoza.vr800.R;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerActivity extends MD360PlayerActivity {


    /**
     * Static, so one wrapper is shared across instances of this activity; onDestroy releases it
     * and the next onCreate calls init on the same object again.
     */
    public static MediaPlayerWrapper mMediaPlayerWrapper = new MediaPlayerWrapper();
    /**
     * Drives the progress task every 100 ms. A cancelled java.util.Timer cannot schedule again, so
     * onStop and onDestroy null it and onResume creates a fresh one when it is null.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * Polls for the start of playback; each wait gets a new Timer, since a cancelled one cannot be
     * reused.
     */
    private Timer timer02;
    private TimerTask timerTask02;
    /**
     * Set in onCreate and compared with exitTimes so that back requests in the first second are
     * ignored.
     */
    private static long enterTimes = 0;
    private static long exitTimes = 0;

    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterTimes = System.currentTimeMillis();
        mMediaPlayerWrapper.init();

        // The loading dialog is not dismissed here; the polling task in onResume closes it once
        // isPlaying turns true, or onDestroy closes it.
        mMediaPlayerWrapper.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                cancelBusy();

            }


        });

        Uri uri = getUri();
        // With no URI nothing is opened or played and no loading dialog appears.
        if (null != uri) {

            MyLog.e(StaticConstantClass.TAG, "play url:" + uri.toString());
            mMediaPlayerWrapper.openRemoteFile(uri.toString());
            mMediaPlayerWrapper.play();

            // At the natural end of the stream the progress timer is cancelled and the activity
            // closes; mTimer is created in onResume, which runs before playback can complete.
            mMediaPlayerWrapper.getPlayer().setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(IMediaPlayer mp) {
                    MyLog.e(StaticConstantClass.TAG, "mMediaPlayerWrapper.getPlayer() onCompletion");
                    mTimer.cancel();
                    finish();
                }
            });
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

        }

        super.videoViewBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitTimes = System.currentTimeMillis();
                // ignore back presses within the first second after entering
                if (exitTimes - enterTimes > 1000) {
                    finish();

                }
            }
        });



    }


    @Override
    protected MDVRLibrary createVRLibrary() {

        // Touch drives the view, and the surface callback passes each render surface to the shared
        // player so its frames reach the two VR surface views.
        return MDVRLibrary.with(this)
                .displayMode(3)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_TOUCH)

                .video(new MDVRLibrary.IOnSurfaceReadyCallback() {

                    @Override
                    public void onSurfaceReady(Surface surface) {
                        mMediaPlayerWrapper.getPlayer().setSurface(surface);
                    }
                }).ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Mode 1 gets a fixed message; any other unsupported mode shows its
                        // number.
                        String tip = mode == 1 ? "您的手机未检测到陀螺仪!" : "onNotSupport:" + String.valueOf(mode);
                        Toast.makeText(VideoPlayerActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .build(R.id.surface_view1, R.id.surface_view2);


    }


    @Override

    protected void onDestroy() {
        super.onDestroy();

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onDestroy");

        // Timers are nulled so a later onResume, in this or a new instance, builds new ones
        // instead of scheduling on a cancelled Timer.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != timer02) {
            timer02.cancel();
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Releases the shared static player; a new instance must call init again, as onCreate
        // does.
        mMediaPlayerWrapper.onDestroy();

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onPause");
        // Pausing here and starting again in onResume ties playback to the activity being in the
        // foreground.
        if (null != mMediaPlayerWrapper.getPlayer()) {
            mMediaPlayerWrapper.getPlayer().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onResume");
        if (null != mMediaPlayerWrapper.getPlayer()) {
            mMediaPlayerWrapper.getPlayer().start();
            // mTimer survives a pause without a stop, because only onStop and onDestroy null it.
            if (null != mTimer) {

                MyLog.e(StaticConstantClass.TAG, "mTimer!=null");
            } else {
                MyLog.e(StaticConstantClass.TAG, "mTimer==null");
                mTimer = new Timer();
            }

            // A progress task left from before a pause keeps running, so no new wait starts; after
            // onStop it is null and the whole wait-then-update sequence begins again.
            if (null != mTimerTask) {
                MyLog.e(StaticConstantClass.TAG, "mTimerTask!=null");

            } else {
                MyLog.e(StaticConstantClass.TAG, "isActivityDestroy false");
                // A wait left from before a pause stops here, so only one runs.
                if (null != timer02) {
                    timer02.cancel();
                }
                timer02 = new Timer();
                // poll until playback has started, then switch to the progress updater
                timerTask02 = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread every 100 ms; until isPlaying turns true it
                        // only logs and tries again on the next tick.
                        if (mMediaPlayerWrapper.getPlayer().isPlaying()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            MyLog.e(StaticConstantClass.TAG, "准备跳出循环");
                            // The polling timer stops itself before the progress task is
                            // scheduled, so on this path the two never run together.
                            timer02.cancel();
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {

                                    // Progress is kept in tenths of a percent, from 0 to 1000,
                                    // matching seekBar.setMax(1000). For example, position 45,000
                                    // ms of 120,000 ms gives 37.5, which becomes 375. Locale.US
                                    // makes the decimal separator '.' so Float.parseFloat can read
                                    // it back. A stream without a duration stays at 0.
                                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                                    numberFormat.setMaximumFractionDigits(1);
                                    long duration = mMediaPlayerWrapper.getPlayer().getDuration();
                                    String result = numberFormat.format(duration == 0 ? 0 : (float) mMediaPlayerWrapper.getPlayer().getCurrentPosition() /
                                            duration * 100);
                                    Float myFloat = Float.parseFloat(result);
                                    int myProgress = (int) (myFloat * 10);
                                    seekBar.setProgress(myProgress);
                                    // Builds text such as 00:00:45/00:02:00 and hands it to
                                    // getTimehandler under the key playtime.
                                    String totalPlaytime = formatTime(mMediaPlayerWrapper.getPlayer().getDuration());
                                    String nowPlayTime = formatTime(mMediaPlayerWrapper.getPlayer().getCurrentPosition());
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playtime", nowPlayTime + "/" + totalPlaytime);
                                    message.setData(bundle);
                                    message.what = 3;
                                    getTimehandler.sendMessage(message);

                                    // 1000 is the seek bar maximum; reaching it stops and releases
                                    // the player and closes the activity, alongside the
                                    // onCompletion path.
                                    if (myProgress >= 1000) {
                                        mTimer.cancel();
                                        mMediaPlayerWrapper.onStop();
                                        mMediaPlayerWrapper.onDestroy();
                                        MyLog.e(StaticConstantClass.TAG, "cut!");

                                        finish();
                                    }

                                }
                            };
                            mTimer.schedule(mTimerTask, 0, 100);


                            // The listener and the 0 to 1000 range are set only after playback has
                            // begun.
                            seekBar.setOnSeekBarChangeListener(new SeekBarListener());
                            seekBar.setMax(1000);

                            mMediaPlayerWrapper.getPlayer().setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                                    // Buffering arrives as a percent, and times 10 puts it on the
                                    // same 0 to 1000 scale, so 40 becomes 400.
                                    seekBar.setSecondaryProgress(i * 10);
                                }
                            });
                        } else {
                            MyLog.e(StaticConstantClass.TAG, "继续等待加载视频");

                        }

                    }
                };
                timer02.schedule(timerTask02, 0, 100);

            }


        }

    }


    @Override
    protected void onStop() {
        super.onStop();

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onStop");
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // onResume starts a new wait for playback.
        if (null != timer02) {
            timer02.cancel();
        }

        // Playback halts on stop; the progress timer is already cancelled, so nothing reads the
        // player until onResume.
        if (null != mMediaPlayerWrapper.getPlayer()) {
            mMediaPlayerWrapper.onStop();
        }

        MyLog.e(StaticConstantClass.TAG, "VideoPlayerActivity onStop");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: within the first second after onCreate it does nothing,
        // and after that it finishes the activity, the same rule as the back button view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTimes = System.currentTimeMillis();
            if (exitTimes - enterTimes > 1000) {
                finish();

            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds by repeated subtraction,
     * then writes only hours, minutes and seconds as two-digit fields. For 3,725,000 ms: 1 hour, 2
     * minutes and 5 seconds, giving 01:02:05. A zero field writes 00.
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (hour > 0 && hour < 10) {
            sb.append("0" + hour + ":");
        } else if (hour >= 10) {
            sb.append(hour + ":");
        } else {
            sb.append("00:");
        }
        if (minute > 0 && minute < 10) {
            sb.append("0" + minute + ":");
        } else if (minute >= 10) {
            sb.append(minute + ":");
        } else {
            sb.append("00:");
        }
        if (second > 0 && second < 10) {
            sb.append("0" + second);
        } else if (second >= 10) {
            sb.append(second);
        } else {
            sb.append("00");
        }

        return sb.toString();
    }

    /**
     * Pauses while the thumb is dragged and seeks when it is released; onProgressChanged is empty,
     * so the timer's setProgress calls cause no seeking.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            MyLog.e(StaticConstantClass.TAG, "开始滑动" + seekBar.getProgress());
            mMediaPlayerWrapper.getPlayer().pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MyLog.e(StaticConstantClass.TAG, "停止滑动" + seekBar.getProgress());
            mMediaPlayerWrapper.getPlayer().start();

            int seekbarProgress = seekBar.getProgress();
            // Maps the 0 to 1000 range back to milliseconds: progress 250 of a 200,000 ms video
            // gives 0.25, so it seeks to 50,000 ms.
            float myFloat = (float) seekbarProgress / 1000;
            int needProgress = (int) (mMediaPlayerWrapper.getPlayer().getDuration() * myFloat);
            mMediaPlayerWrapper.getPlayer().seekTo(needProgress);

        }
    }
}
