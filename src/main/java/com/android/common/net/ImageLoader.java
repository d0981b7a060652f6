/*
 * Static Glide helpers for ImageViews. Every public method is an alias that routes to loadUrl
 * (remote url, optional fallback resource, centre-cropped) or to loadFile (local path). Both first
 * ask with for a RequestManager; with returns null, which skips the load, for a null view or for a
 * view whose Activity is finishing or destroyed. Empty input clears any pending Glide request on
 * the view before the fallback or nothing is shown.
 */
package com.android.common.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * 图片加载(基于Glide)
 */
public class ImageLoader {

    private ImageLoader() {
    }

    /**
     * 加载网络图片
     */
    public static void display(String url, ImageView imageView) {
        // Passes 0, the value meaning no placeholder, error or empty-url image.
        loadUrl(url, imageView, 0);
    }

    /**
     * 加载网络图片
     */
    public static void displayImage(String url, ImageView imageView) {
        loadUrl(url, imageView, 0);
    }

    /**
     * 加载网络图片
     */
    public static void loadImage(String url, ImageView imageView) {
        loadUrl(url, imageView, 0);
    }

    /**
     * 加载网络图片,url为空或失败时显示默认图
     */
    public static void loadImage(String url, ImageView imageView, int defaultRes) {
        // defaultRes serves as the placeholder, the error image and the image for an empty url.
        loadUrl(url, imageView, defaultRes);
    }

    /**
     * 加载网络图片,url为空或失败时显示默认图
     */
    public static void displayImageWithDefault(String url, ImageView imageView, int defaultRes) {
        loadUrl(url, imageView, defaultRes);
    }

    /**
     * 加载网络图片,url为空或失败时显示默认图
     */
    public static void loadResource(String url, ImageView imageView, int defaultRes) {
        loadUrl(url, imageView, defaultRes);
    }

    /**
     * 加载头像
     */
    public static void displayAvatar(String url, ImageView imageView) {
        loadUrl(url, imageView, 0);
    }

    /**
     * 加载头像
     */
    public static void loadAvatar(String url, ImageView imageView) {
        loadUrl(url, imageView, 0);
    }

    /**
     * 加载本地图片文件
     */
    public static void loadImage(ImageView imageView, String localPath) {
        // Parameter order is (view, path), unlike the url overloads; a call written as (String,
        // ImageView) resolves to the url loader instead.
        loadFile(imageView, localPath);
    }

    /**
     * 加载本地图片文件
     */
    public static void displayFile(ImageView imageView, String localPath) {
        loadFile(imageView, localPath);
    }

    /**
     * 按url加载;url为空时直接显示默认图(defaultRes为0表示没有默认图)
     */
    private static void loadUrl(String url, ImageView imageView, int defaultRes) {
        RequestManager manager = with(imageView);
        if (manager == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // 取消该控件上未完成的加载,避免覆盖默认图
            Glide.clear(imageView);
            // 0 is the no-resource value, so the view is emptied instead.
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        DrawableRequestBuilder<String> request = manager.load(url).centerCrop();
        if (defaultRes != 0) {
            // The same resource shows while loading and again if the load fails.
            request = request.placeholder(defaultRes).error(defaultRes);
        }
        request.into(imageView);
    }

    /**
     * 加载本地文件
     */
    private static void loadFile(ImageView imageView, String localPath) {
        RequestManager manager = with(imageView);
        if (manager == null) {
            return;
        }
        if (TextUtils.isEmpty(localPath)) {
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // The path is loaded as a File and centre-cropped, like remote images.
        manager.load(new File(localPath)).centerCrop().into(imageView);
    }

    /**
     * 取得控件所在页面的Glide请求管理;页面已结束时返回null
     */
    private static RequestManager with(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Context context = imageView.getContext();
        // Non-Activity contexts, such as the application context, skip the finishing/destroyed
        // check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        // Glide.with binds the request to the given context's lifecycle.
        return Glide.with(context);
    }
}
