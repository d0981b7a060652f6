/*
 * Adapts a List to a RecyclerView, inflating one layout for every row and passing each item to the
 * subclass's convertItem. The mutation methods change the held list and then send the matching
 * fine-grained notification, so the RecyclerView can animate inserts and removals. Most methods
 * read items without a null check, so the list given to the constructor must be non-null for them.
 */
package com.android.common.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter<RecyclerHolder> {

    protected final LayoutInflater inflater;
    private int layoutId;

    protected final String tag = this.getClass().getSimpleName();
    protected List<T> items;

    public Context context;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    /** 获取数据列表 */
    public List<T> getItems() {
        return items;
    }

    /** 获取给定位置的项 */
    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    /** 移除给定位置项 */
    public void removeItem(int position) {
        // Out-of-range positions are ignored, and nothing is notified.
        if (position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);

        }
    }

    public void insertItem(T t, int position) {
        // position may equal size, which appends: with 3 items, position 3 adds a fourth and
        // position 4 is ignored.
        if (position <= items.size()) {
            items.add(position, t);
            notifyItemInserted(position);
        }
    }

    /** 添加一项 */
    public void addItem(T t) {
        insertItem(t, items.size());
    }

    public void clearItems() {
        if (items.size() > 0) {
            // The count is taken before clear so the removal notice covers the old rows.
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    /** 在给定位置添加一组数据 */
    public void insertItems(List<T> addedItems, int position) {
        // Ignored when the position is past the end or the added list is null or empty.
        if (position <= items.size() && addedItems != null && addedItems.size() > 0) {
            items.addAll(position, addedItems);
            notifyItemRangeInserted(position, addedItems.size());
        }
    }

    /** 添加一组数据 */
    public void addItems(List<T> addedItems) {
        if (addedItems == null || addedItems.size() == 0) return;
        insertItems(addedItems, items.size());
    }

    /** 替换所有数据并刷新界面 */
    public void setItems(List<T> items) {
        // Null or empty input clears the current list with a full refresh; otherwise a range
        // removal is followed by a range insertion.
        if (items == null || items.size() == 0) {
            if (this.items != null) {
                this.items.clear();
                notifyDataSetChanged();
            }
            return;
        }

        clearItems();
        addItems(items);
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        bindItem(holder, position);
    }

    /** 子类可重写定义自己holder，一般不用 */
    public RecyclerHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself.
        return new RecyclerHolder(context, inflater.inflate(layoutId, parent, false));
    }

    /** 子类可重写更新自己holder，一般不用 */
    public void bindItem(RecyclerHolder holder, int position) {
        // Uses items.get directly, so position must be in range here, unlike getItem.
        convertItem(holder, items.get(position), position);
    }

    /** 将单项数据绑定到holder */
    public abstract void convertItem(RecyclerHolder holder, T item, int position);

    /** 获取Item个数 */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
