/*
 * Hosts panorama playback. onCreate builds the shared player layout and looks up its views, and
 * only then asks the subclass for the VR library, so createVRLibrary can already use those views.
 * Every later lifecycle step is forwarded to that library. The static startVideoById lets any
 * screen start playback: it signs a request for the play URL, and the reply callback opens
 * VideoPlayerActivity. The time text is updated through a main-looper handler so player threads
 * can post progress.
 */
package com.selnoza.vr800.new_vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.selnoza.vr800.R;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base screen of the panorama player: two GL surfaces, a back bar, a seek bar with time text and a
 * busy indicator. Subclasses build the VR library, which gets the lifecycle calls.
 */
public abstract class MD360PlayerActivity extends Activity {

    protected View videoViewBackLay;
    protected SeekBar seekBar;
    private TextView timeText;
    private View progressBar;

    /**
     * Set once in onCreate and used unchecked by onResume, onPause and onDestroy, so
     * createVRLibrary must not return null.
     */
    protected MDVRLibrary mVRLibrary;

    /**
     * Message 3 carries "playtime" ("now/total") for the time text; senders may be on any thread.
     */
    protected Handler getTimehandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // timeText is null until onCreate has run, and a message arriving before that is
            // dropped. The string is shown as sent, so a playtime of "01:20/05:00" appears exactly
            // like that.
            if (msg.what == 3 && null != timeText) {
                timeText.setText(msg.getData().getString("playtime"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_md360_player);

        videoViewBackLay = findViewById(R.id.video_back_lay);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        timeText = (TextView) findViewById(R.id.time_text);
        progressBar = findViewById(R.id.progress);

        mVRLibrary = createVRLibrary();
    }

    protected abstract MDVRLibrary createVRLibrary();

    @Override
    protected void onResume() {
        super.onResume();
        mVRLibrary.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVRLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The library is destroyed after super.onDestroy; its pause has already come through
        // onPause, which Android always calls first.
        super.onDestroy();
        mVRLibrary.onDestroy();
    }

    /**
     * Returns the URL the launching intent carried as data, or null when none was set.
     */
    protected Uri getUri() {
        return getIntent().getData();
    }

    /**
     * Hides the busy indicator.
     */
    public void cancelBusy() {
        // Valid only after onCreate, because progressBar is looked up there.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Asks the API for the play URL of video id and opens VideoPlayerActivity with it as data and
     * the title as the "title" extra. A failed request or a reply without data.playUrl toasts and
     * opens nothing.
     */
    public static void startVideoById(final Context context, int id, final String title) {
        // The same id goes into the query string and into the map that the signature is computed
        // from.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/video/play?id=" + id);
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        request.addHeader("access_key", "YOUR_ACCESS_KEY");
        request.addHeader("signature", APIManager.getSignature(map));
        request.addHeader("version", "1.0");
        request.addHeader("devType", "Android");

        // The reply arrives later through the listener. Nothing here blocks, and the caller gets
        // no result back.
        CallServer.getRequestInstance().add(context, 0, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                try {
                    // A reply such as {"data":{"playUrl":"..."}} yields the URL. A missing data
                    // object or playUrl throws JSONException and ends in the toast below.
                    String playUrl = response.get().getJSONObject("data").getString("playUrl");
                    MyLog.e(StaticConstantClass.TAG, "playUrl:" + playUrl);
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.setData(Uri.parse(playUrl));
                    intent.putExtra("title", title);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context such as the application.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (JSONException e) {
                    MyLog.e(StaticConstantClass.TAG, "play url error: " + e);
                    Toast.makeText(context, "视频地址获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // Network errors and error codes end here, and the user sees the same toast as for
                // a bad reply.
                MyLog.e(StaticConstantClass.TAG, "play url request failed: " + responseCode + " " + exception);
                Toast.makeText(context, "视频地址获取失败", Toast.LENGTH_SHORT).show();
            }
        }, true, true);
    }
}
