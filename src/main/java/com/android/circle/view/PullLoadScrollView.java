/*
 * ScrollView that adds a pull-up-to-load footer below caller content. It hosts one inflated root
 * layout; content goes into its content area through setView, and a LoadFooterView sits in its
 * footer area. When the view is at the bottom, upward finger moves grow the footer's bottom
 * margin, and passing 50 px marks it ready. Releasing the finger then starts a load, and a
 * Scroller animates the margin back to 0 through computeScroll. loading stays true from startLoad
 * until onLoadFinished, which blocks a second load.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.android.diananxin.R;

public class PullLoadScrollView extends ScrollView implements AbsListView.OnScrollListener {
    private static final int LOAD_TRIGGER_MARGIN = 50;
    private static final int RESTORE_DURATION_MS = 400;
    /**
     * The only value restoreState is set to; computeScroll applies scroller positions to the
     * footer margin only in this state.
     */
    private static final int RESTORING_STATE = 1;
    
    /**
     * Finger distance is divided by this: a 90 px pull adds 50 px of margin.
     */
    private static final float PULL_RESISTANCE = 1.8F;

    private LinearLayout contentLayout;
    private OnLoadListener loadListener;
    private AbsListView.OnScrollListener scrollListener;
    private OnScrollPositionListener scrollViewListener;
    private boolean autoLoadEnabled = false;
    private boolean pullLoadEnabled = true;
    private boolean loading = false;
    private float lastTouchY = -1F;
    private LoadFooterView footerView;
    private LinearLayout rootLayout;
    private Scroller scroller;
    private int restoreState;

    public PullLoadScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullLoadScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootLayout = (LinearLayout) View.inflate(context, R.layout.layout_load_scroll_view, null);
        contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Stores the view itself as the forwarding target of onScroll and onScrollStateChanged
        // until a caller sets another listener.
        setOnScrollListener(this);
        footerView = new LoadFooterView(context);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        footerParams.gravity = Gravity.CENTER;
        LinearLayout footerLayout = (LinearLayout) rootLayout.findViewById(R.id.footer_layout);
        footerLayout.addView(footerView, footerParams);

        // ScrollView hosts a single child, so caller content is added through setView and not
        // addView.
        addView(rootLayout);
    }

    /**
     * Add child view to the content layout.
     *
     * @param child The child view.
     */

    public void setView(View child) {
        if(rootLayout!=null) {
            if(contentLayout==null) {
                contentLayout = (LinearLayout)rootLayout.findViewById(R.id.content_layout);
            }
            // Children are stacked inside the content area, above the footer.
            contentLayout.addView(child);
        }
    }

    private void onPullReleased() {
        int bMargin = footerView.getBottomMargin();
        // A release away from the bottom leaves the footer margin as it is.
        if (!isAtBottom()) {
            return;
        }

        // Strictly greater than 50: a margin of exactly 50 px does not start a load.
        if (pullLoadEnabled && bMargin > LOAD_TRIGGER_MARGIN) { // invoke load callback
            startLoad();
        }

        // The footer always animates back to zero margin, whether or not a load started.
        restoreFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        this.autoLoadEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.setBottomMargin(0);
            footerView.hide();
            // The negative bottom padding, equal to the footer's height, collapses it; tapping
            // does nothing while pulling is off.
            footerView.setPadding(0, 0, 0, -1 * footerView.getHeight());
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears any load in progress and makes a tap on the footer start a load.
            loading = false;
            footerView.setPadding(0, 0, 0, 0);
            footerView.show();
            footerView.setState(LoadFooterView.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    startLoad();
                }
            });
        }
    }

    public void onLoadFinished() {
        if (loading) {
            loading = false;
            footerView.setState(LoadFooterView.STATE_NORMAL);
        }
    }

    private void pullFooter(float deltaMargin) {
        // The new margin is the current margin plus this move; a negative delta shrinks a footer
        // already pulled out.
        int bMargin = footerView.getBottomMargin() + (int) deltaMargin;

        // While loading, the footer keeps its loading state and the margin still follows the
        // finger.
        if (pullLoadEnabled && !loading) {
            if (bMargin > LOAD_TRIGGER_MARGIN) { // exceed trigger threshold
                footerView.setState(LoadFooterView.STATE_READY);
            } else {
                footerView.setState(LoadFooterView.STATE_NORMAL);
            }
        }

        footerView.setBottomMargin(bMargin);
        // Posted so the scroll to the bottom runs after the larger margin is laid out, which keeps
        // the growing footer in view.
        this.post(new Runnable() {
            @Override
            public void run() {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void restoreFooter() {
        int bMargin = footerView.getBottomMargin();
        if (bMargin > 0) {
            restoreState = RESTORING_STATE;
            // Animates the margin from its current value to 0 over 400 ms; invalidate starts the
            // computeScroll frames that apply it.
            scroller.startScroll(0, bMargin, 0, -bMargin, RESTORE_DURATION_MS);
            invalidate();
        }
    }

    public void startLoad() {
        // Ignores calls during a load, so a tap or a release cannot start a second one.
        if (!loading) {
            loading = true;

            footerView.setState(LoadFooterView.STATE_LOADING);

            // loading stays true even when no listener is called; only onLoadFinished or
            // re-enabling pulling clears it.
            notifyLoadListener();
        }
    }

    private void notifyLoadListener() {
        // Pulling must be enabled and a listener set for onLoad to be called.
        if (pullLoadEnabled && loadListener != null) {
            loadListener.onLoad();
        }
    }

    private boolean isAtBottom() {
        int scrollDis = Math.abs(getScrollY() + getHeight() - computeVerticalScrollRange());
        // True within 5 px of the bottom, or when scrolled down with the footer already pulled out
        // (&& binds tighter than ||). Example: scrollY 1200, height 800, range 2003 gives |2000 -
        // 2003| = 3, so at bottom.
        return scrollDis <= 5 || getScrollY() > 0 && footerView != null && footerView.getBottomMargin() > 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollPositionChanged(PullLoadScrollView.this, x, y, oldx, oldy);
        }
    }

    public boolean isAutoLoadEnabled() {
        return autoLoadEnabled;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollViewListener(OnScrollPositionListener listener) {
        scrollViewListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(absListView, firstVisiblePosition, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks no gesture in progress; the first event of a gesture sets the reference point.
        if (lastTouchY == -1F) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = ev.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Raw screen Y is used because the view's own scrolling would shift view-relative
                // coordinates; moving the finger up gives a negative delta.
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();

                // Pulls only at the bottom, and only when moving up or when the footer is already
                // out, so a downward move can shrink it again.
                if (isAtBottom() && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    pullFooter(-deltaY / PULL_RESISTANCE);
                }
            }
            break;
            default: {
                // Any other action, including UP and CANCEL, ends the gesture and applies the
                // release logic.
                lastTouchY = -1F;

                onPullReleased();
            }
            break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (restoreState == RESTORING_STATE) {
                // Each frame sets the footer margin to the scroller's current value until the
                // animation reaches 0.
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Requests another frame so computeScroll runs again until the scroller finishes.
            postInvalidate();
            notifyFooterScrolled();
        }

        super.computeScroll();
    }

    private void notifyFooterScrolled() {
        // Only a listener implementing OnLoadScrollListener receives footer scroll callbacks.
        if (scrollListener instanceof OnLoadScrollListener) {
            ((OnLoadScrollListener) scrollListener).onFooterScrolled(PullLoadScrollView.this);
        }
    }

    public interface OnScrollPositionListener {
        public void onScrollPositionChanged(PullLoadScrollView view,
                                            int curX, int curY, int oldX, int oldY);
    }

    public interface OnLoadScrollListener extends AbsListView.OnScrollListener {
        public void onFooterScrolled(View v);
    }

    public interface OnLoadListener {
        public void onLoad();
    }
}
