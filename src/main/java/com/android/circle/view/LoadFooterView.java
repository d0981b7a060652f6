/*
 * Pull-up loading footer built in code. An outer vertical LinearLayout holds one padded, centered
 * inner layout containing a single hint TextView. setState picks the hint for one of three states,
 * and the scroll container stretches the footer through the inner layout's bottom margin. hide and
 * show collapse the inner layout to zero height or restore wrap-content. Each geometry method
 * edits the inner layout's LayoutParams and reapplies them so a new layout pass is requested.
 */
package com.android.circle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载底部视图(PullLoadScrollView使用)
 */
public class LoadFooterView extends LinearLayout {

    /** 普通状态 */
    static final int STATE_NORMAL = 0;
    /** 松开加载 */
    static final int STATE_READY = 1;
    /** 正在加载 */
    static final int STATE_LOADING = 2;

    /**
     * Inner layout whose margin and height carry the drag distance and visibility; the outer view
     * keeps its own params.
     */
    private final LinearLayout contentLayout;
    private final TextView hintText;

    public LoadFooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10dp of padding on every side, rounded the same way as CommonUtil.dpToPx.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(padding, padding, padding, padding);
        hintText = new TextView(context);
        // Inside this LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
        // which the casts in the margin and height methods depend on.
        contentLayout.addView(hintText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starting in the normal state means the hint is never empty after construction.
        setState(STATE_NORMAL);
    }

    /**
     * 设置状态:0普通,1松开加载,2正在加载
     */
    public void setState(int state) {
        // Any value other than STATE_READY or STATE_LOADING, including unknown numbers, shows the
        // normal hint.
        if (state == STATE_READY) {
            hintText.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            hintText.setText("正在加载…");
        } else {
            hintText.setText("查看更多");
        }
    }

    /**
     * 底部外边距(上拉距离)
     */
    public int getBottomMargin() {
        return ((LayoutParams) contentLayout.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int margin) {
        // Negative margins are ignored and the previous margin stays, so the footer never shrinks
        // below its rest position.
        if (margin < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        params.bottomMargin = margin;
        contentLayout.setLayoutParams(params);
    }

    /**
     * 隐藏内容
     */
    public void hide() {
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        // Zero height collapses the content while the footer stays attached; the bottom margin is
        // left unchanged.
        params.height = 0;
        contentLayout.setLayoutParams(params);
    }

    /**
     * 显示内容
     */
    public void show() {
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(params);
    }
}
