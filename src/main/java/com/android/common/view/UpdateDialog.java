/*
 * Builds the app-update AlertDialog and starts the APK download through the system
 * DownloadManager. The positive button's listener is set in show(), once the buttons exist, in
 * place of the default one that would dismiss the dialog. A forced update cannot be cancelled, has
 * no negative button, and disables its button after a successful enqueue; otherwise the dialog
 * dismisses after the click. The new download id goes to the DownloadReceiver so that it can
 * recognise the completion broadcast.
 */
package com.android.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.android.common.net.CommonUtils;
import com.android.common.net.DownloadReceiver;
import com.android.common.net.LogUtil;

/**
 * 版本更新对话框
 */
public class UpdateDialog {

    private UpdateDialog() {
    }

    /**
     * 创建更新对话框;强制更新时不可关闭,点击更新后保持显示
     */
    public static Dialog create(final Activity activity, final String url, final boolean force,
                                String content, final DownloadReceiver receiver) {
        final AlertDialog dialog = new AlertDialog(activity) {
            @Override
            public void show() {
                super.show();
                // 显示后接管"立即更新"按钮,以便强制更新时点击不关闭对话框
                final Button updateButton = getButton(BUTTON_POSITIVE);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the enqueue fails in forced mode the button stays enabled, so the
                        // user can tap again to retry.
                        if (startDownload(activity, url, receiver) && force) {
                            updateButton.setEnabled(false);
                            updateButton.setText("正在下载…");
                        }
                        // Non-forced dialogs close whether or not the download started.
                        if (!force) {
                            dismiss();
                        }
                    }
                });
            }
        };
        dialog.setTitle("发现新版本");
        dialog.setMessage(content);
        dialog.setCancelable(!force);
        // A null listener still creates the button; its click handling is set in show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", (DialogInterface.OnClickListener) null);
        if (!force) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", (DialogInterface.OnClickListener) null);
        }
        return dialog;
    }

    /**
     * 用系统下载管理器下载安装包,成功加入队列返回true
     */
    private static boolean startDownload(Activity activity, String url, DownloadReceiver receiver) {
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            // Uses a fixed name when the url has no last segment or that segment does not end in
            // .apk, e.g. for a url ending in /download.
            if (fileName == null || !fileName.endsWith(".apk")) {
                fileName = "diananxin.apk";
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("电安心");
            request.setDescription("正在下载新版本");
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves into the app-specific external Downloads directory.
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            if (receiver != null) {
                // Setting the id right after enqueue lets the receiver's id match the completion
                // broadcast.
                receiver.setDownloadId(id);
            }
            CommonUtils.showToast("开始下载新版本");
            return true;
        } catch (Exception e) {
            // 地址无效或存储不可用
            LogUtil.error("UpdateDialog.startDownload", e.toString());
            CommonUtils.showToast("下载失败，请稍后重试");
            return false;
        }
    }
}
