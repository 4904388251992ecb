/*
 * Shows one topic. The `targetId` extra is read and the topic is requested by that id, with a
 * signature built over the parameter map {"id": id}. The response fills a header (image and
 * description), the title bar, and a list of the topic's videos, which fastjson parses into
 * `SpecialVideoBean` objects. Tapping the header image plays the topic by its id, after checking
 * the network and the wifi-only preference written by `SettingFragment`.
 */
package com.selnoza.vr800.main.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.SpecialListviewAdapter;
import com.selnoza.vr800.main.bean.SpecialVideoBean;
import com.selnoza.vr800.new_vr.MD360PlayerActivity;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.banner.T;
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.tools.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends Activity {

    private ListView listView;
    private ImageView imageView;
    private TextView textView;
    private TextView titleText;
    private View headView;
    private RelativeLayout relativeLayout;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent status bar lets the content draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_special);

        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated without a parent so it can be attached to the list later, once
        // the data arrives.
        headView = getLayoutInflater().inflate(R.layout.special_head_layout,null,false);
        imageView = (ImageView) headView.findViewById(R.id.id_imageview);
        textView = (TextView) headView.findViewById(R.id.id_text);
        titleText = (TextView) findViewById(R.id.id_title);

        relativeLayout = (RelativeLayout) findViewById(R.id.special_title_lay);
        // Tapping the title bar closes the page.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialActivity.this.finish();
            }
        });
        // Images are cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses 2
        // bytes per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Intent intent = getIntent();
        if(intent!=null){
            // A missing extra gives 0, and that id is still requested.
            int targetId = intent.getIntExtra("targetId", 0);
            MyLog.e(StaticConstantClass.TAG, "targetId:"+targetId);
            // The id goes both into the query string and into the signed map, so the signature
            // covers the same value that the URL sends.
            Request<JSONObject> request02 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/topic/get?id="+targetId, RequestMethod.GET);
            Map<String,String> maps=new HashMap<>();
            maps.put("id",""+targetId);
            String value02 = APIManager.getSignature(maps);
            request02.addHeader("signature", value02);
            request02.addHeader("version", "1.0");
            request02.addHeader("access_key", "YOUR_ACCESS_KEY");
            request02.addHeader("devType", "Android");
            MyLog.e(StaticConstantClass.TAG, "test head   version:"+"1.0");
            MyLog.e(StaticConstantClass.TAG, "test head   access_key:"+"YOUR_ACCESS_KEY");
            // Request code 0 is the only one the listener handles.
            CallServer.getRequestInstance().add(this, 0, request02, objectListener, true, false);
        }
    }

    HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if(what==0){
                JSONObject object = response.get();
                try {
                    JSONObject jsonObject = object.getJSONObject("data");

                    String imgUrl = jsonObject.getString("img");
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener());

                    textView.setText(jsonObject.getString("desc"));
                    // The header is added before `setAdapter` below, an order that older
                    // `ListView` versions require.
                    listView.addHeaderView(headView);

                    final String title = jsonObject.getString("title");
                    titleText.setText(title);
                    // `id` and `title` are final so the click handler can capture them.
                    final int id = jsonObject.getInt("id");

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network connection, only a toast is shown.
                            if(NetUtil.isNetworkAvailable(SpecialActivity.this)){
                                SharedPreferences sharedPreferences = SpecialActivity.this.getSharedPreferences("vr800_config", Activity.MODE_PRIVATE);
                                // When the key has never been saved it reads as "no", and the
                                // video plays without any wifi check.
                                String wifiState = sharedPreferences.getString("wifi_video","no");
                                if(wifiState.equals("yes")){
                                    // With the preference on, the video plays directly on wifi; on
                                    // any other network the user must confirm first.
                                    if(StaticConstantClass.isWifi(SpecialActivity.this)){
                                        // Each of the three launch paths sets
                                        // `MainActivity.stateBack` to 99 just before it starts the
                                        // player.
                                        MainActivity.stateBack = 99;
                                        MD360PlayerActivity.startVideoById(SpecialActivity.this,id,title);
                                    } else {
                                        new AlertDialog.Builder(SpecialActivity.this)
                                                .setTitle("提示")
                                                .setMessage("当前为非wifi环境，是否继续播放？")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MainActivity.stateBack = 99;
                                                        MD360PlayerActivity.startVideoById(SpecialActivity.this,id,title);
                                                        dialog.dismiss();
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    }
                                } else {
                                    MainActivity.stateBack = 99;
                                    MD360PlayerActivity.startVideoById(SpecialActivity.this,id,title);
                                }
                            } else {
                                T.show(SpecialActivity.this,"网络不可用，请检查！",2000);
                            }
                        }
                    });

                    JSONArray jsonArray = jsonObject.getJSONArray("videos");
                    // fastjson maps each element of "videos" onto a `SpecialVideoBean`.
                    List<SpecialVideoBean> specialVideoBeanList = JSON.parseArray(jsonArray.toString(),SpecialVideoBean.class);
                    SpecialListviewAdapter selectionAdapter = new SpecialListviewAdapter(SpecialActivity.this, specialVideoBeanList);
                    listView.setAdapter(selectionAdapter);

                } catch (JSONException e) {
                    // A JSON error here can leave the page part-built; for example, the header may
                    // already be added with no list adapter set.
                    e.printStackTrace();
                }
            }
        }

        // A failed request is ignored, so the page stays empty apart from its title bar.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

        }
    };
}
