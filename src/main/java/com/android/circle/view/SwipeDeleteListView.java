/*
 * LoadMoreListView whose rows slide left to reveal a delete button. Each row must be a ViewGroup
 * whose child 0 sits in a LinearLayout and whose child 1 has a fixed width in its layout params.
 * ACTION_DOWN picks the touched row and widens its content to the screen width. Horizontal moves
 * shift the content's left margin, and ACTION_UP opens or closes the row. Only one row is tracked
 * at a time.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 描述：可左滑删除操作的列表控件
 */
public class SwipeDeleteListView extends LoadMoreListView {

    private int screenWidth;
    private ViewGroup itemView;
    private int downX;
    private int downY;

    //删除按钮的宽度
    private int deleteButtonWidth;
    //是否展开删除按钮
    private boolean menuOpened;
    private LinearLayout.LayoutParams contentParams;

    public SwipeDeleteListView(Context context, AttributeSet attrs) {
        // There is no single-argument constructor, so this list is created with attributes.
        this(context, attrs, 0);
    }

    public SwipeDeleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        //获取屏幕宽度
        screenWidth = outMetrics.widthPixels;
    }

    /**
     * touch事件监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events return here without the parent's handling when a horizontal swipe is
                // in progress.
                return onActionMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 事件处理--按下
     *
     * @param event
     */
    private void onActionDown(MotionEvent event) {
        //关闭展开的项目
        if (menuOpened) {
            // An open row is closed on the next press anywhere, before a new row is picked.
            closeMenu();
        }
        downX = (int) event.getX();
        downY = (int) event.getY();
        //获取触屏位置对应的item的索引
        int position = pointToPosition(downX, downY) - getFirstVisiblePosition();
        //获取item所在的ViewGroup
        itemView = (ViewGroup) getChildAt(position);
        //按在列表项之外时不滑动
        if (itemView == null) {
            // A point off every row gives a null child, and later move and up events then do
            // nothing.
            return;
        }
        //获取删除按钮的宽度
        deleteButtonWidth = itemView.getChildAt(1).getLayoutParams().width;
        contentParams = (LinearLayout.LayoutParams) itemView.getChildAt(0).getLayoutParams();
        //调整item显示布局的宽度为屏幕宽度
        contentParams.width = screenWidth;
        itemView.getChildAt(0).setLayoutParams(contentParams);
    }

    /**
     * 事件处理--移动
     */
    private boolean onActionMove(MotionEvent event) {
        boolean handled = false;
        int moveX = (int) event.getX();
        int moveY = (int) event.getY();

        //判断是否横向滑动，是则在左滑时调整item位置，否则响应父类的行为
        if (itemView != null && Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
            // Only leftward drags move the row; a rightward horizontal move is still consumed but
            // leaves the margin unchanged.
            if (moveX < downX) {
                //计算移动大小
                int leftMargin = (moveX - downX) / 2;
                //限制移动最大值，最大为deleteButtonWidth
                if (Math.abs(leftMargin) >= deleteButtonWidth) {
                    // The row moves at half finger speed and stops at the button width: with a 200
                    // px button, a 300 px drag gives -150, and a 500 px drag gives -250, clamped
                    // to -200.
                    leftMargin = -deleteButtonWidth;
                }
                contentParams.leftMargin = leftMargin;
                itemView.getChildAt(0).setLayoutParams(contentParams);
            }
            // Returning true for horizontal moves stops the list from scrolling during a swipe.
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * 事件处理--抬起
     */
    private void onActionUp() {
        if (itemView == null) {
            return;
        }
        //当移动距离大于删除按钮宽度的一半时展开菜单
        if (-contentParams.leftMargin >= deleteButtonWidth / 2) {
            // Snaps fully open once the row has moved at least half the button width: 100 px for a
            // 200 px button.
            contentParams.leftMargin = -deleteButtonWidth;
            menuOpened = true;
        } else {
            //否则关闭菜单
            closeMenu();
        }
        itemView.getChildAt(0).setLayoutParams(contentParams);
    }

    /**
     * 关闭展开的菜单还原初始状态
     */
    public void closeMenu() {
        // Needs itemView and contentParams from an earlier press on a row.
        contentParams.leftMargin = 0;
        itemView.getChildAt(0).setLayoutParams(contentParams);
        menuOpened = false;
    }

    public boolean isMenuClosed() {
        return !menuOpened;
    }

}
