/*
 * ViewPager that swallows the IllegalArgumentException its touch interception can throw during
 * multi-touch, and treats that event as not intercepted.
 */
package com.android.circle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用ViewPager:屏蔽PhotoView多点缩放时ViewPager抛出的异常
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event with the child view, so its gesture continues.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多点触控时pointerIndex越界,忽略本次事件
            return false;
        }
    }
}
