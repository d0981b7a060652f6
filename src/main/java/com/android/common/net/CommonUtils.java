/*
 * Static UI and platform helpers with no state of their own. They cover toasts, request parameters
 * built from alternating key/value varargs, dp conversion, keyboard hiding, and a media-scanner
 * broadcast. There are also drawable setters, a download-complete receiver registration and
 * version code lookup. They depend on SampleApplicationLike.appContext for toasts and dp
 * conversion. The scanner broadcast depends on CommonUtil.photoFile having been set by
 * CommonUtil.takePhoto.
 */
package com.android.common.net;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.loopj.android.http.RequestParams;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private CommonUtils() {
    }

    /**
     * 显示Toast(使用应用Context)
     */
    public static void showToast(String msg) {
        // The application context lets the toast show from callers that hold no Activity.
        Toast.makeText(SampleApplicationLike.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示资源字符串的Toast
     */
    public static void showToastRes(int resId) {
        showToast(SampleApplicationLike.appContext.getString(resId));
    }

    /**
     * 由键值交替的参数构造请求参数,值为null的跳过
     */
    public static RequestParams buildRequestParams(String... keyValues) {
        RequestParams params = new RequestParams();
        // The loop steps two at a time and stops before an unpaired trailing key: ("a","1","b")
        // yields only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value drops its whole pair: ("a",null,"b","2") yields only b=2.
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * dp转px(使用应用Context)
     */
    public static int dpToPxApp(int dp) {
        return CommonUtil.dpToPx(SampleApplicationLike.appContext, dp);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token closes the keyboard whichever view in the window holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 通知媒体库扫描刚拍的照片(CommonUtil.photoFile)
     */
    public static void notifyMediaScanner(Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // photoFile must already be set by a capture; otherwise there is no file to build the URI
        // from.
        intent.setData(Uri.fromFile(CommonUtil.photoFile));
        context.sendBroadcast(intent);
    }

    /**
     * 设置TextView左侧图标
     */
    public static void setLeftDrawable(TextView textView, int resId) {
        // Passing 0 for top, right and bottom clears those sides. Intrinsic bounds size the
        // drawable without a separate setBounds call.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 清除TextView四周的图标
     */
    public static void clearDrawables(TextView textView) {
        // All four compound drawables are removed.
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 设置ImageView背景
     */
    @SuppressWarnings("deprecation")
    public static void setImageBackground(ImageView imageView, int background) {
        // API 16 and later take setBackground; older versions use the deprecated
        // setBackgroundDrawable. Both branches clear the old background before applying the
        // resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(null);
            imageView.setBackgroundResource(background);
        } else {
            imageView.setBackgroundDrawable(null);
            imageView.setBackgroundDrawable((imageView.getResources().getDrawable(background)));
        }
    }

    /**
     * 注册下载完成广播,返回接收者(由调用方在onDestroy中注销)
     */
    public static DownloadReceiver registerDownloadReceiver(Activity activity) {
        // The caller owns the returned receiver and must unregister it, or it stays registered
        // with the Activity.
        DownloadReceiver receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 广播来自系统下载服务,需允许外部发送
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    /**
     * 获取当前版本号
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // versionCode is read through the deprecated field, which the annotation above
            // silences.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("CommonUtils.getVersionCode", e.toString());
            // A failed lookup is logged and yields 0, below any real version code.
            return 0;
        }
    }
}
