/*
 * Pages through a list of RelativeLayout views and advances one page per timer tick. The inner
 * LoopPagerAdapter reports a huge page count and maps each position back onto the list with a
 * modulo, so advancing past the last view shows the first again. A java.util.Timer fires on its
 * own thread and posts each step to the UI thread. The flags scrollEnabled and scrollLockItem are
 * read at every tick, so they pause paging without cancelling the timer.
 */
package com.android.circle.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：自动轮播控件
 */
public class AutoScrollViewPager extends ViewPager {


    public LoopPagerAdapter adapter;
    List<RelativeLayout> pageViews;
    Activity activity;
    Timer autoScrollTimer;//自动滚动计时器
    int autoScrollDelay = 5000; // 自动滚动延时(毫秒)
    int pendingPosition = 0;
    int currentPosition = 0;
    private String label;

    private String hint;
    /**
     * Any non-zero value makes each tick skip the page advance; zero lets ticks advance again. The
     * timer keeps running in both cases.
     */
    private int scrollLockItem = 0;
    private boolean scrollEnabled = true; //是否自动轮播

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置显示项，非0时暂停自动翻页
    public void setShowItem(int item) {
        scrollLockItem = item;
    }

    //停止自动轮播
    public void stopAutoScroll() {
        // Cancels and drops the timer but leaves scrollEnabled unchanged, so a later
        // startAutoScroll can create a fresh timer.
        if (autoScrollTimer != null) {
            autoScrollTimer.purge();
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    //设置是否启动自动轮播
    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
        if (!scroll) {
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer.purge();
                autoScrollTimer = null;
            }
        } else {
            // A running timer is always replaced, so calling setScroll(true) again restarts the
            // countdown from a full delay.
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer.purge();
                autoScrollTimer = null;
            }
            autoScrollTimer = new Timer();
            scheduleAutoScroll(autoScrollTimer);
        }

    }

    /**
     * 指定一个定时任务，让轮播自动执行
     *
     * @param autoScrollTimer
     */
    private void scheduleAutoScroll(Timer autoScrollTimer) {
        if (autoScrollTimer != null) {
            // Fixed-delay schedule: the first tick comes autoScrollDelay ms (5000 by default)
            // after scheduling, then one tick every autoScrollDelay ms.
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's thread, so the page change is posted to
                    // the UI thread through the view.
                    post(new Runnable() {
                        public void run() {
                            if (scrollEnabled && scrollLockItem == 0) {
                                setCurrentItem(getCurrentItem() + 1);
                            }
                        }
                    });
                }
            }, autoScrollDelay, autoScrollDelay);
        }
    }

    /**
     * 开启轮播
     */
    public void startAutoScroll() {
        // Creates a timer only when none is held, so repeated calls do not stack schedules.
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            scheduleAutoScroll(autoScrollTimer);
        }
    }


    /**
     * 页面适配器
     */
    public class LoopPagerAdapter extends PagerAdapter {
        List<RelativeLayout> views;
        RelativeLayout currentView;

        public LoopPagerAdapter(List<RelativeLayout> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A single view gives a count of 1, so it cannot be paged. Any other size reports
            // Integer.MAX_VALUE pages and relies on the modulo in instantiateItem.
            if (views.size() == 1) {
                return views.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Maps the virtual position onto the list: with 3 views, position 7 gives 7 % 3 =
                // 1. destroyItem leaves views attached, so the view is removed before it is added
                // again and is never added while it still has a parent.
                currentView = views.get(position % views.size());
                if (container != null) {
                    container.removeView(currentView);
                }
                container.addView(currentView);
            } catch (Exception e) {
            }
            return currentView;
        }

    }

}
