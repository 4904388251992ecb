/*
 * Shows one channel's videos in a grid under a title, with a back button, and loads the first page
 * itself when the view is created. onCreateView sends a signed page-0 request tagged
 * NOHTTP_WHAT_SELECTION. Its response sets the title from the matching channelList entry and
 * installs a fresh list and adapter. After that, pull-down refresh and pull-up paging go through
 * the same objectListener, which replaces or appends items in that list according to the request
 * code. statePageFoot holds the next footer page and is shared by the two pull callbacks and the
 * listener.
 */
package com.selnoza.vr800.util.myclass;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.adapter.ClassifyGridViewAdapter;
import com.selnoza.vr800.main.bean.ClassifyVideoBean;
import com.selnoza.vr800.main.navigation.MainActivity;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.selnoza.vr800.util.StaticConstantClass.TAG;

/**
 * Lint is silenced because a constructor takes the channel id. It also keeps the id as an
 * argument, from which onCreate reads it when the system has recreated the fragment through the
 * empty constructor.
 */
@SuppressLint("ValidFragment")
public class MySelectionMoreFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private JSONArray videoJsonArray;
    /**
     * Starts empty, with an adapter of its own. The first NOHTTP_WHAT_SELECTION response replaces
     * it with a new list and a new adapter; later responses change that list in place.
     */
    private List<ClassifyVideoBean> videoBeanList=new ArrayList<>();
    private ClassifyGridViewAdapter adapter;
    private PullToRefreshView pullToRefreshView;

    /**
     * Next page a footer pull requests. The initial page-0 load leaves it at 1. Each successful
     * footer response adds one, and a header refresh puts it back to 1.
     */
    private int statePageFoot=1;
    /**
     * Request codes echoed back as the what argument of objectListener, which switches on them to
     * pick how a response is applied.
     */
    private static final int NOHTTP_WHAT_CLASSIFY_MORE = 9;
    private static final int NOHTTP_WHAT_CLASSIFY_REFRESH = 10;
    private static final int NOHTTP_WHAT_SELECTION = 7;
    private ImageView backImage;
    private int channelId;

    private View view;
    private GridView videoGridView;
    private TextView titleText;

    /**
     * The channelId is sent in every request, and it also picks which channelList entry supplies
     * the title.
     */
    public MySelectionMoreFragment(int channelId) {
        this.channelId=channelId;
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        setArguments(args);
    }

    public MySelectionMoreFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must already be set, as the one-argument constructor does. The channel id read
        // here replaces whatever the field held, which matters when the system has recreated the
        // fragment through the empty constructor.
        channelId = getArguments().getInt("channelId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selection_more_myfragment_xml, container, false);
        videoGridView = (GridView)view.findViewById(R.id.gridView);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this,"classifyRefresh");
        pullToRefreshView.setOnFooterRefreshListener(this,"classifyMore");
        // The first label uses the default locale's date text, while later refreshes write the
        // fixed yyyy-MM-dd HH:mm:ss pattern.
        pullToRefreshView.setLastUpdated(new Date().toLocaleString());
        titleText = (TextView)view.findViewById(R.id.id_title);
        backImage= (ImageView) view.findViewById(R.id.id_back);
        // This adapter wraps the initially empty list, so the grid shows nothing until the
        // NOHTTP_WHAT_SELECTION response arrives.
        adapter = new ClassifyGridViewAdapter(getActivity(),videoBeanList);
        videoGridView.setAdapter(adapter);

        // The first page is fetched here each time the view is created, and its page value is
        // fixed at 0 rather than taken from statePageFoot.
        Request<JSONObject> que = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/list?channelId=" +channelId+"&page=0");
        Map<String,String> maps = new HashMap<>();
        maps.put("channelId",""+channelId);
        maps.put("page","0");
        String value = APIManager.getSignature(maps);
        MyLog.e(TAG,"   singvalue:"+value);
        que.addHeader("signature",value);
        que.addHeader("version","1.0");
        que.addHeader("access_key","YOUR_ACCESS_KEY");
        que.addHeader("devType","Android");
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_SELECTION, que, objectListener, true, true);

        // The fragment manager and the bottom bar are both reached through
        // StaticConstantClass.getInstance(); MainActivity.stateBack is reset to 0 as part of
        // leaving this screen.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticConstantClass.getInstance().getSupportFragmentManager().popBackStack();
                StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.VISIBLE);
                MainActivity.stateBack=0;
            }
        });

        return view;
    }

    private HttpListener<JSONObject>  objectListener=new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            switch (what){
                case NOHTTP_WHAT_CLASSIFY_MORE:
                    // The counter advances before the body is parsed, so a response that fails to
                    // parse still moves the next footer pull on by one page.
                    statePageFoot++;
                    try {
                        JSONObject jsonObject = response.get();
                        JSONObject jsonObject02=jsonObject.getJSONObject("data");
                        JSONArray videoJsonArray02=jsonObject02.getJSONArray("videoList");
                        String json02 = videoJsonArray02.toString();
                        List<ClassifyVideoBean> videoBeanList02 = JSON.parseArray(json02,ClassifyVideoBean.class);
                        // Appends to whichever list is current, which is the one built by the
                        // NOHTTP_WHAT_SELECTION branch once that response has arrived.
                        videoBeanList.addAll(videoBeanList02);
                        adapter.notifyDataSetChanged();
                        pullToRefreshView.onFooterRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullToRefreshView.onFooterRefreshComplete();
                    }
                    break;
                case NOHTTP_WHAT_CLASSIFY_REFRESH:
                    MyLog.e(TAG,"jin 0");
                    try {
                        JSONObject jsonObject03 = response.get();
                        JSONObject jsonObject04=jsonObject03.getJSONObject("data");
                        JSONArray videoJsonArray04=jsonObject04.getJSONArray("videoList");
                        // A refresh response must carry channelList as well as videoList. If
                        // either is absent, the JSONException path only ends the header animation
                        // and keeps the old items.
                        JSONArray channelArray=jsonObject04.getJSONArray("channelList");
                        // The title comes from the channelList entry whose id equals channelId. If
                        // none matches, the title stays as it was; if several match, the last one
                        // wins.
                        if(channelArray.length()!=0){
                            for(int i=0;i<channelArray.length();i++){
                                JSONObject object=channelArray.getJSONObject(i);
                                if(object.getInt("id")==channelId){
                                    titleText.setText(object.getString("title"));
                                }
                            }
                        }
                        String json03 = videoJsonArray04.toString();
                        List<ClassifyVideoBean> videoBeanList03 = JSON.parseArray(json03,ClassifyVideoBean.class);
                        // Clearing and refilling keeps the list the adapter holds, so
                        // notifyDataSetChanged is enough to redraw the grid.
                        videoBeanList.clear();
                        videoBeanList.addAll(videoBeanList03);
                        adapter.notifyDataSetChanged();
                        pullToRefreshView.onHeaderRefreshComplete("更新于:"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        MyLog.e(TAG,"jin 1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullToRefreshView.onHeaderRefreshComplete();
                    }

                    break;
                case NOHTTP_WHAT_SELECTION:
                    try {
                        JSONObject jsonObject04 = response.get();
                        JSONObject jsonObject = jsonObject04.getJSONObject("data");
                        JSONArray videoJsonArray04 = jsonObject.getJSONArray("videoList");
                        JSONArray channelList = jsonObject.getJSONArray("channelList");
                        // Same title lookup as the refresh branch: the matching entry's title is
                        // set, the last match wins, and with no match the title stays as it was.
                        if(channelList.length()!=0){
                            for(int i=0;i<channelList.length();i++){
                                JSONObject object=channelList.getJSONObject(i);
                                if(object.getInt("id")==channelId){
                                    titleText.setText(object.getString("title"));
                                }
                            }
                        }
                        String json04 = videoJsonArray04.toString();
                        // This branch replaces the adapter made in onCreateView. The MORE and
                        // REFRESH branches update the view through it and through this list.
                        videoBeanList = JSON.parseArray(json04,ClassifyVideoBean.class);
                        // A new adapter is needed because the list field now points to a new list,
                        // while the adapter made in onCreateView still wraps the old empty one.
                        adapter = new ClassifyGridViewAdapter(getActivity(),videoBeanList);
                        videoGridView.setAdapter(adapter);

                    } catch (JSONException e) {
                        // A parse failure here only logs and leaves the empty grid. onFailed also
                        // ignores this request code, so a failed first load shows no items until a
                        // later pull succeeds.
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // A failure leaves the page state unchanged and only ends the pull that sent the request.
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            if (what == NOHTTP_WHAT_CLASSIFY_MORE) {
                pullToRefreshView.onFooterRefreshComplete();
            } else if (what == NOHTTP_WHAT_CLASSIFY_REFRESH) {
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view, String bottomType) {
        switch (bottomType){
            case "classifyMore":
                // The URL and the signed map carry the same channelId and page; statePageFoot
                // itself changes only when the response succeeds.
                Request<JSONObject> que2 = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/list?channelId=" +channelId+"&page="+statePageFoot);
                Map<String,String> maps2 = new HashMap<>();
                maps2.put("channelId",""+channelId);
                maps2.put("page",""+statePageFoot);
                String value = APIManager.getSignature(maps2);
                MyLog.e(TAG,"   singvalue:"+value);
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
                // The page is 0 for the URL and the map, then statePageFoot returns to 1 before
                // the request is sent, so the next footer pull asks for page 1. Example: after
                // three footer pulls it is 4; a refresh fetches page 0 and sets it to 1.
                statePageFoot=0;
                Request<JSONObject> que = NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/list?channelId=" +channelId+"&page="+statePageFoot);
                statePageFoot=1;
                Map<String,String> maps = new HashMap<>();
                maps.put("channelId",""+channelId);
                maps.put("page","0");
                String value = APIManager.getSignature(maps);
                MyLog.e(TAG,"   singvalue:"+value);
                que.addHeader("signature",value);
                que.addHeader("version","1.0");
                que.addHeader("devType","Android");
                CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_CLASSIFY_REFRESH, que, objectListener, true, true);
                break;
        }
    }

    /**
     * This override and the others below only call super and log the lifecycle step.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e(TAG,"onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLog.e(TAG,"onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e(TAG,"onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e(TAG,"onStop");
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        MyLog.e(TAG,"onDestroyOptionsMenu");
    }



    @Override
    public void onPause() {
        super.onPause();
        MyLog.e(TAG,"onPause");
    }
}
