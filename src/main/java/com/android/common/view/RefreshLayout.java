/*
 * A pull-to-refresh container that lays out a header view above a single content child and moves
 * both down by currentOffset as the user drags. dispatchTouchEvent feeds damped drag distances
 * into moveContent, which runs the RESET, PULL, LOADING, COMPLETE state machine and reports each
 * state and scroll step to a header that implements HeaderStateListener. On release, releaseDrag
 * and the inner AutoScroller animate the offset back to the refresh position or to zero through
 * the same moveContent path, so the state changes also happen during animations. Callers start a
 * refresh with startRefresh and must end it with refreshComplete, which after a delay settles back
 * to RESET.
 */
package com.android.common.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

import com.android.common.net.CommonUtils;
import com.android.common.net.LogUtil;

/**
 * Description : 自定义刷新控件
 */
public class RefreshLayout extends ViewGroup {
    private static final String TAG = "RefreshLayout";

    /**
     * Finger movement is halved before damping, so a 20px finger move asks moveContent for 10px.
     */
    private static final float DRAG_RATE = .5f;
    private static final int INVALID_POINTER = -1;
    private static final int SCROLL_TO_TOP_DURATION = 800;
    private static final int SCROLL_TO_REFRESH_DURATION = 250;
    /**
     * Used as the default startRefresh delay and as each of the two waits in refreshComplete.
     */
    private static final long COMPLETE_DELAY = 500L;
    private static final int INITIAL_OFFSET = 0;

    private AutoScroller autoScroller;
    private int touchSlop;

    private View refreshHeader, content;
    private boolean pendingRefresh;

    /**
     * The header height captured on the first measure; targetOffset is restored from it because
     * each release subtracts 25dp from targetOffset.
     */
    private int initialTargetOffset;
    private boolean dispatchFocus;
    /**
     * Zero means the first swallowed touch in COMPLETE has not yet been timed.
     */
    private long completeTime;
    private State state = State.RESET;
    private boolean noMoreData;
    //判断控件是否测量过
    private boolean measured;
    /**
     * currentOffset is the content's top minus the top padding, that is, how far content and
     * header are pulled down; headerHeight and targetOffset are fixed on the first measure.
     */
    private int headerHeight, targetOffset, currentOffset, previousOffset, activePointerId;
    //是否正在拖动
    private boolean pulling, dragStarted;
    private float lastX, lastY, downY, downX;

    /**
     * The latest MOVE or POINTER_DOWN event; cancelTouch copies it to build a cancel event.
     */
    private MotionEvent lastEvent;
    /**
     * 是否已超过滑动阈值
     */
    private boolean isDragging;

    public void setTitle(String title) {
        defaultHeader.setTvTitle(title);
    }

    public interface RefreshListener {

        void onRefresh();
    }

    private RefreshListener refreshListener;
    /**
     * Always the built-in header; setTitle and setNoMoreData still act on it after
     * setRefreshHeader installs a different header.
     */
    RefreshHeaderView defaultHeader;

    public RefreshLayout(Context context) {
        // The two-argument constructor already creates and adds a header; the one created here
        // replaces it, and setRefreshHeader removes the first.
        this(context, null);
        defaultHeader = new RefreshHeaderView(getContext());
        defaultHeader.setNoMoreVisible(noMoreData);
        setRefreshHeader(defaultHeader);

    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        autoScroller = new AutoScroller();
        defaultHeader = new RefreshHeaderView(getContext());
        defaultHeader.setNoMoreVisible(noMoreData);
        setRefreshHeader(defaultHeader);
    }

    public void setRefreshHeader(View header) {
        // Null and the current header are ignored; a header without layout params gets full width
        // and wrap height so that measureChild can size it.
        if (header != null && header != refreshHeader) {
            if (refreshHeader != null) {
                removeView(refreshHeader);
            }

            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            refreshHeader = header;
            addView(refreshHeader);
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }


    public void refreshComplete() {
        // After COMPLETE_DELAY the state moves to COMPLETE; content at rest is reset at once,
        // content left pulled out with no finger down scrolls home after another delay, and if a
        // finger is down, releaseDrag on lift returns it because the state is no longer LOADING.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateState(State.COMPLETE);
                LogUtil.log("刷新完成");
                if (currentOffset == INITIAL_OFFSET) {
                    updateState(State.RESET);
                    LogUtil.log("刷新重置");
                } else if (!pulling) {
                    LogUtil.log("刷新自动复位");
                    postDelayed(scrollToTopRunnable, COMPLETE_DELAY);
                }
            }
        }, COMPLETE_DELAY);
    }

    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            autoScroller.scrollToOffset(INITIAL_OFFSET, SCROLL_TO_TOP_DURATION);
        }
    };

    private Runnable scrollToRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The refresh waits in pendingRefresh until AutoScroller finishes this scroll and
            // calls triggerPendingRefresh(true); a touch-down in between clears it.
            pendingRefresh = true;
            updateState(State.PULL);
            if (measured) {
                targetOffset = initialTargetOffset;
            }
            // The refresh position is 25dp above the header's bottom; for example, a 150px header
            // at 3x density gives 150 - 75 = 75px.
            int offset = CommonUtils.dpToPxApp(25);
            autoScroller.scrollToOffset(targetOffset - offset, SCROLL_TO_REFRESH_DURATION);
        }
    };

    public void startRefresh() {
        startRefreshDelayed(COMPLETE_DELAY);
    }

    public void startRefreshDelayed(long delay) {
        if (state == State.RESET) { //只有静止时才操作
            // A call made while the layout is not at rest is dropped, not queued.
            postDelayed(scrollToRefreshRunnable, delay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (content == null) {
            findContentView();
        }

        if (content != null) {

            int widthSize = getMeasuredWidth();
            // The content is forced to exactly this layout's size minus padding.
            content.measure(MeasureSpec.makeMeasureSpec(
                    widthSize - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY));

            measureChild(refreshHeader, widthMeasureSpec, heightMeasureSpec);

            // The header height is read only on the first pass that finds content, so later
            // changes to the header's size do not update headerHeight or targetOffset.
            if (!measured) {
                measured = true;
                headerHeight = refreshHeader.getMeasuredHeight();
                targetOffset = headerHeight;
                initialTargetOffset = targetOffset;
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }

        if (content == null) {
            findContentView();
        }

        if (content == null) {
            return;
        }

        final View contentView = content;
        int childLeft = getPaddingLeft();
        // The content sits currentOffset below the top padding.
        int childTop = getPaddingTop() + currentOffset;
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        int headerWidth = refreshHeader.getMeasuredWidth();
        // The header is centred horizontally with its bottom edge at currentOffset, so at offset 0
        // it sits fully above the visible area; a 150px header at offset 60 spans -90 to 60.
        refreshHeader.layout((width / 2 - (headerWidth / 2)), -headerHeight + currentOffset, (width / 2 + (headerWidth / 2)), currentOffset);
    }

    private void findContentView() {
        // The content is the first child that is not the header; it is cached and never looked up
        // again.
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(refreshHeader)) {
                    content = child;
                    break;
                }
            }
        }
    }

    /**
     * Description:  设置、释放焦点
     */
    public void setDispathFocus(boolean dispatchFocus) {
        // Clearing pulling lets refreshComplete's auto-return run even if the gesture it
        // interrupts never delivered an up event.
        this.dispatchFocus = dispatchFocus;
        pulling = false;
    }

    private int dispatchHeight = 0;

    /**
     * Description: 从ScrollView中的Y坐标开始拦截点击事件、如果为0，则拦截全部点击事件
     */
    public void setDispathHeight(int dispathHeight) {
        // Zero is kept as zero, so no region applies; any other value is converted from dp to
        // pixels.
        if (dispathHeight == 0) {
            this.dispatchHeight = 0;
        } else {
            this.dispatchHeight = CommonUtils.dpToPxApp(dispathHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pass-through path, with no pulling: while LOADING or COMPLETE, touches are swallowed,
        // but in COMPLETE a touch more than 1000 ms after the first swallowed one forces RESET and
        // is delivered.
        if (dispatchFocus || (event.getY() < dispatchHeight)) {
            if (state == State.LOADING || state == State.COMPLETE) {

                if (state == State.COMPLETE) {
                    if (completeTime == 0) {
                        completeTime = System.currentTimeMillis();
                    } else {
                        if ((System.currentTimeMillis() - completeTime) > 1000) {
                            completeTime = 0;
                            LogUtil.log("自动恢复");
                            updateState(State.RESET);
                            return super.dispatchTouchEvent(event);
                        }
                    }

                }
                return false;
            }
            return super.dispatchTouchEvent(event);
        }

        boolean handled = false;
        if (!isEnabled() || content == null) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (measured) {//恢复目标偏移量
                    targetOffset = initialTargetOffset;
                }
                activePointerId = event.getPointerId(0);
                pendingRefresh = false;
                pulling = true;
                dragStarted = false;
                isDragging = false;
                previousOffset = currentOffset;
                // The offset is read again from the content's real position, which may have been
                // left partway by a stopped animation.
                currentOffset = content.getTop() - getPaddingTop();
                lastX = downX = event.getX(0);
                lastY = downY = event.getY(0);
                //停止滚动，并取消待执行的复位、刷新任务
                autoScroller.stopScroll();
                removeCallbacks(scrollToTopRunnable);
                removeCallbacks(scrollToRefreshRunnable);
                // The down event is always forwarded to children and reported as handled, so this
                // layout keeps receiving the rest of the gesture.
                super.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:

                if (activePointerId == INVALID_POINTER) {
                    return super.dispatchTouchEvent(event);
                }
                lastEvent = event;
                float x = 0, y = 0;
                try {
                    // An unknown pointer id gives index -1, and getX then throws; the catch passes
                    // the event to children instead.
                    x = event.getX(MotionEventCompat.findPointerIndex(event, activePointerId));
                    y = event.getY(MotionEventCompat.findPointerIndex(event, activePointerId));
                } catch (Exception e) {
                    //指针索引无效时忽略本次移动
                    LogUtil.log("出现系统崩溃异常_android自己的崩溃");
                    handled = super.dispatchTouchEvent(event);
                    break;
                }

                // The delta is measured from the previous event, not from the down point, so each
                // event moves the content only by its own share.
                float offsetY = (y - lastY) * DRAG_RATE;
                lastX = x;
                lastY = y;

                // Pulling begins only after the finger has moved more than touchSlop from where it
                // went down, so taps reach children unchanged.
                if (!isDragging && Math.abs(y - downY) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    boolean isTouchDown = offsetY > 0;
                    boolean canScrollTop = canChildScrollUp();
                    boolean isScrollUp = !isTouchDown;
                    boolean isScrollTopOffsetOut = currentOffset > 0;

                    // The content moves when pulling down while the child is at its top, or when
                    // pushing up while the content is still pulled out; otherwise the child
                    // scrolls normally.
                    if ((isTouchDown && !canScrollTop) || (isScrollUp && isScrollTopOffsetOut)) {
                        moveContent(offsetY);
                        handled = true;
                    } else {
                        handled = super.dispatchTouchEvent(event);
                    }
                } else {
                    handled = super.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Restoring first keeps repeated releases from subtracting 25dp again and again
                // from targetOffset.
                if (initialTargetOffset != 0) {

                    targetOffset = initialTargetOffset;
                }
                int offset = CommonUtils.dpToPxApp(25);
                targetOffset = targetOffset - offset;
                // Only content that is pulled out needs animating back.
                if (currentOffset > INITIAL_OFFSET) {
                    releaseDrag();
                }
                activePointerId = INVALID_POINTER;
                handled = super.dispatchTouchEvent(event);

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int actionIndex = MotionEventCompat.getActionIndex(event);
                if (actionIndex < 0) {
                    return super.dispatchTouchEvent(event);
                }
                lastX = event.getX(actionIndex);
                lastY = event.getY(actionIndex);
                lastEvent = event;
                // The new finger becomes the active pointer and the drag continues from its
                // position.
                activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
                handled = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                // onPointerUp has just moved activePointerId to a remaining finger, so these reads
                // follow that finger.
                lastY = event.getY(event.findPointerIndex(activePointerId));
                lastX = event.getX(event.findPointerIndex(activePointerId));
                handled = super.dispatchTouchEvent(event);
                break;
            default:
                handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    private void moveContent(float offsetY) {
        // Sub-pixel moves that round to 0 are ignored.
        int dis = Math.round(offsetY);
        if (dis == 0) {
            return;
        }
        //初次拖动时取消子控件的点击事件
        if (!dragStarted && pulling && currentOffset > 0) {
            // The child is cancelled only once per gesture, and only when a drag moves content
            // that is already pulled out.
            cancelTouch();
            dragStarted = true;
        }
        /**
         * 最终移动距离
         */
        int distance = dis;
        //移动后的顶点位置
        int nextOffset = Math.max(INITIAL_OFFSET, currentOffset + distance);
        // Downward moves past targetOffset are damped: with target 100 and next offset 150,
        // percent is 0.5 and tension is 0.5 - 0.0625 = 0.4375, so a 10px move becomes 5px; at
        // three times the target, tension reaches 1 and downward movement stops.
        float scrollTop = nextOffset - targetOffset;
        float percent = Math.max(0, Math.min(scrollTop, targetOffset * 2) / (float) targetOffset);
        float halfPercent = percent / 2;
        float tension = (float) (percent - Math.pow(halfPercent, 2));
        if (dis > 0) {
            distance = (int) (dis * (1 - tension));
            nextOffset = Math.max(INITIAL_OFFSET, currentOffset + distance);
        }

        // Leaving offset zero from rest enters PULL.
        if (state == State.RESET && currentOffset == INITIAL_OFFSET && nextOffset > INITIAL_OFFSET) {
            updateState(State.PULL);
        }
        //回到顶部时重置状态
        if (currentOffset > INITIAL_OFFSET && nextOffset <= INITIAL_OFFSET && (state == State.PULL || state == State.COMPLETE))
            updateState(State.RESET);

        // Crossing the target upward with no finger down, which happens during the release
        // animation, starts the refresh; adding the overshoot lands exactly on targetOffset, for
        // example 110 minus 40 stops at 75 instead of 70.
        if (state == State.PULL && !pulling && currentOffset > targetOffset && nextOffset <= targetOffset) {
            autoScroller.stopScroll();
            updateState(State.LOADING);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            distance += targetOffset - nextOffset;
        }
        setTargetOffsetTopAndBottom(distance);
        // The header gets the offsets as they were before this move, because
        // setTargetOffsetTopAndBottom has already updated them.
        if (refreshHeader instanceof HeaderStateListener) {
            ((HeaderStateListener) refreshHeader).onScroll(currentOffset, previousOffset, targetOffset, pulling, state);
        }

    }

    private void releaseDrag() {
        // While loading, content pulled past the target returns to it and content below it stays
        // put; in any other state it returns to zero. A release in PULL past the target therefore
        // animates toward zero, and moveContent starts the refresh when the animation crosses the
        // target.
        if (state == State.LOADING) {
            if (currentOffset > targetOffset) {
                autoScroller.scrollToOffset(targetOffset, SCROLL_TO_REFRESH_DURATION);
            }
        } else {
            autoScroller.scrollToOffset(INITIAL_OFFSET, SCROLL_TO_TOP_DURATION);
        }
    }

    /**
     * Posts itself once per frame; the Scroller runs from 0 to the requested distance, and each
     * tick passes only the change since the last tick to moveContent.
     */
    private class AutoScroller implements Runnable {

        private Scroller scroller;
        private int lastOffset;

        public AutoScroller() {
            scroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            // When the animation ends, a programmatic refresh waiting in pendingRefresh fires.
            boolean scrolling = scroller.computeScrollOffset() && !scroller.isFinished();
            if (!scrolling) {
                stopScroll();
                triggerPendingRefresh(true);
            } else {
                int currY = scroller.getCurrY();
                int distance = currY - lastOffset;
                lastOffset = currY;
                moveContent(distance);
                post(this);
                triggerPendingRefresh(false);
            }
        }

        public void scrollToOffset(int toOffset, int duration) {
            // The distance is measured from the offset at the moment of the call, and a distance
            // of zero starts nothing.
            int distance = toOffset - currentOffset;
            stopScroll();
            if (distance != 0) {
                scroller.startScroll(0, 0, 0, distance, duration);
                post(this);
            }
        }

        private void stopScroll() {
            removeCallbacks(this);
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }

            // Resetting lastOffset makes the next animation's deltas start from its own 0.
            lastOffset = 0;
        }

    }

    private void updateState(State state) {
        // Every call, even one that repeats the current state, invokes the matching header
        // callback when the header implements HeaderStateListener.
        this.state = state;
        final HeaderStateListener headerListener = refreshHeader instanceof HeaderStateListener ?
                (HeaderStateListener) refreshHeader : null;

        if (headerListener != null) {
            switch (state) {
                case RESET:
                    headerListener.onReset();
                    break;
                case PULL:
                    headerListener.onPull();
                    break;
                case LOADING:
                    headerListener.onLoading();
                    break;
                case COMPLETE:
                    headerListener.onComplete();
                    break;
            }
        }
    }

    public State getState() {
        return state;
    }


    private void setTargetOffsetTopAndBottom(int offset) {
        // Content and header always move by the same delta; previousOffset keeps the old value for
        // the header's onScroll.
        if (offset == 0 || content == null) {
            return;
        }
        content.offsetTopAndBottom(offset);
        refreshHeader.offsetTopAndBottom(offset);
        previousOffset = currentOffset;
        currentOffset = content.getTop() - getPaddingTop();
        invalidate();

    }

    private void cancelTouch() {
        if (lastEvent != null) {
            // The copied last event is sent as ACTION_CANCEL straight to the children through
            // super, so a press already started in a child does not also end as a click.
            MotionEvent cancel = MotionEvent.obtain(lastEvent);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);
        if (pointerId == activePointerId) {
            // If the lifted finger was the active one, the other of the first two pointers takes
            // over; lifting index 0 hands control to index 1.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            lastY = ev.getY(newPointerIndex);
            lastX = ev.getX(newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    public boolean canChildScrollUp() {
        // A true result blocks pulling down; below API 14 the check uses the list's first visible
        // position or the view's scrollY directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (content instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) content;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(content, -1) || content.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(content, -1);
        }
    }

    public void setNoMoreData() {
        this.noMoreData = true;
        if (defaultHeader != null) {
            defaultHeader.setNoMoreVisible(noMoreData);
        }
    }


    private void triggerPendingRefresh(boolean shouldTrigger) {
        // Only the end of an AutoScroller animation passes true, so a refresh requested through
        // startRefresh enters LOADING once the header has scrolled into place.
        if (pendingRefresh && shouldTrigger) {
            pendingRefresh = false;
            updateState(State.LOADING);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

}
