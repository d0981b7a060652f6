/*
 * RecyclerView adapter that wraps another adapter and appends one footer row showing the single
 * LoadMoreFooter view. Counts, view types and binding for positions before the footer are passed
 * to the inner adapter. The last position always reports TYPE_FOOTER and gets a holder around that
 * shared footer view.
 */
package com.android.common.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description : 给列表末尾加上加载更多视图的包装适配器
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //底部视图类型，与内部适配器的类型区分
    public static final int TYPE_FOOTER = 0x7ffffff0;

    private final RecyclerView recyclerView;
    private final LoadMoreFooter footer;
    private final RecyclerView.Adapter inner;

    public FooterAdapter(RecyclerView recyclerView, LoadMoreFooter footer, RecyclerView.Adapter inner) {
        this.recyclerView = recyclerView;
        this.footer = footer;
        this.inner = inner;
    }

    @Override
    public int getItemCount() {
        //底部视图固定在最后
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 inner items, positions 0-4 go to the inner adapter and position 5 is the footer.
        if (position == inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An inner view type equal to TYPE_FOOTER would be built as the footer, so inner adapters
        // must avoid that value.
        if (viewType == TYPE_FOOTER) {
            //先从旧的父控件移除
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            // Full width with wrap-content height, in RecyclerView's own LayoutParams type.
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footer);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are never bound; the footer's look is set through the LoadMoreFooter
        // state methods.
        if (position < inner.getItemCount() && !(holder instanceof FooterHolder)) {
            inner.onBindViewHolder(holder, position);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
