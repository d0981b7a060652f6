/*
 * Static helpers for dp-to-pixel conversion, screen width, network availability and launching the
 * camera. Fallbacks and screen width read SampleApplicationLike.appContext, so that must be set
 * first. takePhoto stores its target file in the static photoFile, which
 * CommonUtils.notifyMediaScanner reads after the REQUEST_TAKE_PHOTO result returns. Only the
 * latest pending capture is tracked.
 */
package com.android.circle.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.circle.SampleApplicationLike;

import java.io.File;

/**
 * 通用工具
 */
public class CommonUtil {

    /** SharedPreferences文件名 */
    public static String prefsName = "diananxin";

    /** 最近一次拍照保存的文件 */
    public static File photoFile;

    // 拍照请求码,各页面onActivityResult中处理
    public static final int REQUEST_TAKE_PHOTO = 10002;

    /**
     * Private so the class cannot be instantiated.
     */
    private CommonUtil() {
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        // A null context falls back to the application context, so callers that have no context
        // can still convert.
        Context ctx = context != null ? context : SampleApplicationLike.appContext;
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 instead of 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        // Width reflects the application's current display metrics, so it changes with
        // orientation.
        return SampleApplicationLike.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Every network type except NETWORK_NONE counts as available.
        return NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_NONE;
    }

    /**
     * 调用相机拍照,照片写入photoFile,结果在onActivityResult(REQUEST_TAKE_PHOTO)中处理
     */
    public static void takePhoto(Context context) {
        // The context must be an Activity because the last step casts it to launch for a result.
        // Each call replaces photoFile, so an earlier pending capture's file is no longer
        // referenced.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        photoFile = new File(dir, FileNameGenerator.generate() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // 自行附上ClipData和读写授权(与系统对旧版应用的处理一致),系统不再把file://转换成媒体库uri
        intent.setClipData(ClipData.newRawUri("", output));
        // Read and write grants cover the URI carried in the ClipData, so the camera app may write
        // the image into photoFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
}
