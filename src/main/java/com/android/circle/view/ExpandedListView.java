/*
 * ListView that measures itself tall enough to show all of its items instead of scrolling within a
 * bounded height.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：自定义ListView
 */
public class ExpandedListView extends ListView {
    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandedListView(Context context) {
        super(context);
    }

    //扩大测量空间，以适应显示全部ListView
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size Integer.MAX_VALUE >> 2 fits MeasureSpec's 30-bit size field; with AT_MOST,
        // ListView sums every row's height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
