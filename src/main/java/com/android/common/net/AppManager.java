/*
 * Lazily created singleton that keeps a stack of Activities: addActivity pushes one, and
 * finishActivity removes it and finishes it unless it is already finishing or destroyed.
 */
package com.android.common.net;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 出栈并结束该Activity(已在结束或已销毁的不再重复finish)
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
