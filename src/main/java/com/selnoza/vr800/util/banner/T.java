package com.selnoza.vr800.util.banner;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

    /** Shows text as a toast: long for durations of 3.5 s or more, short otherwise. */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
