package com.selnoza.vr800.main.navigation.setting_package;

import com.selnoza.vr800.R;

/**
 * The question page of the settings tab.
 */
public class QuestionActivity extends TextPageActivity {

    public QuestionActivity() {
        super(R.string.question_title, R.string.question_text);
    }
}
