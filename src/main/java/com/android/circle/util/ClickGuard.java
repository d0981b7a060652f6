/*
 * Allows a click only if 2000 ms have passed since the previous call; every call, allowed or not,
 * restarts that window.
 */
package com.android.circle.util;

/**
 * 利用时间来控制防止快速点击
 */

public class ClickGuard
{
    private static final int MIN_INTERVAL = 2000;

    private static long lastClickTime;

    public static boolean isClickAllowed()
    {
        long currentTime = System.currentTimeMillis();
        boolean allow = currentTime - lastClickTime >= MIN_INTERVAL;
        lastClickTime = currentTime;
        return allow;
    }
}
