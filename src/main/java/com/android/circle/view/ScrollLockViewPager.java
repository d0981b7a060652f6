/*
 * ViewPager whose swipe paging can be turned on or off; it starts locked, since scrollEnabled
 * defaults to false, until setScroll(true).
 */
package com.android.circle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：横向滑动viewpager
 */
public class ScrollLockViewPager extends ViewPager {
    //是否可滑动
    private boolean scrollEnabled;

    public ScrollLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLockViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Never intercepting passes touches on to the child views of the pages.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Consumes the touch without paging, so swipes are swallowed while locked.
            return true;
        }
    }

    /**
     * 设置是否可以滑动
     *
     * @param can
     */
    public void setScroll(boolean can) {
        scrollEnabled = can;
    }
}
