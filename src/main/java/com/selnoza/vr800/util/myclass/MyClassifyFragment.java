/*
 * Shows one channel's videos in a grid: a pull-down refresh reloads page 0 and a pull-up adds the
 * next page. The list of video beans comes from the constructor's JSON array or, after recreation,
 * from the saved arguments, and the adapter built in onCreateView wraps that same list instance.
 * Each pull sends a signed request through CallServer tagged with its own request code. The single
 * objectListener routes responses by that code, appends or replaces items in place and then tells
 * the adapter. statePageFoot holds the paging state and is shared by the footer pull, the header
 * pull and the listener.
 */
package com.selnoza.vr800.util.myclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.ClassifyGridViewAdapter;
import com.selnoza.vr800.main.bean.ClassifyVideoBean;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.PullToRefreshView;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.http.APIManager;
import com.selnoza.vr800.util.nohttp.CallServer;
import com.selnoza.vr800.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.selnoza.vr800.util.StaticConstantClass.TAG;

/**
 * Lint is silenced because the fragment takes its data through a constructor with arguments. The
 * two-argument constructor also keeps them as arguments, from which onCreate fills videoBeanList
 * and channelId when the system has recreated the fragment through the empty one.
 */
@SuppressLint("ValidFragment")
public class MyClassifyFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private JSONArray videoJsonArray;
    private List<ClassifyVideoBean> videoBeanList;
    private ClassifyGridViewAdapter adapter;
    private PullToRefreshView pullToRefreshView;

    /**
     * Page number the next footer pull requests. A refresh resets it to 1 and each successful
     * footer response adds one, so pulls after a refresh ask for pages 1, 2, 3 in turn.
     */
    private int statePageFoot=1;
    private int channelId;
    private int moreWhat;
    /**
     * Request codes handed to CallServer and given back as the what argument of objectListener,
     * which is how one listener tells a footer response from a header one.
     */
    private static final int NOHTTP_WHAT_CLASSIFY_MORE = 9;
    private static final int NOHTTP_WHAT_CLASSIFY_REFRESH = 10;

    private View view;
    private GridView videoGridView;

    public MyClassifyFragment() {
    }

    /**
     * Parses the channel's first page from the given array. The channelId is sent in every later
     * request.
     */
    public MyClassifyFragment(JSONArray videoJsonArray, int channelId) {
        this.videoJsonArray=videoJsonArray;
        this.channelId=channelId;
        // One string serves both the immediate parse and the saved argument, so both paths build
        // beans from identical JSON.
        String json = videoJsonArray.toString();
        videoBeanList = JSON.parseArray(json,ClassifyVideoBean.class);
        Bundle args = new Bundle();
        args.putString("videoJsonArray", json);
        args.putInt("channelId", channelId);
        setArguments(args);
        MyLog.e(TAG,"myclassify construct what:"+channelId);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(TAG,"myclassify onCreateView");
        view = inflater.inflate(R.layout.classify_myfragment_xml, container, false);
        videoGridView = (GridView)view.findViewById(R.id.gridView);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // These type strings come back in onHeaderRefresh and onFooterRefresh, whose switches act
        // only on these exact values.
        pullToRefreshView.setOnHeaderRefreshListener(this,"classifyRefresh");
        pullToRefreshView.setOnFooterRefreshListener(this,"classifyMore");
        pullToRefreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        // The adapter holds the same list that objectListener later changes in place, so
        // notifyDataSetChanged alone updates the grid.
        adapter = new ClassifyGridViewAdapter(getActivity(),videoBeanList);
        // If setAdapter throws, the error is only logged and the view is returned without an
        // adapter.
        try {
            videoGridView.setAdapter(adapter);
        }catch (Exception e){
            MyLog.e(TAG,"aaa 出错啦！");
        }
        return view;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view, String bottomType) {
        switch (bottomType){
            case "classifyMore":
                // The query carries the same channelId and page as the signed map, so the
                // signature header matches what the URL asks for. statePageFoot is not changed
                // here; it advances only when the response succeeds.
                Request<JSONObject> que2 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/list?channelId=" +channelId+"&page="+statePageFoot);
                Map<String,String> maps2 = new HashMap<>();
                maps2.put("channelId",""+channelId);
                maps2.put("page",""+statePageFoot);
                String value = APIManager.getSignature(maps2);
                MyLog.e(TAG,"   singvalue:"+value);
                que2.addHeader("access_key","YOUR_ACCESS_KEY");
                que2.addHeader("signature",value);
                que2.addHeader("version","1.0");
                que2.addHeader("devType","Android");
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_CLASSIFY_MORE, que2, objectListener, true, true);

                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view, String type) {
        switch (type){
            case "classifyRefresh":
                // The page is 0 only long enough to build the URL and the signed map, then goes
                // back to 1 so the next footer pull asks for the page after the fresh first page.
                // Example: after two footer pulls statePageFoot is 3; a refresh sends page 0 and
                // leaves it at 1.
                statePageFoot=0;
                Request<JSONObject> que = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/list?channelId=" +channelId+"&page="+statePageFoot);
                Map<String,String> maps = new HashMap<>();
                maps.put("channelId",""+channelId);
                maps.put("page",""+statePageFoot);
                statePageFoot=1;
                String value = APIManager.getSignature(maps);
                MyLog.e(TAG,"   singvalue:"+value);
                que.addHeader("access_key","YOUR_ACCESS_KEY");
                que.addHeader("signature",value);
                que.addHeader("version","1.0");
                que.addHeader("devType","Android");
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_CLASSIFY_REFRESH, que, objectListener, true, false);
                break;
        }
    }

    private HttpListener<JSONObject>  objectListener=new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            switch (what){
                case NOHTTP_WHAT_CLASSIFY_MORE:
                    // The counter moves up before parsing, so a response whose body fails to parse
                    // still moves the next footer pull on by one page.
                    statePageFoot++;
                    try {
                        JSONObject jsonObject = response.get();
                        // The response must hold a data object with a videoList array; its items
                        // are parsed into beans and appended after the ones already shown.
                        JSONObject jsonObject02=jsonObject.getJSONObject("data");
                        JSONArray videoJsonArray02=jsonObject02.getJSONArray("videoList");
                        String json02 = videoJsonArray02.toString();
                        List<ClassifyVideoBean> videoBeanList02 = JSON.parseArray(json02,ClassifyVideoBean.class);
                        videoBeanList.addAll(videoBeanList02);
                        adapter.notifyDataSetChanged();
                        // Both the success path and the parse-error path end the footer animation,
                        // so the pull does not stay open after a response.
                        pullToRefreshView.onFooterRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullToRefreshView.onFooterRefreshComplete();
                    }
                    break;
                case NOHTTP_WHAT_CLASSIFY_REFRESH:
                    try {
                        JSONObject jsonObject03 = response.get();
                        JSONObject jsonObject04=jsonObject03.getJSONObject("data");
                        JSONArray videoJsonArray04=jsonObject04.getJSONArray("videoList");
                        String json03 = videoJsonArray04.toString();
                        List<ClassifyVideoBean> videoBeanList03 = JSON.parseArray(json03,ClassifyVideoBean.class);
                        // Clearing and refilling keeps the list instance the adapter holds;
                        // assigning a new list here would leave the grid showing the old one.
                        videoBeanList.clear();
                        videoBeanList.addAll(videoBeanList03);
                        adapter.notifyDataSetChanged();
                        // The header label gets the current local time in the same pattern used
                        // for the first label in onCreateView.
                        pullToRefreshView.onHeaderRefreshComplete("更新于:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        MyLog.e(TAG,"jin 1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullToRefreshView.onHeaderRefreshComplete();
                    }

                    break;
            }
        }

        // A failure leaves statePageFoot as it is and only ends the pull that sent the request.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            if (what == NOHTTP_WHAT_CLASSIFY_MORE) {
                pullToRefreshView.onFooterRefreshComplete();
            } else if (what == NOHTTP_WHAT_CLASSIFY_REFRESH) {
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }
    };

    /**
     * This override and the other lifecycle overrides below, except onCreate, only call super and
     * log the step.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MyLog.e(TAG,"myclassify onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e(TAG,"myclassify onCreate");
        // The null check skips this when the two-argument constructor already parsed the list, so
        // the beans are built only once per instance.
        if (videoBeanList == null && getArguments() != null) {
            channelId = getArguments().getInt("channelId");
            videoBeanList = JSON.parseArray(getArguments().getString("videoJsonArray"), ClassifyVideoBean.class);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.e(TAG,"myclassify onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e(TAG,"myclassify onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e(TAG,"myclassify onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e(TAG,"myclassify onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e(TAG,"myclassify onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLog.e(TAG,"myclassify onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e(TAG,"myclassify onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e(TAG,"myclassify onDetach");
    }
}
