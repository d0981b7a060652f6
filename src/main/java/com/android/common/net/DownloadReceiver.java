/*
 * Broadcast receiver for download completion. When the completed id equals the one given to
 * setDownloadId, it asks DownloadManager for the file's Uri and opens it as a package through the
 * bound Activity. bindActivity must be called before a matching broadcast arrives, since the
 * install view is started from that Activity.
 */
package com.android.common.net;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 下载完成广播:打开下载好的安装包进行安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Activity activity;
    // 更新对话框加入下载队列的任务id
    private long downloadId = -1;

    /**
     * 绑定用于启动安装界面的Activity
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 记录要处理的下载任务id
     */
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Completion broadcasts for other downloads carry different ids and return at the check
        // below.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // 只处理本应用发起的更新下载
        if (id != downloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null when the download did not finish successfully, which leads to a toast instead of an
        // install.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) {
            CommonUtils.showToast("下载失败，请稍后重试");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_MIME_TYPE);
        // NEW_TASK starts the view as its own task, and GRANT_READ_URI_PERMISSION lets the
        // receiving app read the content Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
    }
}
