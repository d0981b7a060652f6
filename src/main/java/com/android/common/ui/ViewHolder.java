/*
 * Holds one inflated ListView row and caches its child views by id, so binding code in
 * BaseListAdapter.convert can set text, images, backgrounds and visibility without repeated tree
 * searches. New holders are made only through obtain, which inflates the layout when no row view
 * is given and otherwise reads the existing holder back from the view's keyed tag. The row's
 * position is stored on the holder and refreshed by BaseListAdapter through setPosition before
 * each bind. Most setters return the holder so calls can be chained.
 */
package com.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.net.ImageLoader;

/** ListView的通用ViewHolder封装 */
public class ViewHolder {
    //视图tag的key
    private static int tagKey = 305420168;

    private Context context;
    /**
     * Child views by id, filled lazily by findView and findViewWithInit.
     */
    private final SparseArray<View> views;
    private View convertView;
    /**
     * Position the row was built or last bound for; obtain does not update it for a reused view,
     * setPosition does.
     */
    private int position;

    //ViewHolder私有构造函数
    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot is false, so the ListView adds the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Stored under tagKey rather than as the plain tag, leaving setTag(Object) free for other
        // code; obtain reads it back with the same key.
        convertView.setTag(tagKey, this);
    }

    /**
     * @param context     context
     * @param convertView 当前View
     * @param parent      ViewGroup
     * @param layoutId    item布局
     * @param position    item位置
     * @return ViewHolder对象
     */
    public static ViewHolder obtain(Context context, View convertView,
                                    ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // Reuses the holder saved by the constructor and ignores the position argument, which
            // is why BaseListAdapter calls setPosition after obtain.
            return (ViewHolder) convertView.getTag(tagKey);
        }
    }

    /**
     * @return 获取当前item视图
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * @return 寻找并获取item中视图
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // The first lookup for an id searches convertView; later ones come from the cache.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewWithInit(int viewId, BaseListAdapter.ViewInitializer initializer) {
        // The initializer runs only on the first lookup of this id, and not at all if findView
        // already cached it.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (initializer != null) {
                initializer.initView(view);
            }
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * @return 设置特定item中文本
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Same as setText but returns the TextView instead of the holder.
     */
    public TextView setTextView(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return view;
    }

    /**
     * @return 设置特定item中背景
     */
    @SuppressWarnings("deprecation")
    public ViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        // setBackground exists from Jelly Bean on; older versions load the drawable and use
        // setBackgroundDrawable. Both clear the old background first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(null);
            view.setBackgroundResource(resId);
        } else {
            view.setBackgroundDrawable(null);
            view.setBackgroundDrawable((context.getResources().getDrawable(resId)));
        }
        return this;
    }

    /**
     * @return 设置特定item中图像
     */
    public ViewHolder setImageRes(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * @return 设置图片从网络加载
     */
    public ViewHolder loadImage(int viewId, String url) {
        ImageView view = findView(viewId);
        // Hands the url and view to ImageLoader.display, which decides how and when the image is
        // shown.
        ImageLoader.display(url, view);
        return this;
    }

    /**
     * @return 设置特定item可见性
     */
    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    /**
     * @return 设置特定item中位图
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * @return 获取item位置
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Called by BaseListAdapter.getView for each bind, since reused holders keep their old
        // position.
        this.position = position;
    }

}
