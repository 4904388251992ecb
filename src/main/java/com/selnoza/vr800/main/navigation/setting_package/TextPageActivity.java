/*
 * Base for the static settings pages. A subclass passes two string resource ids through its
 * constructor, and onCreate puts them into a shared layout and makes the back icon close the page.
 */
package com.selnoza.vr800.main.navigation.setting_package;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnoza.vr800.R;

/**
 * A settings page made of a title bar with a back icon and one text, both from strings.xml.
 */
public abstract class TextPageActivity extends Activity {

    private final int titleRes;
    private final int textRes;

    /**
     * Package-private, so only subclasses in this package can call it. The ids are only stored
     * here and are read once the views exist in onCreate.
     */
    TextPageActivity(int titleRes, int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.id_title)).setText(titleRes);
        ((TextView) findViewById(R.id.id_text)).setText(textRes);
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
