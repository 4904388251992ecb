/*
 * Builds the settings screen. The wifi-only video switch is kept in three places at once: the
 * static `MainActivity.isNeedWifi`, and the "wifi_video" key in the private "vr800_config"
 * preferences, stored as "yes" or "no". `SpecialActivity` reads that preference before it plays a
 * video. The cache row shows the image loader's disk cache size, worked out once when the view is
 * created by summing every file with `getFileSize` and formatting with `bytes2kb`, and clicking it
 * clears that cache. The other rows open the rule, question and about pages.
 */
package com.selnoza.vr800.main.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.vr800.R;
import com.selnoza.vr800.main.navigation.setting_package.AboutUsActivity;
import com.selnoza.vr800.main.navigation.setting_package.QuestionActivity;
import com.selnoza.vr800.main.navigation.setting_package.RuleActivity;
import com.selnoza.vr800.view.SwitchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

public class SettingFragment extends Fragment {

    private View view;
    private SwitchView viewSwitch1;
    private RelativeLayout clearCacheRely;
    private RelativeLayout ruleRely;
    private RelativeLayout issueRely;
    private RelativeLayout aboutRely;
    private TextView cacheSizeText;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        viewSwitch1 = (SwitchView) view.findViewById(R.id.view_switch1);
        clearCacheRely = (RelativeLayout) view.findViewById(R.id.id_cache);
        ruleRely = (RelativeLayout) view.findViewById(R.id.id_rule);
        issueRely = (RelativeLayout) view.findViewById(R.id.id_quession);
        aboutRely = (RelativeLayout) view.findViewById(R.id.id_about);
        cacheSizeText = (TextView) view.findViewById(R.id.id_cache_text);

        // The switch starts from the static flag, not from the stored preference.
        if(MainActivity.isNeedWifi){
            viewSwitch1.toggleSwitch(true);
        } else {
            viewSwitch1.toggleSwitch(false);
        }

        viewSwitch1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // The switch state, the static flag and the stored preference are all set together
                // so they do not drift apart.
                viewSwitch1.toggleSwitch(true);
                MainActivity.isNeedWifi = true;
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("vr800_config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("wifi_video", "yes");
                // `commit` writes the preference synchronously before it returns.
                editor.commit();
            }

            @Override
            public void toggleToOff() {
                viewSwitch1.toggleSwitch(false);
                MainActivity.isNeedWifi = false;
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("vr800_config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("wifi_video", "no");
                editor.commit();
            }
        });

        clearCacheRely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().clearDiskCache();
                // The label is set straight to "0.0M" rather than measured again, so its form
                // differs from the "MB"/"KB" text that `bytes2kb` produces.
                cacheSizeText.setText("0.0M");
            }
        });

        ruleRely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RuleActivity.class);
                startActivity(intent);
            }
        });

        issueRely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),QuestionActivity.class));
            }
        });

        aboutRely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
            }
        });

        // Any exception thrown while measuring is caught here, and the label keeps its layout
        // default.
        File filefolder = ImageLoader.getInstance().getDiskCache().getDirectory();
        try {
            long size = getFileSize(filefolder);
            cacheSizeText.setText(bytes2kb(size));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Divides by 1048576 and rounds up to two decimals; values above 1 are given in MB, all others
     * in KB. For example, 1572864 bytes gives "1.5MB". Exactly 1048576 bytes gives 1.0, which is
     * not above 1, so it gives "1024.0KB". Zero bytes gives "0.0KB".
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

    /**
     * Adds up file lengths depth-first through the subfolders. `listFiles` returns null when `f`
     * is not a readable directory, and the resulting exception goes to the caller's catch.
     */
    public long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
}
