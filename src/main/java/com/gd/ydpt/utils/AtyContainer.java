/*
 * One process-wide list of open screens. A screen such as NFCActivity adds itself on create and
 * removes itself on destroy, so finishAllActivity can close every listed screen at once.
 */
package com.gd.ydpt.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存打开的界面，以便一次关闭
 */
public class AtyContainer {

    private static final AtyContainer instance = new AtyContainer();
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AtyContainer() {
    }

    public static AtyContainer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes by equality; a screen that is not listed is ignored.
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // A finished screen leaves the list in its onDestroy, so walk a copy.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
    }
}
