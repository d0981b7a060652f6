/*
 * Scroll container that drags its single child past the top or bottom edge and springs it back
 * when the finger lifts. The child's laid-out bounds are saved in originalRect after each layout.
 * dispatchTouchEvent moves the child directly with layout() at half the finger distance.
 * resetContentPosition animates the child back and restores those bounds. The edge checks isAtTop
 * and isAtBottom decide which directions may bounce.
 */
package com.android.circle.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 描述：回弹滚动视图容器，当列表滚动到顶部或底部继续上下滑动的时候提供回弹效果
 */
public class BounceScrollView extends ScrollView {
    private static final float DRAG_RATIO = 0.5f;
    private static final int ANIMATION_DURATION_MS = 300;

    private View contentView;
    private float lastTouchY;
    private final Rect originalRect = new Rect();

    private boolean canPullDown = false;
    private boolean canPullUp = false;
    private boolean isContentMoved = false;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Caches the first child as the view that bounces; the addView overrides call this again
        // so children added in code are cached too.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        onFinishInflate();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        onFinishInflate();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        onFinishInflate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentView != null) {
            // Records the resting bounds after every layout; the drag offset and the snap-back are
            // both measured from these.
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (contentView == null) {
            return super.dispatchTouchEvent(event);
        }

        // A touch at or beyond the top or bottom edge is consumed here and never reaches
        // ScrollView; a displaced child is snapped back first.
        boolean isBeyoundScrollView = event.getY() >= getHeight() || event.getY() <= 0;
        if (isBeyoundScrollView) {
            if (isContentMoved) {
                resetContentPosition();
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canPullDown = isAtTop();
                canPullUp = isAtBottom();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                resetContentPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the gesture began away from both edges, the flags are checked again on each
                // move, so a scroll that reaches an edge mid-gesture can start bouncing from the
                // current finger position.
                if (!canPullDown && !canPullUp) {
                    lastTouchY = event.getY();
                    canPullDown = isAtTop();
                    canPullUp = isAtBottom();
                    break;
                }

                int deltaY = (int) (event.getY() - lastTouchY);
                // Content shorter than the viewport makes both flags true, so it may bounce in
                // either direction.
                boolean isScrollable = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0) || (canPullUp && canPullDown);
                if (isScrollable) {
                    // Halves the finger distance: a 120 px downward drag at the top shifts the
                    // child 60 px.
                    int offsetY = (int) (deltaY * DRAG_RATIO);
                    contentView.layout(originalRect.left, originalRect.top + offsetY, originalRect.right, offsetY + originalRect.bottom);
                    isContentMoved = true;
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private void resetContentPosition() {
        if (isContentMoved) {
            // Animates from the displaced top toward the saved top over 300 ms while the layout
            // snaps straight back; clearing the flags makes the next gesture re-check the edges.
            TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
            anim.setDuration(ANIMATION_DURATION_MS);
            contentView.startAnimation(anim);

            contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
            canPullDown = false;
            canPullUp = false;
            isContentMoved = false;
        }
    }

    private boolean isAtTop() {
        // True at scroll offset 0, or when the content is shorter than the viewport plus the
        // scroll offset.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
