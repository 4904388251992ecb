/*
 * Runs the search screen: it loads hot-search keywords as tappable tags, sends typed or tapped
 * keyword searches, and shows the results in a grid that supports pull-to-refresh and load-more.
 * Every network call goes through CallServer with one of four request codes and returns to the
 * shared objectListener, which branches on that code to update the views. The request paths share
 * searchKeys, which is the URL-encoded keyword, edittextKeys, which is the raw keyword used for
 * the signature, videoBeanList and statePageFoot. A search must therefore succeed before refresh
 * or load-more can send the right keyword and update an adapter. Visibility changes move the
 * screen between the hot-tag home, the results grid and the empty-result image, and they also set
 * MainActivity.stateBack and the shared bottom bar.
 */
package com.selnoza.vr800.main.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selnoza.vr800.view.FlowLayout;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that also listens to its own PullToRefreshView, so header and footer pulls come back
 * here as onHeaderRefresh and onFooterRefresh.
 */
public class SearchFragment extends Fragment implements  PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private View view;
    /**
     * These view fields are public static, so other classes can reach them without holding the
     * fragment. Each onCreateView assigns them again from the newly inflated layout.
     */
    public static ImageView searchNothingImage;
    public static TextView cancelText,coverText;
    public static EditText editText;
    /**
     * Holds the hot keywords from the last non-empty hotKeys response. It stays null until one
     * arrives, and the tag loop checks for that.
     */
    private String []mVals;
    public static PullToRefreshView pullToRefreshView;
    /**
     * These codes pick the branch in objectListener.onSucceed and onFailed.
     */
    private static final int NOHTTP_WHAT_HOTKEYS = 0x000;
    private static final int NOHTTP_WHAT_SEARCH_KEYS = 0x001;
    private static final int NOHTTP_WHAT_SEARCH_MORE = 0x002;
    private static final int NOHTTP_WHAT_SEARCH_REFRESH=0x003;
    /**
     * This grid shows the search results. Each successful search gives it a new adapter.
     */
    public static GridView gridView;
    /**
     * The result list. A new search replaces it with a freshly parsed list, while load-more and
     * refresh change it in place and then notify the current adapter.
     */
    private List<ClassifyVideoBean> videoBeanList = new ArrayList<ClassifyVideoBean>();
    public static RelativeLayout hotSearchHomeRelay;
    /**
     * Stays null until a search with a nonzero total arrives, because only that path creates it.
     */
    private ClassifyGridViewAdapter adapter;
    private FlowLayout mFlowLayout;
    /**
     * The keyword as typed, not encoded. Load-more and refresh put it into the signature map, so
     * it must match the keyword behind searchKeys.
     */
    private String edittextKeys;
    /**
     * This is the page number the next load-more request sends. It is reset to 1 on a new typed
     * or tag search, on cancel and on refresh, and goes up only when a load-more response arrives. For
     * example, after a search the first footer pull sends page=1, and on success the counter
     * becomes 2.
     */
    private int statePageFoot = 1;
    /**
     * The URL-encoded form of the last searched keyword. Load-more and refresh append it to their
     * query strings.
     */
    private String searchKeys;

    /**
     * Inflates the layout, binds the static view fields, wires the refresh listeners and click
     * handlers, and asks for the hot keywords once for each view created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container,false);

        coverText = (TextView)view.findViewById(R.id.id_cover_text);
        editText = (EditText)view.findViewById(R.id.ios_style_edit_text);
        // Puts the cursor after any existing text, so typing continues at the end.
        editText.setSelection(editText.getText().length());
        mFlowLayout = (FlowLayout) view.findViewById(R.id.id_flowlayout);
        cancelText = (TextView)view.findViewById(R.id.id_cancel_text);
        searchNothingImage = (ImageView)view.findViewById(R.id.id_search_nothing);
        hotSearchHomeRelay = (RelativeLayout)view.findViewById(R.id.id_search_home);
        pullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_refresh_view);
        // The type strings given here come back as the second argument of onHeaderRefresh and
        // onFooterRefresh, and only these exact values are matched there.
        pullToRefreshView.setOnHeaderRefreshListener(this,"searchRefresh");
        pullToRefreshView.setOnFooterRefreshListener(this,"searchMore");
        pullToRefreshView.setLastUpdated(new Date().toLocaleString());
        gridView = (GridView)view.findViewById(R.id.gridView);
        editText.requestFocus();
        // Tapping the cover only hides the cover, the cancel label and the keyboard, so the
        // current results and the screen state stay as they are.
        coverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);

                InputMethodManager m = (InputMethodManager) coverText.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(coverText.getWindowToken(), 0);
            }
        });

        initFlowData();
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverText.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.VISIBLE);
            }
        });
        // Sends a search when the keyboard's search action fires. A tapped hot tag builds the same
        // request.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled. Any other action returns
                // false, so the editor handles it as usual.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    statePageFoot = 1;
                    Request<JSONObject> request = null;
                    try {
                        // The keyword is encoded for the query string, while the signature map at
                        // the next step takes the raw text. For example, "vr game" goes into the
                        // URL as "vr+game" but into the signature as "vr game".
                        searchKeys = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                        request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "/vr/video/search?channelId=0" + "&key=" +
                                searchKeys);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The signature covers the same parameters the URL sends, channelId and key,
                    // computed by APIManager.getSignature.
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("channelId", "0");
                    edittextKeys = editText.getText().toString();
                    maps.put("key", edittextKeys);
                    String value = APIManager.getSignature(maps);
                    MyLog.e(StaticConstantClass.TAG, "   singvalue:" + value);
                    request.addHeader("access_key", "YOUR_ACCESS_KEY");
                    request.addHeader("signature", value);
                    request.addHeader("version", "1.0");
                    request.addHeader("devType", "Android");

                    // NOHTTP_WHAT_SEARCH_KEYS sends the response to the branch that replaces the
                    // whole result list.
                    CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_SEARCH_KEYS, request, objectListener, true,
                            true);
                    return true;
                }
                return false;
            }
        });

        // Returns the screen to the hot-tag home. It clears the text box, shows the bottom bar
        // again, sets stateBack to 0 and resets paging, so the next search starts from page 1.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.stateBack = 0;
                cancelText.setVisibility(View.GONE);
                coverText.setVisibility(View.INVISIBLE);
                searchNothingImage.setVisibility(View.INVISIBLE);
                hotSearchHomeRelay.setVisibility(View.VISIBLE);
                pullToRefreshView.setVisibility(View.INVISIBLE);
                editText.setText("");
                StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.VISIBLE);
                statePageFoot = 1;
                InputMethodManager m = (InputMethodManager) cancelText.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(cancelText.getWindowToken(), 0);
            }
        });
        return view;
    }

    /**
     * Requests the hot-keyword list. The response builds the tag views in the NOHTTP_WHAT_HOTKEYS
     * branch.
     */
    public void initFlowData(){
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(StaticConstantClass.URL + "vr/video/hotKeys");
        // This endpoint has no query parameters, so the signature is an HMAC-SHA1 over an empty
        // string and not a map signature.
        String value = APIManager.getHmacSHA1("YOUR_SECRET_KEY","");
        MyLog.e(StaticConstantClass.TAG,"   singvalue:"+value);
        request.addHeader("access_key","YOUR_ACCESS_KEY");
        request.addHeader("signature",value);
        request.addHeader("version","1.0");
        request.addHeader("devType", "Android");
        // If the network request fails, NoHttp falls back to a cached response, so the tags can
        // still appear offline after one earlier success.
        request.setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        CallServer.getRequestInstance().add(getActivity(), NOHTTP_WHAT_HOTKEYS, request, objectListener, true, true);
    }
    /**
     * The single callback for all four request codes. The what value chooses the branch, and any
     * other code does nothing.
     */
    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            if(what == NOHTTP_WHAT_HOTKEYS){
                JSONObject object = response.get();
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // With an empty data array, mVals keeps whatever it held before, which is null
                    // on first load. In that case no tags are added.
                    if(!(jsonArray.length()==0)){
                        mVals = new String[jsonArray.length()];
                        for (int i=0;i<jsonArray.length();i++){
                            mVals[i] = jsonArray.getString(i);
                       }
                    }

                    LayoutInflater mInflater = LayoutInflater.from(getActivity());
                    // Tags are appended without clearing the layout, so each successful hotKeys
                    // response adds its keywords after any tags already shown.
                    for (int i = 0; mVals != null && i < mVals.length; i++)
                    {
                        final TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                                mFlowLayout, false);
                        tv.setText(mVals[i]);
                        mFlowLayout.addView(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a tag resets paging, shows the cancel and cover
                                // controls, and puts the tag text in the box so the screen matches
                                // a typed search.
                                statePageFoot = 1;
                                coverText.setVisibility(View.VISIBLE);
                                cancelText.setVisibility(View.VISIBLE);
                                editText.setText(tv.getText().toString());
                                Request<JSONObject> request = null;
                                try {
                                    searchKeys = URLEncoder.encode(tv.getText().toString(),"UTF-8");
                                    request=NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"/vr/video/search?channelId=0"+"&key="+
                                            searchKeys);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                MyLog.e(StaticConstantClass.TAG,"searchKeys:"+searchKeys);
                                Map<String,String> maps = new HashMap<String,String>();
                                maps.put("channelId","0");
                                // The raw tag text is stored, so later load-more and refresh
                                // requests sign the same keyword.
                                edittextKeys =tv.getText().toString();
                                maps.put("key",tv.getText().toString());
                                String value= APIManager.getSignature(maps);
                                MyLog.e(StaticConstantClass.TAG,"   singvalue:"+value);
                                request.addHeader("access_key","YOUR_ACCESS_KEY");
                                request.addHeader("signature",value);
                                request.addHeader("version","1.0");
                                request.addHeader("devType", "Android");

                                // A tapped tag's results go through the same branch as a typed
                                // search.
                                CallServer.getRequestInstance().add(getActivity(),NOHTTP_WHAT_SEARCH_KEYS,request, objectListener, true, true);
                            }
                        });
                     }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(what== NOHTTP_WHAT_SEARCH_KEYS){
                // Handles a new search. The totalElements count decides between the empty-result
                // image and the results grid.
                JSONObject jsonObject = response.get();
                MyLog.e(StaticConstantClass.TAG,"       :"+jsonObject.toString());

                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    int num = jsonObject1.getInt("totalElements");
                    // No results: the hot-tag home and the grid are hidden, the empty image is
                    // shown and stateBack is set to 3. The bottom bar is left as it was.
                    if(num == 0){
                        searchNothingImage.setVisibility(View.VISIBLE);
                        hotSearchHomeRelay.setVisibility(View.INVISIBLE);
                        MainActivity.stateBack = 3;
                        pullToRefreshView.setVisibility(View.INVISIBLE);

                    }else {
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        searchNothingImage.setVisibility(View.INVISIBLE);
                        hotSearchHomeRelay.setVisibility(View.INVISIBLE);
                        JSONArray jsonArray = jsonObject1.getJSONArray("videoList");
                        // Replaces the list and builds a new adapter on it. Load-more and refresh
                        // later add to this same list object and notify this adapter.
                        videoBeanList = JSON.parseArray(jsonArray.toString(), ClassifyVideoBean.class);

                        adapter = new ClassifyGridViewAdapter(getActivity(), videoBeanList);
                        gridView.setAdapter(adapter);
                        // The bottom bar is hidden while results are shown, and cancel shows it
                        // again.
                        StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.GONE);
                        MainActivity.stateBack = 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(what== NOHTTP_WHAT_SEARCH_MORE){
                // The page counter goes up as soon as any load-more success arrives, before the
                // body is parsed. For example, if page=1 was sent, the next footer pull sends
                // page=2.
                statePageFoot++;
                MyLog.e(StaticConstantClass.TAG,"0");

                JSONObject jsonObject = response.get();
                MyLog.e(StaticConstantClass.TAG,"jsonObject:"+jsonObject);
                try {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("videoList");

                    MyLog.e(StaticConstantClass.TAG,"1");
                    List<ClassifyVideoBean> videoBeanList1 = JSON.parseArray(jsonArray.toString(), ClassifyVideoBean.class);
                    // An empty page adds nothing, but the footer pull is still completed below.
                    if (videoBeanList1.size()==0){
                        MyLog.e(StaticConstantClass.TAG,"2");
                    }else{
                        MyLog.e(StaticConstantClass.TAG,"huo qu nei rong :"+videoBeanList1.toString());

                        // New items are appended after the existing ones, so the grid keeps its
                        // earlier pages.
                        videoBeanList.addAll(videoBeanList1);
                        adapter.notifyDataSetChanged();
                    }
                    MyLog.e(StaticConstantClass.TAG,"3");

                    // Ends the footer pull animation. The catch block does the same, so a
                    // malformed body also releases the footer.
                    pullToRefreshView.onFooterRefreshComplete();
                    MyLog.e(StaticConstantClass.TAG,"4");

                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefreshView.onFooterRefreshComplete();
                }
            }else if(what== NOHTTP_WHAT_SEARCH_REFRESH){
                // A refresh rebuilds the list from the response and starts paging again at 1.
                videoBeanList.clear();
                statePageFoot=1;
                JSONObject jsonObject = response.get();
                MyLog.e(StaticConstantClass.TAG,"jsonObject:"+jsonObject);
                try {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("videoList");

                    List<ClassifyVideoBean> videoBeanList1 = JSON.parseArray(jsonArray.toString(), ClassifyVideoBean.class);

                    if (videoBeanList.size()==0){
                        MyLog.e(StaticConstantClass.TAG,"长度为0");
                    }else{
                        MyLog.e(StaticConstantClass.TAG,"长度不为0");
                    }
                    // Fills the cleared list in place and notifies the adapter, so the grid keeps
                    // the adapter it had.
                    videoBeanList.addAll(videoBeanList1);
                    adapter.notifyDataSetChanged();
                    // Ends the header pull and sets the last-updated label to the current local
                    // time.
                    pullToRefreshView.onHeaderRefreshComplete(("更新于:" + new Date()
                            .toLocaleString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefreshView.onHeaderRefreshComplete();
                }
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            MyLog.e(StaticConstantClass.TAG,"onFailed");
            // A failed load-more or refresh still ends its pull.
            if(what== NOHTTP_WHAT_SEARCH_MORE){
                pullToRefreshView.onFooterRefreshComplete();
            }else if(what== NOHTTP_WHAT_SEARCH_REFRESH){
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }
    };
    /**
     * Sends the next page for the current keyword when the footer is pulled. Type strings other
     * than "searchMore" do nothing.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view, String bottomType) {
        switch (bottomType){
            case "searchMore":
                // The query uses the encoded searchKeys and the current statePageFoot, and the
                // signature map uses the raw edittextKeys and the page as a string, so both
                // describe the same request.
                Request<JSONObject> request=NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/search?channelId=0"+"&key="+searchKeys+"&page="+statePageFoot);
                Map<String,String> maps = new HashMap<String,String>();
                maps.put("channelId","0");
                maps.put("key",edittextKeys);
                maps.put("page",statePageFoot+"");
                String value=APIManager.getSignature(maps);
                MyLog.e(StaticConstantClass.TAG,"   singvalue:"+value);
                request.addHeader("access_key","YOUR_ACCESS_KEY");
                request.addHeader("signature",value);
                request.addHeader("version","1.0");
                CallServer.getRequestInstance().add(getActivity(),NOHTTP_WHAT_SEARCH_MORE,request, objectListener, true, true);

                break;
        }

    }
    /**
     * Reloads the first results for the current keyword when the header is pulled. Type strings
     * other than "searchRefresh" do nothing.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view, String type) {
        switch (type){
            case "searchRefresh":
                // This sends no page parameter. Its results replace the list in the
                // NOHTTP_WHAT_SEARCH_REFRESH branch.
                Request<JSONObject> request=NoHttp.createJsonObjectRequest(StaticConstantClass.URL+"vr/video/search?channelId=0"+"&key="+searchKeys);
                Map<String,String> maps = new HashMap<String,String>();
                maps.put("channelId","0");
                maps.put("key",edittextKeys);
                String value=APIManager.getSignature(maps);
                MyLog.e(StaticConstantClass.TAG,"   singvalue:"+value);
                request.addHeader("access_key","YOUR_ACCESS_KEY");
                request.addHeader("signature",value);
                request.addHeader("version","1.0");
                CallServer.getRequestInstance().add(getActivity(),NOHTTP_WHAT_SEARCH_REFRESH,request, objectListener, true, true);
                break;
        }

    }



}
