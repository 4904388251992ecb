/*
 * Shows a list screen whose header holds an image banner, and fills both from two signed JSON
 * requests to the server's banner and index endpoints. When the view is created, both requests go
 * through the shared CallServer queue to objectListener, which branches on the what code. Banner
 * replies fill DataProvider's static url and title arrays and start the banner, and index replies
 * become a SelectionAdapter on the ListView. A pull-down refresh sends only the banner request, to
 * objectListener02, whose banner branch then queues the index request back to itself. That
 * listener closes the refresh header with a timestamp when the list reply arrives or when either
 * request fails. Banner taps look up the tapped item in the same JSON array and open a video
 * player, a special page or a web page according to its type.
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
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSelectionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener{

    /**
     * What codes that tell a listener which request a reply belongs to; both listeners branch on
     * these two values.
     */
    private static final int NOHTTP_WHAT_BANNER = 1;
    private static final int NOHTTP_WHAT_LIST = 2;
    private ListView listview;
    /**
     * Set only when a banner reply has at least one item, just before sib_anim runs, because
     * sib_anim dereferences it.
     */
    private SimpleImageBanner sib;
    private View view;
    private View headview;
    private PullToRefreshView mPullToRefreshView;
    public NewSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_new_selection, container, false);
        listview = (ListView) view.findViewById(R.id.listview);
        // The header is inflated without a parent and added before any adapter is set, since the
        // adapter arrives later in a listener; older ListView versions reject headers added after
        // setAdapter.
        headview = getActivity().getLayoutInflater().inflate(R.layout.layout_test, null);


        listview.addHeaderView(headview);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // The tag string comes back as the type argument of onHeaderRefresh, which acts only on
        // this exact value.
        mPullToRefreshView.setOnHeaderRefreshListener(this, "selectionRefresh");
        mPullToRefreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date()));
        // With footer refresh off, a pull-down on the header is the only gesture that reloads
        // data.
        mPullToRefreshView.setFootRefreshEnable(false);
        //banner
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/banner/list");
        // The signature comes from a fixed pair of arguments, so every request here carries the
        // same signature value.
        String value = APIManager.getHmacSHA1("YOUR_USER_SECRET", "");
        MyLog.e(StaticConstantClass.TAG, "   singvalue:");
        request.addHeader("access_key","YOUR_ACCESS_KEY");
        request.addHeader("signature", value);
        request.addHeader("version","1.0");
        request.addHeader("devType","Android");
        // Tries the network first and falls back to the cached reply if the request fails, so the
        // banner can still show offline after one successful load.
        request.setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        // The banner and list requests are queued back to back, and their replies may arrive in
        // either order; each branch of objectListener works independently of the other.
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_BANNER, request, objectListener, true, false);
        //请求列表
        Request<JSONObject> request02 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/index", RequestMethod.GET);
        String value02 = APIManager.getHmacSHA1("YOUR_USER_SECRET", "");
        request02.addHeader("signature", value02);
        request02.addHeader("version","1.0");
        request02.addHeader("access_key","YOUR_ACCESS_KEY");
        request02.addHeader("devType","Android");
        MyLog.e(StaticConstantClass.TAG,"test head   signature:");
        MyLog.e(StaticConstantClass.TAG,"test head   version:1.0");
        MyLog.e(StaticConstantClass.TAG,"test head   access_key:YOUR_ACCESS_KEY");
        request02.setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_LIST, request02, objectListener, true, false);

        return view;
    }

    /**
     * Serves only the first load on view creation; unlike objectListener02, it never touches the
     * refresh header.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if (what==NOHTTP_WHAT_BANNER){
                MyLog.e(StaticConstantClass.TAG,"video banner response:" + response.get().toString());
                JSONObject object = response.get();
                try {
                    final JSONArray jsonArray = object.getJSONArray("data");
                    // Titles are sized before the empty check, so an empty reply leaves titles
                    // empty while urls keeps its previous contents and the banner is not
                    // restarted. For example, three items give both arrays length 3, and urls[i]
                    // takes item i's img.
                    DataProvider.titles = new String[jsonArray.length()];
                    if (jsonArray.length() == 0){
                        return;
                    }else {
                        DataProvider.urls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            DataProvider.urls[i] = jsonObject1.getString("img");
                        }
                        // Here the banner is found through the header view, which is the layout
                        // that contains it.
                        sib = (SimpleImageBanner) headview.findViewById(R.id.sib_anim);
                        sib_anim(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (what == NOHTTP_WHAT_LIST){
                MyLog.e(StaticConstantClass.TAG,"video list response:" + response.get().toString());
                JSONObject jsonObject = response.get();
                // Each reply builds a new adapter from the whole JSON object, which replaces
                // whatever the list showed before.
                SelectionAdapter selectionAdapter = new SelectionAdapter(getActivity(), jsonObject);
                listview.setAdapter(selectionAdapter);
            }

        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            MyLog.e(StaticConstantClass.TAG, "onFailed");
        }

    };

    /**
     * Drives the refresh chain: the banner reply triggers the list request, and the list reply or
     * any failure ends the refresh.
     */
    private HttpListener<JSONObject> objectListener02 = new HttpListener<JSONObject>() {

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if (what==NOHTTP_WHAT_BANNER){
                // Unlike the first load, no cache mode is set on this request. It is queued before
                // the banner is parsed, so the list still reloads even if banner parsing throws.
                Request<JSONObject> request02 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/index");
                String value = APIManager.getHmacSHA1("YOUR_USER_SECRET", "");
                MyLog.e(StaticConstantClass.TAG, "   singvalue:");
                request02.addHeader("access_key","YOUR_ACCESS_KEY");
                request02.addHeader("signature", value);
                request02.addHeader("version","1.0");
                request02.addHeader("devType","Android");
                // The reply is routed into the list branch below.
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_LIST, request02, objectListener02, true, false);

                JSONObject object = response.get();
                try {
                    final JSONArray jsonArray = object.getJSONArray("data");
                    MyLog.e(StaticConstantClass.TAG, "jsonArray:     " + jsonArray.toString());
                    DataProvider.titles = new String[jsonArray.length()];
                    if (jsonArray.length() == 0){
                        return;
                    }else {
                        DataProvider.urls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            DataProvider.urls[i] = jsonObject1.getString("img");
                        }
                        // On this path the banner is looked up from the fragment's root view
                        // instead of the header view.
                        sib = (SimpleImageBanner) view.findViewById(R.id.sib_anim);
                        sib_anim(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (what == NOHTTP_WHAT_LIST){
                JSONObject jsonObject = response.get();
                SelectionAdapter selectionAdapter = new SelectionAdapter(getActivity(), jsonObject);
                listview.setAdapter(selectionAdapter);
                // Closing the refresh header here means a successful refresh ends only once the
                // list, the second request of the chain, has replied.
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
            }

        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            MyLog.e(StaticConstantClass.TAG, "onFailed");
            // A banner failure also lands here; the list request is then never sent, so the
            // refresh ends without reloading the list.
            mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date()));

        }

    };

    /**
     * The view parameter shadows the fragment's view field. Any type other than "selectionRefresh"
     * is ignored and leaves the header refreshing.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view,String type) {
        switch (type){
            case "selectionRefresh":
                Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/banner/list");
                String value = APIManager.getHmacSHA1("YOUR_USER_SECRET", "");
                MyLog.e(StaticConstantClass.TAG, "   singvalue:");
                request.addHeader("access_key","YOUR_ACCESS_KEY");
                request.addHeader("signature", value);
                request.addHeader("version","1.0");
                request.addHeader("devType","Android");
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_BANNER, request, objectListener02, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Configures the zoom-in selection animation, loads the images that DataProvider builds from
     * its static arrays, and starts auto-scrolling. The click handler keeps this reply's array, so
     * banner position i maps to JSON item i.
     */
    private void sib_anim(final JSONArray jsonArray) {

        sib.setSelectAnimClass(ZoomInEnter.class)
                .setSource(DataProvider.getList())
                .startScroll();

        sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                if (jsonArray.length() == 0){
                    return;
                }else {
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = jsonArray.getJSONObject(position);
                        // Type 1 plays a video by its numeric targetId, type 2 opens
                        // SpecialActivity with targetId as an int extra, and type 3 opens
                        // WebViewActivity with webUrl. Any other type does nothing.
                        switch (jsonObject1.getInt("type")) {
                            case 1:
                                MD360PlayerActivity.startVideoById(getActivity(),Integer.parseInt(jsonObject1.getString("targetId")),jsonObject1.getString("title"));

                                break;
                            case 2:
                                // The targetId arrives as a JSON string and is parsed to an int
                                // before it is passed on, as in the video case.
                                int targetId = Integer.parseInt(jsonObject1.getString("targetId"));
                                Intent intent1 = new Intent(getActivity(), SpecialActivity.class);
                                intent1.putExtra("targetId",targetId);
                                startActivity(intent1);

                                break;
                            case 3:
                                //点击跳转到webView界面
                                Intent intent = new Intent(getActivity(),WebViewActivity.class);
                                intent.putExtra("weburl",jsonObject1.getString("webUrl"));
                                startActivity(intent);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only delegates to the superclass; showing or hiding the fragment reloads nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
