/*
 * ListView that always measures to the combined height of all its rows.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：自定义ListView
 */
public class FullListView extends ListView {
    public FullListView(Context context) {
        super(context);
    }

    public FullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height limit with AT_MOST and the largest size that fits
        // MeasureSpec's 30-bit size field, so every row is measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
