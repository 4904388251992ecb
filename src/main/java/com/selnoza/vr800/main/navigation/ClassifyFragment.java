/*
 * Shows video categories as tabs over a ViewPager, loaded in two network stages. onCreateView
 * resets the shared lists and counters and sends one signed request. Its listener reads the
 * channel list and adds a blank placeholder page for each channel. It then sends one signed
 * video-list request per channel, each on its own queue, with the channel id as the request's what
 * value. Each reply swaps that channel's placeholder for a page holding its videos, and once every
 * channel request has finished, whether it succeeded or failed, the adapter is attached and the
 * tabs are tied to the pager.
 */
package com.selnoza.vr800.main.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.JimoClassifyFragmentAdapter;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.myclass.MyBlankFragment;
import com.selnoza.vr800.util.myclass.MyClassifyFragment;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类fragment
 */
public class ClassifyFragment extends Fragment {
    /**
     * Request code for the channel-list call; objectListener ignores replies carrying any other
     * code.
     */
    private static final int NOHTTP_WHAT_CLASSIFY = 3;
    private TabLayout tabs;
    /**
     * Tab titles in server order; index i lines up with fragments and channelIdList.
     */
    private List<String> titles;
    private View view;
    /**
     * Pager pages, one per channel; they start as placeholders and are replaced in place as
     * replies come in.
     */
    private List<Fragment> fragments;
    /**
     * Channel ids in server order; a reply's what value is looked up here to find which page slot
     * to replace.
     */
    private List<Integer> channelIdList;
    /**
     * Static, so every instance shares it; onCreateView sets it back to 0. It counts finished
     * per-channel requests, and the pager is only built when it reaches channelLength.
     */
    private static int finishedChannelCount = 0;//计数器，用来判断解析json是否完成
    /**
     * Written before any per-channel request is queued, so each onFinish compares against the full
     * channel count.
     */
    private static int channelLength = 0;//channelIdList 的size

    /**
     * Handles the channel-list reply only; per-channel replies go to their own listeners.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {


            if (what == NOHTTP_WHAT_CLASSIFY) {
                try {
                    // Expects data.channelList; a missing key or wrong type throws JSONException,
                    // caught below, which leaves the screen without tabs.
                    JSONArray jsonArray = response.get().getJSONObject("data").getJSONArray("channelList");//  获取频道数组数据
                    // An empty list sends no further requests, so the pager never gets an adapter.
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            channelIdList.add(jsonArray.getJSONObject(i).getInt("id"));
                            // Placeholders sit at the same indexes as the ids, so set() in a reply
                            // always has a slot to replace, even when replies arrive out of order.
                            fragments.add(i, new MyBlankFragment());//也添加同样数目的空fragment用来占位
                        }
                        channelLength = jsonArray.length();//频道数量...只需设置一次
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String title = jsonArray.getJSONObject(i).getString("title");
                            // Tabs are added now, so titles show before any page data arrives.
                            tabs.addTab(tabs.newTab().setText(title));
                            titles.add(title);
                            int channelId = jsonArray.getJSONObject(i).getInt("id");
                            Request<JSONObject> mRequest = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/video/list?channelId=" + channelId);
                            // 1.添加请求参数
                            Map<String, String> maps = new HashMap<>();
                            maps.put("channelId", channelId + "");
                            // The signature covers only the map, which here holds the single
                            // channelId entry, taken from the same value as the URL's query.
                            String value = APIManager.getSignature(maps);
                            mRequest.addHeader("access_key", "YOUR_ACCESS_KEY");
                            mRequest.addHeader("signature", value);
                            mRequest.addHeader("version", "1.0");
                            mRequest.addHeader("devType", "Android");
                            // A fresh queue per channel; its onFinish stops it once its one
                            // request is done.
                            RequestQueue queue = NoHttp.newRequestQueue();

                            // The channel id is passed as the what value so the shared listener
                            // can tell which channel replied; for example, ids 5, 7 and 9 produce
                            // replies with what 5, 7 or 9.
                            queue.add(channelId, mRequest, new OnResponseListener<JSONObject>() {
                                @Override
                                public void onStart(int what) {

                                }

                                @Override
                                public void onSucceed(int what, Response<JSONObject> response) {
                                    JSONArray videoJsonArray = null;
                                    try {
                                        // On a parse error videoJsonArray stays null, and the page
                                        // is still built with null.
                                        videoJsonArray = response.get().getJSONObject("data").getJSONArray("videoList");//  获取频道的视频列表
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Linear search for the replying channel's index; with
                                    // duplicate ids the last match wins. For example, ids [5, 7,
                                    // 9] and what 7 give location 1.
                                    int location = -1;
                                    for (int i = 0; i < channelIdList.size(); i++) {
                                        if (channelIdList.get(i) == what) {
                                            location = i;
                                        }
                                    }
                                    // Replaces the placeholder at the channel's index, which keeps
                                    // fragments aligned with titles.
                                    Fragment fragment = new MyClassifyFragment(videoJsonArray, what);
                                    fragments.set(location, fragment);
                                }

                                @Override
                                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                                    //网络有错误

                                }

                                @Override
                                public void onFinish(int what) {
                                    queue.stop();
                                    // Successes and failures both count, so with 3 channels the
                                    // adapter is built once all 3 have answered. A channel that
                                    // failed keeps its blank placeholder page.
                                    finishedChannelCount++;

                                    ///////////////////////判断请求是否完成，如果完成，即开始加载设置
                                    if (channelLength == finishedChannelCount) {
                                        MyLog.e(StaticConstantClass.TAG, "classify 达到数量 fragments.size:" + fragments.size());
                                        // The pager comes from the view inflated in onCreateView.
                                        ViewPager viewPager = (ViewPager) view.findViewById(R.id.classify_tab_vp);
                                        //创建适配器
                                        JimoClassifyFragmentAdapter myAdapter = new JimoClassifyFragmentAdapter(getActivity().getSupportFragmentManager(), titles, fragments);
                                        // The adapter takes the titles and fragments lists as they
                                        // stand when the last channel finishes.
                                        viewPager.setAdapter(myAdapter);
                                        // Links the tab strip to the pager so that tab selection
                                        // and swiping stay in step.
                                        tabs.setupWithViewPager(viewPager);

                                    }

                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // A failed channel-list request is only logged, so no per-channel requests are sent and no
        // pages appear.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            //网络有错误
            MyLog.e(StaticConstantClass.TAG, "onFailed");
        }
    };


    public ClassifyFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, resets all state and starts the channel-list request; it returns before
     * any data arrives, so the pager starts empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(StaticConstantClass.TAG, "classify onCreateView");
        view = inflater.inflate(R.layout.fragment_classify, container, false);

        tabs = (TabLayout) view.findViewById(R.id.id_tab_layout);
        titles = new ArrayList<>();
        //添加多个Fragment到集合
        fragments = new ArrayList<>();
        channelIdList = new ArrayList<>();
        // The static counters are reset here so that a recreated view counts from zero.
        finishedChannelCount=0;
        channelLength=0;
        channelIdList.clear();
        titles.clear();
        fragments.clear();

        // The URL and the signed map both carry channelId 2, and the reply is expected to contain
        // data.channelList.
        Request<JSONObject> mRequest = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/video/list?channelId=2");
        //1.添加请求参数
        Map<String, String> map = new HashMap<>();
        map.put("channelId", "2");
        String value = APIManager.getSignature(map);
        MyLog.e(StaticConstantClass.TAG, "   singvalue:" + value);
        mRequest.addHeader("access_key", "YOUR_ACCESS_KEY");
        mRequest.addHeader("signature", value);
        mRequest.addHeader("version", "1.0");
        mRequest.addHeader("devType", "Android");
        //请求失败时读取缓存
        mRequest.setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);

        // 把请求添加到请求队列
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_CLASSIFY, mRequest, objectListener, true, true);


        return view;


    }

    /**
     * These lifecycle callbacks only log after calling through to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MyLog.e(StaticConstantClass.TAG, "classify onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e(StaticConstantClass.TAG, "classify onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.e(StaticConstantClass.TAG, "classify onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e(StaticConstantClass.TAG, "classify onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e(StaticConstantClass.TAG, "classify onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e(StaticConstantClass.TAG, "classify onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e(StaticConstantClass.TAG, "classify onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLog.e(StaticConstantClass.TAG, "classify onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e(StaticConstantClass.TAG, "classify onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e(StaticConstantClass.TAG, "classify onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }
}
