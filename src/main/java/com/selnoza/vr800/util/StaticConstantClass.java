package com.selnoza.vr800.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnoza.vr800.main.navigation.MainActivity;

/**
 * Values shared by every screen: the log tag, the API base address and the running MainActivity.
 */
public class StaticConstantClass {

    public static final String TAG = "vr800";

    /**
     * Base address of the API, ending in "/". Callers append paths such as "vr/index". It points at
     * this machine; a test or a run sets it to the port of the API stand-in.
     */
    public static String URL = "http://127.0.0.1:8800/";

    /**
     * The running MainActivity, set in its onCreate.
     */
    public static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * True when the active network is connected Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
