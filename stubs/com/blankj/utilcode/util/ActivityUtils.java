// Stand-in for blankj utilcode's ActivityUtils (the served 1.30.7 needs AndroidX at run time); only the members the app calls.
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityUtils {

    /**
     * Finishes every activity that Utils has seen created and not yet destroyed.
     */
    public static void finishAllActivities() {
        List<Activity> activities = new ArrayList<>(Utils.ACTIVITIES);
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
