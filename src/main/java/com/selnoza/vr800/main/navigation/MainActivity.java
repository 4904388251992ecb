/*
 * Hosts the main screen's four bottom tabs and switches their fragments within one container.
 * onCreate wires the tab views to click handling and loads the saved Wi-Fi playback setting into
 * the static isNeedWifi flag. It then picks up any tab fragments the fragment manager already
 * holds by tag and shows the first tab. Each switch hides every known tab fragment, then either
 * adds the chosen one on first use or shows it again, so each tab fragment is created once and
 * kept. The back key reads the static stateBack value to undo a search or overlay state, to
 * consume a return from video playback, or to exit on a second press within two seconds.
 */
package com.selnoza.vr800.main.navigation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoza.vr800.R;
import com.selnoza.vr800.util.AppManager;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 竖版首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Bottom tab containers, icons and labels; resetImgs and setSelect restyle them.
     */
    private LinearLayout selectionLay;
    private LinearLayout classifyLay;
    private LinearLayout searchLay;
    private LinearLayout settingLay;
    private ImageView selectionImg;
    private ImageView classifyImg;
    private ImageView searchImg;
    private ImageView settingImg;
    private TextView selectionText;
    private TextView classifyText;
    private TextView searchText;
    private TextView settingText;

    /**
     * Tab fragments, each null until first shown or found by tag; hideFragment skips any that are
     * null.
     */
    private Fragment selectionTab;
    private Fragment classifyTab;
    private Fragment searchTab;
    private Fragment settingTab;

    /**
     * onKeyDown reads this value and sets it back to 0 after handling states 1, 2, 3 and 99.
     */
    public static int stateBack = 0;//[back] 0 正常状态 1 更多 2搜索有结果 3搜索无结果 99由播放视频返回
    /**
     * The back handler reaches this field through StaticConstantClass.getInstance() rather than
     * directly.
     */
    public LinearLayout bottomLinearLay;//底部导航栏

    /**
     * Static, so it is held by the class rather than per instance; onCreate refreshes it from
     * saved settings each time the activity is created.
     */
    public static boolean isNeedWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e(StaticConstantClass.TAG, "Main onCreate");
        //设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
        // Stores this activity in StaticConstantClass before any tab fragment is created.
        StaticConstantClass.instance = this;
        AppManager.getAppManager().addActivity(this, "MainActivity");
        UmengUpdateAgent.update(this);//友盟检测版本更新

        // Views must be found before initEvent attaches listeners and before setSelect restyles
        // them.
        initView();
        initEvent();
        //从配置文件片段信息里取出上次设置的 是否不在wifi状态下播放视频的状态
        SharedPreferences spf = getSharedPreferences("vr800_config", MODE_PRIVATE);
        // A missing key defaults to "yes", so a fresh install gets true, and any value other than
        // "yes" gives false.
        String wifiState = spf.getString("wifi_video", "yes");
        if (wifiState.equals("yes")) {
            MainActivity.isNeedWifi = true;

        } else {
            MainActivity.isNeedWifi = false;

        }
        // Tab fragments that the system brought back are shown again instead of added twice.
        FragmentManager fm = getSupportFragmentManager();
        // These tags must match the ones passed to transaction.add in setSelect, or restored
        // fragments would not be found and a second copy would be added.
        selectionTab = fm.findFragmentByTag("selection");
        classifyTab = fm.findFragmentByTag("classify");
        searchTab = fm.findFragmentByTag("search");
        settingTab = fm.findFragmentByTag("setting");
        // Opens on the first tab each time onCreate runs.
        setSelect(0);
    }


    private void initEvent() {
        selectionLay.setOnClickListener(this);
        classifyLay.setOnClickListener(this);
        searchLay.setOnClickListener(this);
        settingLay.setOnClickListener(this);
    }

    private void initView() {
        selectionLay = (LinearLayout) findViewById(R.id.id_tab_selection);
        classifyLay = (LinearLayout) findViewById(R.id.id_tab_classify);
        searchLay = (LinearLayout) findViewById(R.id.id_tab_search);
        settingLay = (LinearLayout) findViewById(R.id.id_tab_setting);

        selectionImg = (ImageView) findViewById(R.id.id_tab_selection_img);
        classifyImg = (ImageView) findViewById(R.id.id_tab_classify_img);
        searchImg = (ImageView) findViewById(R.id.id_tab_search_img);
        settingImg = (ImageView) findViewById(R.id.id_tab_setting_img);

        selectionText = (TextView) findViewById(R.id.id_tab_selection_text);
        classifyText = (TextView) findViewById(R.id.id_tab_classify_text);
        searchText = (TextView) findViewById(R.id.id_tab_search_text);
        settingText = (TextView) findViewById(R.id.id_tab_setting_text);

        bottomLinearLay = (LinearLayout) findViewById(R.id.id_main_bottom);
    }

    @Override
    public void onClick(View v) {
        // Clears every highlight first, so only the tab chosen by setSelect stays highlighted; an
        // id outside the four cases only clears.
        resetImgs();
        switch (v.getId()) {
            case R.id.id_tab_selection:
                setSelect(0);
                break;
            case R.id.id_tab_classify:
                setSelect(1);
                break;
            case R.id.id_tab_search:
                setSelect(2);
                break;
            case R.id.id_tab_setting:
                setSelect(3);
                break;
        }
    }

    /**
     * Sets all four tabs to the normal icon and a white label.
     */
    private void resetImgs() {
        selectionImg.setImageResource(R.mipmap.selection_nor);
        classifyImg.setImageResource(R.mipmap.classify_nor);
        searchImg.setImageResource(R.mipmap.search_nor);
        settingImg.setImageResource(R.mipmap.setting_nor);
        selectionText.setTextColor(getResources().getColor(R.color.white));
        classifyText.setTextColor(getResources().getColor(R.color.white));
        searchText.setTextColor(getResources().getColor(R.color.white));
        settingText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 隐藏四个fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (selectionTab != null) {
            transaction.hide(selectionTab);
        }
        if (classifyTab != null) {
            transaction.hide(classifyTab);
        }
        if (searchTab != null) {
            transaction.hide(searchTab);
        }
        if (settingTab != null) {
            transaction.hide(settingTab);
        }
    }


    /**
     * 切换
     */
    public void setSelect(int i) {
        // Hides all tabs, then adds or shows the one at index i (0 selection, 1 classify, 2
        // search, 3 setting) and highlights its button. An index outside 0 to 3 hides everything
        // and highlights nothing.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (i) {
            case 0:
                if (null == selectionTab) {//第一创建时
                    selectionTab = new NewSelectionFragment();
                    // Added under its tag so that findFragmentByTag in onCreate can find it after
                    // recreation.
                    transaction.add(R.id.id_content, selectionTab, "selection");
                } else {//再次切换
                    transaction.show(selectionTab);
                }
                selectionImg.setImageResource(R.mipmap.selection_ed);
                selectionText.setTextColor(getResources().getColor(R.color.jimo_blue_text));
                break;


            case 1:
                if (null == classifyTab) {//第一创建时
                    classifyTab = new ClassifyFragment();
                    transaction.add(R.id.id_content, classifyTab, "classify");
                } else {//再次切换
                    // Showing again keeps the existing view, so ClassifyFragment does not re-run
                    // onCreateView or reload its channels.
                    transaction.show(classifyTab);
                }
                classifyImg.setImageResource(R.mipmap.classify_ed);
                classifyText.setTextColor(getResources().getColor(R.color.jimo_blue_text));
                break;
            case 2:
                if (null == searchTab) {
                    searchTab = new SearchFragment();
                    transaction.add(R.id.id_content, searchTab, "search");
                } else {
                    transaction.show(searchTab);
                }
                searchImg.setImageResource(R.mipmap.search_ed);
                searchText.setTextColor(getResources().getColor(R.color.jimo_blue_text));
                break;
            case 3:
                if (null == settingTab) {
                    settingTab = new SettingFragment();
                    transaction.add(R.id.id_content, settingTab, "setting");
                } else {
                    transaction.show(settingTab);
                }
                settingImg.setImageResource(R.mipmap.setting_ed);
                settingText.setTextColor(getResources().getColor(R.color.jimo_blue_text));
                break;
        }
        // commit schedules the transaction to run later on the main thread rather than at once.
        transaction.commit();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyLog.e(StaticConstantClass.TAG, "Main onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent session tracking is paused and resumed together with the activity.
        MobclickAgent.onPause(this);
        MyLog.e(StaticConstantClass.TAG, "Main onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MyLog.e(StaticConstantClass.TAG, "Main onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.e(StaticConstantClass.TAG, "Main onStop");
    }

    /**
     * Time of the last prompting back press; 0 means none yet, so the first press always shows the
     * prompt.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (MainActivity.stateBack == 0) {
                // In state 0, a second press within 2000 ms finishes the activity and ends the
                // process; a slower press shows the prompt again and restarts the window. For
                // example, presses at t and t+1500 exit, while presses at t and t+2500 only prompt
                // twice.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    MyLog.e(StaticConstantClass.TAG, "Main KeyEvent.KEYCODE_BACK 退出");
                    AppManager.getAppManager().finishActivity();
                    System.exit(0);
                }
                return true;
            } else if (MainActivity.stateBack == 1) {//返回就是回到原来的机器状态
                MyLog.e(StaticConstantClass.TAG, "Main KeyEvent.KEYCODE_BACK 更多");
                StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.VISIBLE);
                MainActivity.stateBack = 0;
            } else if (MainActivity.stateBack == 2) {
                MyLog.e(StaticConstantClass.TAG, "Main KeyEvent.KEYCODE_BACK 搜索 有结果");
                StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.VISIBLE);
                MainActivity.stateBack = 0;
                // Returns the search screen to its hot-search view through SearchFragment's static
                // views and clears the query.
                SearchFragment.cancelText.setVisibility(View.GONE);
                SearchFragment.coverText.setVisibility(View.INVISIBLE);
                SearchFragment.searchNothingImage.setVisibility(View.INVISIBLE);
                SearchFragment.pullToRefreshView.setVisibility(View.INVISIBLE);
                SearchFragment.hotSearchHomeRelay.setVisibility(View.VISIBLE);
                SearchFragment.editText.setText("");
                return true;
            } else if (MainActivity.stateBack == 3) {//从搜索无结果的状态返回
                MyLog.e(StaticConstantClass.TAG, "Main KeyEvent.KEYCODE_BACK 搜索 无结果");
                StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.VISIBLE);
                MainActivity.stateBack = 0;
                // Same reset as state 2, except that pullToRefreshView is left untouched.
                SearchFragment.searchNothingImage.setVisibility(View.INVISIBLE);
                SearchFragment.hotSearchHomeRelay.setVisibility(View.VISIBLE);
                SearchFragment.coverText.setVisibility(View.INVISIBLE);
                SearchFragment.cancelText.setVisibility(View.GONE);
                SearchFragment.editText.setText("");
                return true;
            } else if (MainActivity.stateBack == 99) {
                MyLog.e(StaticConstantClass.TAG, "由播放视频界面返回而来");
                // Only resets the state and consumes the key, so coming back from playback never
                // shows the exit prompt.
                MainActivity.stateBack = 0;
                return true;
            }

        }

        // Other keys, and back in state 1 or in any unlisted state, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
