package com.selnoza.vr800.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every screen logs through one place.
 */
public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
