package com.selnoza.vr800.main.navigation.setting_package;

import com.selnoza.vr800.R;

/**
 * The rule page of the settings tab.
 */
public class RuleActivity extends TextPageActivity {

    public RuleActivity() {
        super(R.string.rule_title, R.string.rule_text);
    }
}
