/*
 * Plays a VR video fetched from a server. An integer id from the launching intent is exchanged
 * over HTTP for a play URL, the file is downloaded into the cache directory, and a VrVideoView
 * plays it while the download percentage drives the seek bar's secondary progress. Once the
 * download passes 5 percent, a plain VideoView starts on the URL as a probe; depending on whether
 * its error listener fired, the activity either shows an alert dialog or starts a VideoLoaderTask
 * that loads the intent's data URI or the cached file into the VR view. Shared flags (isPaused,
 * isInBackground, isDownloadFinish, isVideoCanPlay, isNetVideoError) link the download callbacks,
 * the seek bar listener and the lifecycle methods, so a drag past the downloaded part pauses
 * playback until enough data arrives. Seek bar values use a 0..1000 scale, while download progress
 * is a 0..100 percentage. A separate group of handler-posted runnables hides and shows the action
 * bar and system bars.
 */
package com.selnoza.vr800.vr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.vrtoolkit.cardboard.widgets.video.VrVideoEventListener;
import com.google.vrtoolkit.cardboard.widgets.video.VrVideoView;
import com.selnoza.vr800.R;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.FileUtil;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cached-file load goes through the handler field, which is bound to the thread that
 * constructs the activity, while a URI load runs inside VideoLoaderTask's background thread.
 */
public class SimpleVrVideoActivity extends Activity {
    /**
     * Request tag passed with the play-URL lookup; objectListener.onSucceed switches on it to
     * choose the response handling.
     */
    private static final int NOHTTP_GET_VIDEO_URL = 0;
    /**
     * Set true only by onLoadSuccess; set back to false by onLoadError and by a load that throws
     * in the handler or in VideoLoaderTask.
     */
    private boolean loadVideoSuccessful = false;

    /**
     * Reports the latest VR load outcome; false until the VR view reports a successful load.
     */
    public boolean isLoadVideoSuccessful() {
        return loadVideoSuccessful;
    }


    private TextView statusText;
    private SeekBar seekBar;
    private VrVideoView videoWidgetView;
    /**
     * togglePause flips this flag, and onPause and onRestoreInstanceState set it directly;
     * onProgress reads it to choose between the first-play probe and the wait-for-buffer branch.
     */
    private boolean isPaused = false;
    /**
     * True between onPause and onResume; while it is set, the waiting branch in onProgress does
     * not resume playback.
     */
    private boolean isInBackground = false;
    /**
     * Records whether playback was running when onPause ran, so onResume resumes only in that
     * case.
     */
    private boolean isPlayingBeforePause = false;

    /**
     * Data URI from an ACTION_VIEW intent, or null, in which case VideoLoaderTask falls back to
     * the cached download.
     */
    private Uri fileUri;
    /**
     * handleIntent cancels the task held here before it stores and starts a new one.
     */
    private VideoLoaderTask backgroundVideoLoaderTask;
    /**
     * Plain VideoView that streams the play URL as a probe before the VR view is made visible in
     * its place.
     */
    private VideoView videoView;
    /**
     * Seek target in milliseconds, computed in onStopTrackingTouch and applied either there or
     * later by onProgress once the download catches up.
     */
    private int needVideoProgressInt;
    private ImageButton imageButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent status and navigation bars let the layout draw beneath the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.vr_player_layout);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        statusText = (TextView) findViewById(R.id.status_text);

        videoWidgetView = (VrVideoView) findViewById(R.id.video_view);
        // Load results, frame ticks and completion from the VR view arrive in
        // ActivityEventListener, which drives the seek bar and the status text.
        videoWidgetView.setEventListener(new ActivityEventListener());
        videoWidgetView.setInfoButtonEnabled(false);
        videoWidgetView.setFullscreenButtonEnabled(false);

        imageButton = (ImageButton) findViewById(R.id.imagebutton);
        videoView = (VideoView) findViewById(R.id.id_videoview);

        // Starts as visible so the first toggle() hides the system UI; onPostCreate also schedules
        // a hide after 100 ms.
        mVisible = true;

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(SimpleVrVideoActivity.this, "ss", Toast.LENGTH_SHORT).show();
                // Each tap switches between immersive mode and visible system bars.
                toggle();
            }
        });

        Intent intent = getIntent();

        // A missing extra reads as the default 0, so an absent or zero id starts no lookup and no
        // download from here.
        if (intent != null && intent.getIntExtra("url", 0) != 0) {
            videoId = intent.getIntExtra("url", 0);
            Request<JSONObject> jsonObjectRequest = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/video/play?id=" + videoId);
            // The response comes back to objectListener with what equal to NOHTTP_GET_VIDEO_URL.
            CallServer.getRequestInstance().add(this, NOHTTP_GET_VIDEO_URL, jsonObjectRequest, objectListener, true, true);
        }
        // The listener only records the streaming failure for onProgress. Returning true marks the
        // error as handled, so VideoView shows no error dialog of its own and no completion
        // callback follows.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MyLog.e(StaticConstantClass.TAG, "草泥马");
                isNetVideoError = true;
                return true;
            }
        });
    }

    /**
     * Reads data.playUrl from the lookup response, prepares the cache paths, then starts the
     * download whose progress callbacks drive playback from here on.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            switch (what) {
                case NOHTTP_GET_VIDEO_URL:
                    JSONObject object = response.get();
                    try {
                        // A response without a data object or a playUrl string throws
                        // JSONException, which is only printed, so no download starts.
                        JSONObject jsonObject = object.getJSONObject("data");
                        videoUrl = jsonObject.getString("playUrl");
                        videoWidgetView.resumeRendering();
                        // noHttpCache has to run before the request is built, because it fills
                        // filePath and fileName from videoUrl.
                        noHttpCache();
                        downloadRequest = NoHttp.createDownloadRequest(videoUrl, filePath, fileName, true, false);
                        // downloadListener never checks the tag 1, so it treats every callback as
                        // belonging to this video.
                        CallServer.getDownloadInstance().add(1, downloadRequest, downloadListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        // On a failed lookup videoUrl stays null and no download is created.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        }
    };
    /**
     * Kept so onDestroy can cancel the download; null until a lookup succeeds.
     */
    private DownloadRequest downloadRequest;
    /**
     * Progress arrives as a percentage, 0..100, and is multiplied by 10 wherever it is compared
     * with the 0..1000 seek bar.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            MyLog.e(StaticConstantClass.TAG, "onStart: what:" + what + ",isResume:" + isResume + ",rangSize:" + rangeSize + ",responseHeaders:" + responseHeaders.toString() + ",allCount:" + allCount);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // Read by onStopTrackingTouch to estimate how much of the video is buffered.
            downLoadProgressInt = progress;
            // Example: progress 37 shows as secondary progress 370 on the 0..1000 bar.
            seekBar.setSecondaryProgress(progress * 10);
            if (!isPaused) {
                MyLog.e(StaticConstantClass.TAG, "isPaused的状态为：false");
                // The first tick above 5 percent runs the streaming probe. isVideoCanPlay is
                // cleared at the end of this block, so later ticks skip it until the back key sets
                // it to true again.
                if (progress > 5) {
                    if (isVideoCanPlay) {
                        MyLog.e(StaticConstantClass.TAG, "可以播放了");
                        if (videoView.isPlaying()) {
                            MyLog.e(StaticConstantClass.TAG, "bo fang le！");
                        } else {
                            MyLog.e(StaticConstantClass.TAG, "mei bo fang le！");
                        }
                        videoView.setMediaController(new MediaController(SimpleVrVideoActivity.this));
                        Uri videoUri = Uri.parse(videoUrl);
                        videoView.setVideoURI(videoUri);
                        videoView.start();
                        if (videoView.isPlaying()) {
                            MyLog.e(StaticConstantClass.TAG, "bo fang le2！");
                        } else {
                            MyLog.e(StaticConstantClass.TAG, "mei bo fang le2！");
                        }
                        // Only the VideoView error listener set in onCreate sets this flag.
                        if (isNetVideoError) {
                            MyLog.e(StaticConstantClass.TAG, "视频不支持在线播放，提示用户是否愿意完全下载本地之后再播放");
                            // Both branches pause and hide the probe VideoView and make the VR
                            // view visible in its place.
                            videoView.pause();
                            videoView.setVisibility(View.GONE);
                            videoWidgetView.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(SimpleVrVideoActivity.this).setTitle("确认").setMessage("确认吗？").
                                    setPositiveButton("SHI", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            MyLog.e(StaticConstantClass.TAG, "que ren ！");
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            MyLog.e(StaticConstantClass.TAG, "qu xiao ！");
                                        }
                                    })
                                    .show();
                        } else {
                            MyLog.e(StaticConstantClass.TAG, "可以直接播放");
                            videoView.pause();
                            videoView.setVisibility(View.GONE);
                            videoWidgetView.setVisibility(View.VISIBLE);
                            // handleIntent starts a VideoLoaderTask; without ACTION_VIEW data, the
                            // task sends handler message 0, which loads the cached file at
                            // renameFilePath into the VR view.
                            handleIntent(getIntent());
                        }
                    }
                    isVideoCanPlay = false;
                }
            } else {
                MyLog.e(StaticConstantClass.TAG, "isPaused的状态为：true");
                // While paused, each download tick compares buffered progress on the 0..1000 scale
                // with the last dragged position. Once the download passes it, the player seeks to
                // the dragged time and togglePause() resumes playback. For example, a drag to 420
                // waits until progress reaches 43, since 430 > 420. In the background it waits for
                // onResume.
                if (!isInBackground && progress * 10 > currentDragSeekBarProgress) {
                    MyLog.e(StaticConstantClass.TAG, "达到了缓存需要,progress*10:" + progress * 10+",currentDragSeekBarProgress:"+currentDragSeekBarProgress);
                    // Seeks first, then calls togglePause, which plays because isPaused is true in
                    // this branch and flips it to false, so later ticks take the first branch
                    // again.
                    videoWidgetView.seekTo(needVideoProgressInt);
                    togglePause();
                }
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            // Lets onStopTrackingTouch seek to any position without checking how much is buffered;
            // nothing in this class sets it back to false.
            isDownloadFinish = true;
            // Renames the finished file from the plain name to the .nohttp name, the path the
            // handler passes to the VR view. noHttpCache reverses this rename before the next
            // download of the same URL.
            FileUtil.renameFile(fileName2, renameFilePath);
            MyLog.e(StaticConstantClass.TAG, "onFinish:");
            // On completion the secondary bar is set to its full 1000, whatever the last progress
            // tick was.
            seekBar.setSecondaryProgress(1000);
        }

        // Download errors and cancellation leave the seek, pause and flag state exactly as they
        // were.
        @Override
        public void onDownloadError(int what, Exception exception) {
        }

        @Override
        public void onCancel(int what) {
        }
    };
    /**
     * Read by onStopTrackingTouch to decide whether a drag can seek at once.
     */
    private boolean isDownloadFinish = false;
    /**
     * Cache paths from noHttpCache: filePath is the cache directory, fileName the last URL
     * segment, fileName2 the plain path of that file, and renameFilePath the same path with
     * .nohttp appended.
     */
    private String filePath;
    private String fileName;
    private String renameFilePath;
    private String fileName2;
    private String videoUrl;

    /**
     * Latest download percentage, 0..100; 0 before the first tick.
     */
    private int downLoadProgressInt;
    /**
     * One-shot gate for the streaming probe in onProgress; true at start and again after the back
     * key.
     */
    private boolean isVideoCanPlay = true;
    /**
     * Last value the user dragged to, 0..1000.
     */
    private int currentDragSeekBarProgress;
    private boolean isNetVideoError = false;
    /**
     * Server id from the launching intent's "url" extra; used only in the lookup query.
     */
    private int videoId;


    /**
     * Example: a URL ending in /a/clip.mp4 gives fileName clip.mp4, fileName2 cachePath/clip.mp4
     * and renameFilePath cachePath/clip.mp4.nohttp. Because split drops trailing empty strings, a
     * URL ending in a slash yields the segment before that slash.
     */
    private void noHttpCache() {
        String[] strings = videoUrl.split("/");
        fileName = strings[strings.length - 1];
        filePath = com.selnoza.vr800.util.file_util.FileUtil.getCachePath();
        renameFilePath = filePath + "/" + fileName + ".nohttp";
        MyLog.e(StaticConstantClass.TAG, "renameFilePath:" + renameFilePath);

        fileName2 = filePath + "/" + fileName;
        MyLog.e(StaticConstantClass.TAG, "fileName2:" + fileName2);

        // Moves a file that an earlier finished download left under the .nohttp name back to the
        // plain name that the download request writes to.
        FileUtil.renameFile(renameFilePath, fileName2);
    }

    /**
     * Because this handler is created together with the activity, message 0 loads the cached file
     * on that thread, even though VideoLoaderTask sends the message from its background thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // renameFilePath is the .nohttp name that onFinish gives the completed
                        // download.
                        videoWidgetView.loadVideo(Uri.parse(renameFilePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadVideoSuccessful = false;
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    /**
     * True while the system bars are shown; toggle() reads it, and hide() and show() update it.
     */
    private boolean mVisible;


    /**
     * Both steps of hide() and show() are posted to this handler, so removeCallbacks can cancel a
     * pending step before the opposite step is queued.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Second step of hide(). The flags are applied through the button, but system UI visibility
     * set on any attached view affects the whole window.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            // Note that some of these constants are new as of API 16 (Jelly Bean)
            // and API 19 (KitKat). It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.

            imageButton.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    /**
     * Second step of show(): shows the action bar 300 ms after the system bars return.
     * getActionBar can return null, for example in a window requested without a title.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    /**
     * One shared instance, so delayedHide can cancel it and post it again.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Delay in milliseconds between the first and second step of both hide() and show().
     */
    private static final int UI_ANIMATION_DELAY = 300;

    private static final boolean AUTO_HIDE = true;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Each touch restarts the 3000 ms auto-hide timer; returning false leaves the event to the
     * view's own handling.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        // Only a pending show step is cancelled before this post; if a hide step is already
        // queued, both run, and they apply the same flags.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);

    }

    /**
     * Clears the fullscreen and hide-navigation flags but keeps the layout flags, so content stays
     * laid out beneath the bars and does not shift when they reappear.
     */
    @SuppressLint("InlinedApi")
    private void show() {
        // Show the system bar
        imageButton.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mVisible = true;
        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * setIntent runs first so that later getIntent calls, such as the one in onProgress, return
     * the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        MyLog.e(StaticConstantClass.TAG, hashCode() + ".onNewIntent()");
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Picks the URI for a new VideoLoaderTask: the intent's data for ACTION_VIEW, otherwise null.
     * Null makes the task load the cached download, and an ACTION_VIEW intent with no data also
     * ends up with null.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            MyLog.e(StaticConstantClass.TAG, "ACTION_VIEW Intent recieved");

            fileUri = intent.getData();
            if (fileUri == null) {
                MyLog.e(StaticConstantClass.TAG, "No data uri specified. Use \"-d /path/filename\".");
            } else {
                MyLog.e(StaticConstantClass.TAG, "Using file " + fileUri.toString());
            }
        } else {
            MyLog.e(StaticConstantClass.TAG, "Intent is not ACTION_VIEW. Using the default video.");
            fileUri = null;
        }

        if (backgroundVideoLoaderTask != null) {
            // cancel(true) can interrupt a loader still inside doInBackground; a handler message
            // that the loader has already sent still gets handled.
            backgroundVideoLoaderTask.cancel(true);

        }
        backgroundVideoLoaderTask = new VideoLoaderTask();
        backgroundVideoLoaderTask.execute(fileUri);

    }

    /**
     * Saves the VR position, the duration and the pause flag under the STATE_ keys;
     * onRestoreInstanceState reads back the position and the pause flag.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Seeks to the saved position, rebuilds the 0..1000 seek bar value the same way onNewFrame
     * does, then pauses again if the saved state was paused.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        videoWidgetView.seekTo(progressTime);

        // The max is also set here so the computed value falls on the 0..1000 scale, even if
        // onLoadSuccess has not run yet.
        seekBar.setMax(1000);
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        // 设置精确到小数点后1位
        numberFormat.setMaximumFractionDigits(1);
        String result = numberFormat.format((float) videoWidgetView.getCurrentPosition() / (float) videoWidgetView.getDuration() * 100);
        Float myFloat = Float.parseFloat(result);
        int myProgress = (int) (myFloat * 10);
        seekBar.setProgress(myProgress);


        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoWidgetView.pauseVideo();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        videoWidgetView.pauseRendering();
        // While isPaused is true, download ticks take the waiting branch in onProgress, not the
        // first-play probe. Playback paused here goes on in onResume.
        isPlayingBeforePause = !isPaused;
        isInBackground = true;
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
        videoWidgetView.resumeRendering();
        // togglePause then plays and flips isPaused, which onPause set to true, back to false.
        if (isPlayingBeforePause) {
            isPlayingBeforePause = false;
            togglePause();
        }
    }

    @Override
    protected void onDestroy() {
        // downloadRequest is still null if the lookup never succeeded; otherwise the download is
        // cancelled before the VR view is shut down.
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
        videoWidgetView.shutdown();
        super.onDestroy();
    }

    /**
     * Plays when paused and pauses when playing, then flips isPaused and refreshes the status
     * line; the flip is what moves onProgress between its two branches.
     */
    private void togglePause() {
        if (isPaused) {
            videoWidgetView.playVideo();
        } else {
            videoWidgetView.pauseVideo();
        }
        isPaused = !isPaused;
        updateStatusText();
        MyLog.e(StaticConstantClass.TAG, "   :" + "togglePause");

    }

    /**
     * Example: a position of 45,300 ms and a duration of 120,000 ms give "Playing: 45.30 / 120.0
     * seconds."
     */
    private void updateStatusText() {
        StringBuilder status = new StringBuilder();
        status.append(isPaused ? "Paused: " : "Playing: ");
        status.append(String.format("%.2f", videoWidgetView.getCurrentPosition() / 1000f));
        status.append(" / ");
        status.append(videoWidgetView.getDuration() / 1000f);
        status.append(" seconds.");
        statusText.setText(status.toString());
    }

    /**
     * Back sets isVideoCanPlay to true and calls finish(); the key event still goes on to
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyLog.e(StaticConstantClass.TAG, "finish");
            isVideoCanPlay = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Logs every metadata key for the file at path. Bad paths or a retriever in the wrong state
     * are caught and printed, and the retriever is released either way.
     */
    public void getMetadata(String path) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        MyLog.d(StaticConstantClass.TAG, "str:" + path);
        try {
            // An invalid path makes setDataSource throw IllegalArgumentException, which is caught
            // below and skips all of the logging.
            mmr.setDataSource(path);
            // extractMetadata returns null for keys the file does not carry, so those lines log
            // "null".
            String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            MyLog.e(StaticConstantClass.TAG, "album:" + album);
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_ALBUMARTIST:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            MyLog.e(StaticConstantClass.TAG, "artist:" + artist);
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_AUTHOR:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            MyLog.e(StaticConstantClass.TAG, "bitrate:" + bitrate);
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_CD_TRACK_NUMBER:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_COMPILATION:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_COMPOSER:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_DATE:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_DISC_NUMBER:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_DURATION:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_GENRE:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_HAS_AUDIO:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_HAS_VIDEO:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_LOCATION:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_MIMETYPE:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_NUM_TRACKS:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_TITLE:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_VIDEO_HEIGHT:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_VIDEO_ROTATION:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_VIDEO_WIDTH:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_WRITER:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER));
            MyLog.e(StaticConstantClass.TAG, "METADATA_KEY_YEAR:" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";

    /**
     * Reads only the first URI passed to execute; any further arguments are ignored.
     */
    class VideoLoaderTask extends AsyncTask<Uri, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Uri... uri) {
            // A null, empty or null-first URI array sends the load to the handler, which uses the
            // cached file path. Otherwise the given URI is loaded on this background thread, and a
            // thrown exception marks the load as failed. The result is always true.
            if (uri == null || uri.length < 1 || uri[0] == null) {
                handler.sendEmptyMessage(0);
            } else {
                MyLog.e("vr ", ":  没有正常播放视频");
                try {
                    // This branch calls loadVideo on the task's background thread, unlike the
                    // cached-file branch, which goes through the handler.
                    videoWidgetView.loadVideo(uri[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    loadVideoSuccessful = false;
                }
            }
            return true;
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are stored; the setProgress calls from onNewFrame and
            // onRestoreInstanceState arrive with fromUser set to false.
            if (fromUser) {
                currentDragSeekBarProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            MyLog.e(StaticConstantClass.TAG, "开始拖动seekbar");


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MyLog.e(StaticConstantClass.TAG, "停止拖动seekbar");


            MyLog.e(StaticConstantClass.TAG, "currentDragSeekBarProgress:" + currentDragSeekBarProgress);
            // Converts the drag into milliseconds. Example: a drag to 420 on a 120,000 ms video
            // gives 0.42 and a target of 50,400 ms.
            float myfloat = currentDragSeekBarProgress / 1000f;
            MyLog.e(StaticConstantClass.TAG, "myfloat:" + myfloat + ",(int)videoWidgetView.getDuration():" + (int) videoWidgetView.getDuration());

            int value = (int) videoWidgetView.getDuration();
            needVideoProgressInt = (int) (value * myfloat);
            MyLog.e(StaticConstantClass.TAG, "needVideoProgressInt:" + needVideoProgressInt);

            // Once the download is complete, every position is on disk, so the seek happens right
            // away.
            if (isDownloadFinish) {
                MyLog.e(StaticConstantClass.TAG, "下载完成！");
                videoWidgetView.seekTo(needVideoProgressInt);
                updateStatusText();
            } else {
                MyLog.e(StaticConstantClass.TAG, "下载未完成！");
                // Buffered time from the download percentage. Example: 30 percent of 120,000 ms is
                // 36,000 ms.
                float myfloat02 = downLoadProgressInt / 100.0f;

                int value02 = (int) videoWidgetView.getDuration();
                int needVideoProgressInt02 = (int) (value02 * myfloat02);


                // Example: a target of 50,400 ms beyond 36,000 ms buffered pauses playback if it
                // is running, and leaves the seek to the waiting branch in onProgress.
                if (needVideoProgressInt > needVideoProgressInt02) {
                    MyLog.e(StaticConstantClass.TAG, "需要的进度大于已有的缓存！");
                    if (!isPaused) {
                        togglePause();
                    }
                } else {
                    MyLog.e(StaticConstantClass.TAG, "需要的进度小于已有的缓存！");
                    // Within buffered data the seek happens at once, and play or pause state stays
                    // unchanged.
                    videoWidgetView.seekTo(needVideoProgressInt);
                    updateStatusText();
                }
            }
        }
    }

    /**
     * Receives the VR view's callbacks for load results, frames and completion.
     */
    private class ActivityEventListener extends VrVideoEventListener {

        /**
         * Sets the bar max to 1000 so positions match the scale used by onNewFrame, the download
         * ticks and the drag math.
         */
        @Override
        public void onLoadSuccess() {
            MyLog.e(StaticConstantClass.TAG, "Sucessfully loaded video " + videoWidgetView.getDuration());
            loadVideoSuccessful = true;
            MyLog.e(StaticConstantClass.TAG, "video duration:" + (int) videoWidgetView.getDuration());
            seekBar.setMax(1000);
            updateStatusText();
        }

        /**
         * Each load error clears the success flag and shows the message in a long toast.
         */
        @Override
        public void onLoadError(String errorMessage) {
            loadVideoSuccessful = false;
            Toast.makeText(SimpleVrVideoActivity.this, "Error loading video: " + errorMessage, Toast.LENGTH_LONG).show();
            MyLog.e(StaticConstantClass.TAG, "Error loading video: " + errorMessage);

        }

        @Override
        public void onClick() {
        }

        @Override
        public void onNewFrame() {
            // Runs on each frame, so both the status text and the bar follow playback
            // continuously.
            updateStatusText();
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            // 设置精确到小数点后1位
            numberFormat.setMaximumFractionDigits(1);
            // Position over duration as a percent, rounded to one decimal, then times 10 for the
            // 0..1000 bar. For example, 45,300 of 120,000 ms gives 37.75, formatted as "37.8",
            // which sets progress 378. Locale.US keeps the '.' that Float.parseFloat reads.
            String result = numberFormat.format((float) videoWidgetView.getCurrentPosition() / (float) videoWidgetView.getDuration() * 100);
            Float myFloat = Float.parseFloat(result);
            int myProgress = (int) (myFloat * 10);
            seekBar.setProgress(myProgress);

        }

        @Override
        public void onCompletion() {
            // Rewinds the VR video to the start when playback ends.
            videoWidgetView.seekTo(0);
        }
    }
}
