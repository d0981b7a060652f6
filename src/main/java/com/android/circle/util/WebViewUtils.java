/*
 * Applies one shared set of WebView settings: JavaScript and DOM/database storage on, gesture
 * zoom, a wide viewport fitted to the screen, UTF-8 default text and default cache use.
 */
package com.android.circle.util;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView通用配置
 */
public class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * 配置网页页面所需的WebView设置
     */
    public static void configure(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom stays active for pinch gestures while the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
}
