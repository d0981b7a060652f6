/*
 * Wraps a RecyclerView row view and caches child view lookups by id, so repeated binding avoids
 * searching the view tree again. The holder stores itself as the row view's tag, which lets obtain
 * recover it from a recycled view the way ListView holders are reused. The setter helpers look up
 * the child through that cache, apply one property and return the holder for chaining, except
 * setText, which returns the TextView.
 */
package com.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Recycler 的通用ViewHolder封装 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    private Context context;
    /**
     * Child views by id, filled on first lookup.
     */
    private SparseArray<View> views;
    /**
     * Shadows the superclass's public itemView; both hold the same row view.
     */
    private View itemView;

    public RecyclerHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;
        this.itemView = itemView;
        // The tag is set so obtain can read the holder back from a recycled row view.
        this.itemView.setTag(this);
        this.views = new SparseArray<View>();
    }

    public static RecyclerHolder obtain(final Context context, View convertView,
                                        ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new RecyclerHolder(context,
                    LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            // Relies on the tag set by the constructor; a view tagged otherwise gives null or a
            // failed cast.
            return (RecyclerHolder) convertView.getTag();
        }
    }


    public View getItemView() {
        return itemView;
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Searches the row once per id; later calls return the cached view.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewWithInit(int viewId, BaseListAdapter.ViewInitializer initializer) {
        // The initializer runs only on the first lookup of this id, so it is skipped if findView
        // has already cached the same id.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (initializer != null) {
                initializer.initView(view);
            }
            views.put(viewId, view);
        }
        return (T) view;
    }

    public TextView setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return view;
    }

    @SuppressWarnings("deprecation")
    public RecyclerHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        // Uses the deprecated drawable calls on every API level.
        view.setBackgroundDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public RecyclerHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public RecyclerHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

}
