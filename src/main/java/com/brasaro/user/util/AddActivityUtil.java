/*
 * Static list that addActivity fills and finishAll works through, finishing every activity in the
 * order added and then emptying the list.
 */
package com.brasaro.user.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Screens of one flow, finished together when the flow ends. */
public class AddActivityUtil {

    /**
     * Static, so it keeps its activities until finishAll is called.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
