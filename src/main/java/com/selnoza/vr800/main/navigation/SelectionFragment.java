/*
 * Builds the home screen: a banner carousel on top of a list. Both are filled from two signed JSON
 * requests that share the listener `objectListener` and are told apart by their `what` code. A
 * pull-down refresh sends only the banner request, through `objectListener02`. That listener
 * queues the list request again when the banner succeeds, and it closes the refresh header once
 * the list arrives or any request fails. A banner response writes image URLs into the static
 * arrays of `DataProvider`, which the carousel then reads. Each banner click is routed by the
 * entry's "type" to the video player, a topic page or a web page.
 */
package com.selnoza.vr800.main.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.SelectionAdapter;
import com.selnoza.vr800.main.navigation.setting_package.WebViewActivity;
import com.selnoza.vr800.new_vr.MD360PlayerActivity;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.PullToRefreshView;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.banner.DataProvider;
import com.selnoza.vr800.util.banner.SimpleImageBanner;
import com.selnoza.vr800.util.banner.T;
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Request codes passed to `CallServer` and handed back to the listener, which uses them to
     * pick the banner or list branch.
     */
    private final static int NOHTTP_WHAT_BANNER = 1;
    private final static int NOHTTP_WHAT_LIST = 2;
    /**
     * The inflated root is kept so the response callbacks can look up the banner view after the
     * network call returns.
     */
    private View view;
    private ListView listview;
    private PullToRefreshView mPullToRefreshView;
    private SimpleImageBanner sib;

    public SelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_selection, container, false);
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setFocusable(false);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // The "selectionRefresh" tag comes back as the `type` argument of `onHeaderRefresh`, which
        // acts on that exact string and nothing else.
        mPullToRefreshView.setOnHeaderRefreshListener(this, "selectionRefresh");
        mPullToRefreshView.setLastUpdated(new SimpleDateFormat("yyyy年MM月dd HH:mm:ss").format(new Date()));
        // Only the pull-down header refresh is used; loading more from the footer is switched off.
        mPullToRefreshView.setFootRefreshEnable(false);

        Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/banner/list");

        // Each request carries an HMAC-SHA1 signature header along with the access key, API
        // version and device type headers.
        String value = APIManager.getHmacSHA1("YOUR_SECRET_KEY", "");
        request.addHeader("access_key", "YOUR_ACCESS_KEY");
        request.addHeader("signature", value);
        request.addHeader("version", "1.0");

        request.addHeader("devType", "Android");
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_BANNER, request, objectListener, true, false);

        // The list request names GET explicitly; the banner request above uses the library's
        // default method.
        final Request<JSONObject> request02 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/index", RequestMethod.GET);

        String singvalue = APIManager.getHmacSHA1("YOUR_SECRET_KEY", "");

        request02.addHeader("signature", singvalue);
        request02.addHeader("version", "1.0");
        request02.addHeader("access_key", "YOUR_ACCESS_KEY");
        request02.addHeader("devType", "Android");

        MyLog.e(StaticConstantClass.TAG, "test head   version:"+"1.0");
        MyLog.e(StaticConstantClass.TAG, "test head   access_key:"+"YOUR_ACCESS_KEY");

        // Both requests are queued one after the other, so either response may arrive first; each
        // branch of the listener stands on its own.
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_LIST, request02, objectListener, true, false);

        return view;
    }

    /**
     * Used only for the first load, so it never touches the refresh header.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if(what==NOHTTP_WHAT_BANNER) {
                MyLog.e(StaticConstantClass.TAG, "video banner response:" + response.get().toString());
                JSONObject object = response.get();
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // `titles` is reallocated at the entry count even when that count is zero,
                    // while `urls` is replaced only when there is at least one entry, so an empty
                    // response leaves the previous URLs in place and skips the banner setup.
                    DataProvider.titles = new String[jsonArray.length()];
                    if(jsonArray.length()!=0){
                        DataProvider.urls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every entry needs an "img" string. A missing key throws
                            // `JSONException`, which is caught below, and the banner is then not
                            // started.
                            DataProvider.urls[i] = jsonObject.getString("img");
                        }

                        // The banner view is looked up only once data exists, and it is stored for
                        // `sib_anim`.
                        sib = (SimpleImageBanner) view.findViewById(R.id.sib_anim);
                        sib_anim(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(what==NOHTTP_WHAT_LIST){
                MyLog.e(StaticConstantClass.TAG, "video list response:" + response.get().toString());
                JSONObject jsonObject = response.get();
                // The whole response object goes to the adapter, which does its own parsing of the
                // list data.
                SelectionAdapter selectionAdapter = new SelectionAdapter(getActivity(), jsonObject);
                listview.setAdapter(selectionAdapter);
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            // A failure is only logged, and the banner and list stay empty.
            MyLog.e(StaticConstantClass.TAG, "onFailed");
        }
    };

    /**
     * Drives the pull-to-refresh chain: banner, then list, then close the header.
     */
    private HttpListener<JSONObject> objectListener02 = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if(what==NOHTTP_WHAT_BANNER) {
                // The list request is queued before the banner JSON is parsed, so the list still
                // refreshes even when the banner data fails to parse.
                Request<JSONObject> request02 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/index");
                String value = APIManager.getHmacSHA1("YOUR_SECRET_KEY", "");
                request02.addHeader("access_key", "YOUR_ACCESS_KEY");
                request02.addHeader("signature", value);
                request02.addHeader("version", "1.0");
                request02.addHeader("devType", "Android");
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_LIST, request02, objectListener02, true, false);
                JSONObject object = response.get();
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    MyLog.e(StaticConstantClass.TAG, "jsonArray:     " + jsonArray.toString());
                    DataProvider.titles = new String[jsonArray.length()];
                    if (jsonArray.length() != 0) {
                        DataProvider.urls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DataProvider.urls[i] = jsonObject.getString("img");
                        }

                        sib = (SimpleImageBanner) view.findViewById(R.id.sib_anim);
                        sib_anim(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(what==NOHTTP_WHAT_LIST){
                JSONObject jsonObject = response.get();
                SelectionAdapter selectionAdapter = new SelectionAdapter(getActivity(), jsonObject);
                listview.setAdapter(selectionAdapter);
                // The refresh header is closed only after the list arrives, and it shows the
                // current time as the new last-updated label.
                mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new SimpleDateFormat("yyyy年MM月dd HH:mm:ss").format(new Date()));
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            MyLog.e(StaticConstantClass.TAG, "onFailed");
            // Any failure, whether banner or list, closes the header so the spinner does not stay
            // open. A failed banner request means the list is never requested in this refresh.
            mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new SimpleDateFormat("yyyy年MM月dd HH:mm:ss").format(new Date()));
        }
    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view,String type) {
        switch (type){
            case "selectionRefresh" :
                Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/banner/list");
                String value = APIManager.getHmacSHA1("YOUR_SECRET_KEY", "");
                request.addHeader("access_key", "YOUR_ACCESS_KEY");
                request.addHeader("signature", value);
                request.addHeader("version", "1.0");
                request.addHeader("devType", "Android");
                // Sent through `objectListener02` rather than `objectListener`, so that the
                // refresh can be marked complete.
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_BANNER, request, objectListener02, true, false);
                break;
        }
    }

    /**
     * Sets a zoom-in animation on the banner, feeds it from `DataProvider`, and starts
     * auto-scrolling. The click handler keeps `jsonArray`, so a click at position p reads entry p
     * of the same response.
     */
    private void sib_anim(final JSONArray jsonArray){
        sib.setSelectAnimClass(ZoomInEnter.class).setSource(DataProvider.getList()).startScroll();
        sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                if(jsonArray.length()!=0){
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                        // A short toast shows the entry's type for 2000 ms before it is routed.
                        T.show(getActivity(), "type:"+jsonObject.getInt("type"), 2000);
                        switch (jsonObject.getInt("type")){
                            case 1 :
                                // Type 1 plays a video. `targetId` arrives as a string and is
                                // parsed to int before it goes to the player with the title.
                                MD360PlayerActivity.startVideoById(getActivity(), Integer.parseInt(jsonObject.getString("targetId")),jsonObject.getString("title"));
                                break;

                            case 2 :
                                // Type 2 opens the topic page. The id is sent as an int extra
                                // because `SpecialActivity` reads it with `getIntExtra`.
                                int targetId = Integer.parseInt(jsonObject.getString("targetId"));
                                MyLog.e(StaticConstantClass.TAG, "见鬼了？");
                                Intent intent = new Intent(getActivity(),SpecialActivity.class);
                                intent.putExtra("targetId",targetId);
                                startActivity(intent);
                                break;

                            case 3 :
                                // Type 3 opens the entry's "webUrl" in `WebViewActivity` under the
                                // extra key "weburl".
                                Intent intent02 = new Intent(getActivity(),WebViewActivity.class);
                                intent02.putExtra("weburl",jsonObject.getString("webUrl"));
                                startActivity(intent02);
                                break;

                            // Any other type only shows the toast.
                            default :
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
