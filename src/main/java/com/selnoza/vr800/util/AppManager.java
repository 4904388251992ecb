package com.selnoza.vr800.util;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the app's activities by name so that the exit path can finish them all.
 */
public class AppManager {

    private static AppManager instance;
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity, String name) {
        activities.put(name, activity);
    }

    /**
     * Finishes every activity held and forgets them.
     */
    public void finishActivity() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
