package com.selnoza.vr800.main.navigation.setting_package;

import com.selnoza.vr800.R;

/**
 * The about page of the settings tab.
 */
public class AboutUsActivity extends TextPageActivity {

    public AboutUsActivity() {
        super(R.string.about_title, R.string.about_text);
    }
}
