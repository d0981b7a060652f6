/*
 * Adapts a List to a ListView through ViewHolder, leaving subclasses to fill each row in convert.
 * getView obtains a holder for the row, stores the current position on it, lets convert bind the
 * item and returns the holder's root view. After initViewCache is called, rows are cached by
 * position and the ListView's own recycled view is ignored; notifyDataSetChanged clears that
 * cache.
 */
package com.android.common.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础列表Adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final int layoutId;

    protected Activity activity;
    protected List<T> items;
    protected LayoutInflater inflater;
    /**
     * Null until initViewCache runs; while null, the ListView's normal recycling is used.
     */
    private Map<Integer, View> viewCache; //按位置保存的视图缓存

    public BaseListAdapter(Activity activity, List<T> items, int layoutId) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //缓存不为空时 默认认为支持视图缓存
        convertView = viewCache != null ? viewCache.get(position) : convertView;
        // With caching on, a position not yet cached gives null here and ViewHolder.obtain
        // inflates a new row.
        ViewHolder holder = obtainHolder(position, convertView, parent);
        // A reused holder keeps its old position, so it is updated before convert runs.
        holder.setPosition(position);
        convert(holder, getItem(position));
        if (viewCache != null) {
            viewCache.put(position, holder.getConvertView());
        }
        return holder.getConvertView();
    }

    /** 获取或创建holder */
    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(activity, convertView, parent, layoutId, position);
    }

    /** 初始化视图缓存 */
    public void initViewCache() {
        this.viewCache = new HashMap<Integer, View>();
    }

    /** 重写holder更新其中视图数据，基于Holder模式提高ListView性能 */
    public abstract void convert(ViewHolder holder, T item);

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (viewCache != null) {
            // Cached rows are dropped so every position is rebuilt and bound again after a data
            // change.
            viewCache.clear();
        }
    }

    /**
     * 使用同一对象，替换其内部数据
     *
     * @param items 替换后的多条数据
     */
    public void replaceItems(List<T> items) {
        // Keeps the same list object when one exists; the argument must be non-null, since addAll
        // is called on it.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = new ArrayList<T>();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * ListView Item中视图控件的初始化接口
     */
    public interface ViewInitializer {
        /**
         * Runs once per view id, when a holder first looks that id up through findViewWithInit.
         */
        void initView(View view);
    }
}
