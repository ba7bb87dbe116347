/*
 * Keeps one process-wide list of activities, reached through a lazily created singleton.
 */
package com.ralralor.battery.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, registered by BaseActivity.
 */
public class ActivityManager {
    private static ActivityManager manager;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * synchronized so two first callers cannot create two managers.
     */
    public static synchronized ActivityManager getManager() {
        if (manager == null) {
            manager = new ActivityManager();
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes only the first equal entry, so an activity added twice is still listed once.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
