/*
 * Shows a web page inside a BridgeWebView with a native title bar, using the title, address, type
 * and id that start packs into the intent. onCreate runs its setup in a fixed order: views are
 * found first, then the extras fill the fields and title, then the web view is configured and
 * loaded, and finally the back and close buttons are wired. The back button and back key walk the
 * page history before finishing, while the close link, shown only when history exists, finishes at
 * once. Page loads drive the top progress bar, and a type of -1 adds a button leading to the
 * repair list.
 */
package com.android.diananxin.home.launch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.circle.util.AppLogger;
import com.android.circle.util.WebViewUtils;
import com.android.circle.view.LoadingDialog;
import com.android.diananxin.R;
import com.android.diananxin.home.activity.RepairListActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * 显示网页
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ZhangHaoMiMaActivity extends Activity {
    /**
     * 网址
     */
    private String         url;
    /**
     * 标题
     */
    private String         title         = "";
    // Nulled in onDestroy, which is why onPageFinished checks it.
    private BridgeWebView  webView;
    // Same as this. The anonymous listeners use it to reach the activity.
    private ZhangHaoMiMaActivity          activity;
    /**
     * 标题位置
     */
    private TextView       titleView;
    /**
     * 返回按钮
     */
    private View           backButton;
    /**
     * 关闭页面
     */
    private TextView       closeView;
    /**
     * 加载
     */
    private ProgressBar    progressBar;
    /**
     * 加载框
     */
    private LoadingDialog  loadingDialog;
    /**
     * 加载文字
     */
    private TextView       loadingText;
    // Defaults to "0". The value "-1" makes readIntentExtras show the repair-list button.
    private String         type          = "0";
    private String         id;
    private String         detailLabel   = "点击查看详情";

    private String shareImageUrl = "";
    // When true, onPageFinished replaces the header with the page's own title, as it does for one
    // fixed title.
    private boolean        forceTitleUpdate = false;

    /**
     * 打开界面
     * @param c     上下文工具
     * @param title 标题
     * @param path  地址
     * @param type  类型
     * @param id    编号
     */
    public static void start(Context c, String title, String path, String type, String id) {
        // The extras keys here must match those read in readIntentExtras. The title travels under
        // "biaoti".
        Intent intent = new Intent(c, ZhangHaoMiMaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("biaoti", title);
        bundle.putString("path", path);
        bundle.putString("type", type);
        bundle.putString("id", id);
        intent.putExtras(bundle);
        c.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_common);
        // Order matters: readIntentExtras writes into titleView, which initViews finds, and
        // setupWebView loads url, which readIntentExtras sets.
        initViews();
        readIntentExtras();
        setupWebView();
        setupBackButton();
    }

    /**
     * 初始化
     */
    public void initViews() {
        activity = this;
        titleView = (TextView) findViewById(R.id.tv_main_title);
        backButton = findViewById(R.id.iv_go_back);
        backButton.setVisibility(View.VISIBLE);
        closeView = (TextView) findViewById(R.id.tv_close);
        webView = (BridgeWebView) findViewById(R.id.bridge_web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_top);
        progressBar.setVisibility(View.VISIBLE);

        // The message view is looked up inside the dialog itself, and onPageFinished dismisses the
        // dialog.
        loadingDialog = new LoadingDialog(activity, R.layout.zidingyidialog, R.style.Theme_dialog);
        loadingText = (TextView) loadingDialog.findViewById(R.id.message);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingText.setText("加载中,请稍后...");
    }

    /**
     * 设置view
     */
    public void readIntentExtras() {
        // Assumes an extras bundle is present, as start provides. Each missing key falls back to
        // its default, for example id to "0" and path to an empty string.
        type = getIntent().getExtras().getString("type", "0");
        id = getIntent().getExtras().getString("id", "0");
        title = getIntent().getExtras().getString("biaoti", "");
        url = getIntent().getExtras().getString("path", "");
        shareImageUrl = getIntent().getExtras().getString("shareImageUrl", "");
        if (TextUtils.equals(type, "-1")) {
            View btn_weihu_jilu = findViewById(R.id.tv_weihujilu);
            btn_weihu_jilu.setVisibility(View.VISIBLE);
            btn_weihu_jilu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The repair list receives the page id, keyed by its own simple class name.
                    Intent intent = new Intent(ZhangHaoMiMaActivity.this, RepairListActivity.class);
                    intent.putExtra(RepairListActivity.class.getSimpleName(), id);
                    startActivity(intent);
                }
            });
        }
        titleView.setText(title);
    }

    /**
     * 初始化webVidew
     */
    public void setupWebView() {
        WebViewUtils.configure(activity, webView);
        webView.loadUrl(url);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时停止加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page restarts the bar from 0, so progress from the previous page does
                // not carry over.
                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Dismissing is skipped once the activity is finishing, when its window may
                // already be going away.
                if (!isFinishing()) {
                    loadingDialog.dismiss();
                }
                if (webView != null) {
                    // The close link appears only while there is history to go back through, since
                    // back alone would then not finish.
                    if (webView.canGoBack()) {
                        closeView.setVisibility(View.VISIBLE);
                    } else {
                        closeView.setVisibility(View.GONE);
                    }
                    // For that title, or when forced, the header takes the page title up to its
                    // first underscore: a page titled "Goods_Site" shows "Goods". An empty page
                    // title restores the title that was passed in.
                    if (title.equals("最新货源") || forceTitleUpdate) {        //特殊处理
                        if (!TextUtils.isEmpty(webView.getTitle())) {
                            if (webView.getTitle().contains("_")) {
                                String[] array = webView.getTitle().split("_");
                                titleView.setText(array[0]);
                            } else {
                                titleView.setText(webView.getTitle());
                            }
                        } else {
                            titleView.setText(title);
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.error("guoTag", " common tag  url : " + url);
                // Addresses starting with http, which covers https too, stay inside this web view.
                // Other schemes go to BridgeWebViewClient's own handling.
                if (url.startsWith("http")) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                AppLogger.error("guoTag", " onGeolocationPermissionsShowPrompt: ");
                // Asks the user on every prompt. Cancelling the dialog leaves the callback
                // uninvoked.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                builder.setTitle("提示");
                builder.setMessage(origin + "想使用您当前的位置").setCancelable(true).setPositiveButton("好", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both answers pass true as the retain flag, so WebView keeps the choice
                        // for that origin.
                        callback.invoke(origin, true, true);
                    }
                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, true);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress arrives from 0 to 100 and is shown directly on the bar.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

    }

    /**
     * 返回按钮
     */
    public void setupBackButton() {
        // The on-screen arrow goes through onBackPressed, so it steps back in history like the
        // hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closes the page whatever history exists.
                activity.finish();
            }
        });
    }

    /**
     * 是否允许currentActivity 按下back键
     */
    @Override
    public void onBackPressed() {
        // Back steps through page history first and finishes only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The web view is destroyed and the field cleared, so later callbacks see null instead
            // of a destroyed view.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resume and pause are passed on to the web view so its page follows the activity's
            // lifecycle.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

}
