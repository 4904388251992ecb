// Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update, an app update service).
// Written from this app's calls only: this build has no update service, so a check always finds
// no update and only logs that.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        Log.d(TAG, "update check for " + context.getPackageName() + ": no update available");
    }
}
