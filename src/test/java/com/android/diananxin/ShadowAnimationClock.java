/*
 * Returned animation times rise by at least 16 ms per call and never fall behind uptime. The
 * static last value carries over between calls.
 */
package com.android.diananxin;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 测试用的动画时钟：Robolectric 的时钟只在测试推进时才走，而 Scroller 在同一时刻反复 post 自己，
 * 主线程就永远空不下来。每取一次动画时间就往前走一帧（16 毫秒），滚动才会结束
 */
@Implements(AnimationUtils.class)
public class ShadowAnimationClock {
    private static long last;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // For example, with last 100 and uptime 100 this returns 116, then 132.
        last = Math.max(last + 16, SystemClock.uptimeMillis());
        return last;
    }
}
