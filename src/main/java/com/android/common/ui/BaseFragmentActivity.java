/*
 * Base for FragmentActivity screens with the same lifecycle wiring, loading dialog and request
 * flow as the AppCompat base. onCreate runs onPreCreate before super.onCreate, registers with
 * AppManager and EventBus, records the screen width and calls initViews then initData; onDestroy
 * dismisses the dialog and removes both registrations. httpGet and httpPost go through SendUtil
 * with this activity as the listener, onResponse dispatches on the JSON status field, and onFinish
 * hides the loading dialog. It also overrides onSaveInstanceState with an empty body.
 */
package com.android.common.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.android.circle.view.LoadingDialog;
import com.android.common.callback.ApiResponseListener;
import com.android.common.net.AppManager;
import com.android.common.net.CommonUtils;
import com.android.common.net.EventBus;
import com.android.common.net.LogUtil;
import com.android.common.net.SendUtil;
import com.android.diananxin.R;

import org.json.JSONObject;

/**
 * 基础Activity,提供通用函数
 */
public abstract class BaseFragmentActivity extends FragmentActivity
        implements View.OnClickListener, ApiResponseListener, EventBus.LifecycleCallback {
    private LoadingDialog loadingDialog;
    /**
     * Pixel width of the default display, set before initViews runs.
     */
    public int screenWidth;
    /**
     * True between onResume and onStop, so a paused but visible activity still reads true.
     */
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, while window features such as those in setFullScreen can
        // still be requested.
        onPreCreate();
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(BaseFragmentActivity.this);
        EventBus.register(this);
        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        initViews();
        initData();
    }

    /**
     * No super call, so nothing is written to outState and the framework's saving of view and
     * fragment state does not run for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * onCreate预处理
     */
    protected void onPreCreate() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEvent(int eventCode, Object... eventData) {

    }

    //通用代码段
    @SuppressWarnings("deprecation")
    public void setViewBackground(ImageView imageView, int background) {
        // setBackground exists from Jelly Bean on; older versions load the drawable and use
        // setBackgroundDrawable, clearing the old background first in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(null);
            imageView.setBackgroundResource(background);
        } else {
            imageView.setBackgroundDrawable(null);
            imageView.setBackgroundDrawable((getResources().getDrawable(background)));
        }
    }


    /**
     * 加载框
     */
    public LoadingDialog showLoadingDialog() {
        // Created lazily once; later calls reuse the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.LoadingDialog, "请等待……");
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
        }

        // Not shown while the activity is finishing, but returned either way.
        if (!isFinishing()) {
            loadingDialog.show();
        }

        return loadingDialog;
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Call before the content view is set, e.g. from onPreCreate, because requestWindowFeature
     * must come first.
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 根据版本配置状态栏
     */
    public void setTranslucentStatusBar() {
        // Translucent status bar from KitKat on, full screen below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            setFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Logs the class name on each resume and pause, next to the analytics page start and end.
        LogUtil.info(getClass().getCanonicalName());
        JAnalyticsInterface.onPageStart(getApplicationContext(), getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(getClass().getCanonicalName());
        JAnalyticsInterface.onPageEnd(getApplicationContext(), getClass().getCanonicalName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog stays attached to the closing window.
        dismissLoadingDialog();
        super.onDestroy();
        EventBus.unregister(this);
        AppManager.getInstance().finishActivity(BaseFragmentActivity.this);
    }


    /**
     * Called from onCreate after the registrations and the screen width are set; initData follows.
     */
    public abstract void initViews();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAndClick(int resId) {
        // Registers this activity as the click listener; an id missing from the layout gives null
        // and the next line throws.
        View view = findViewById(resId);
        view.setOnClickListener(this);
        return (T) view;
    }

    /**
     * Every id must exist in the current layout, since each lookup is used without a null check.
     */
    public void setClickListeners(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            findViewById(viewIds[i]).setOnClickListener(this);
        }
    }

    public TextView setTextView(int resId, String text) {
        TextView textView = (TextView) findViewById(resId);
        textView.setText(text);
        return textView;
    }

    //联网代码段
    @Override
    public void httpGet(int requestCode, String url,
                        String... params) {
        onBeforeRequest(requestCode);
        // The url is sent as given; unlike the AppCompat base, spaces are not removed here and
        // nothing extra is logged.
        SendUtil.get(requestCode, url, CommonUtils.buildRequestParams(params), this);
    }

    @Override
    public void httpPost(int requestCode, String url, String... params) {
        onBeforeRequest(requestCode);
        SendUtil.post(requestCode, url, CommonUtils.buildRequestParams(params), this);
    }

    @Override
    public void onBeforeRequest(int requestCode) {

    }

    @Override
    public void onRawResponse(int requestCode, JSONObject rootJson) {

    }

    @Override
    public void onSuccess(int requestCode, JSONObject rootJson) {

    }

    @Override
    public void onResponse(int requestCode, JSONObject json) {
        // Ignored once finishing; SendUtil still calls onFinish next.
        if (isFinishing()) {
            return;
        }
        // A status that is missing or not numeric reads as -1 and is only logged; 0 goes to
        // onSuccess; other values show the msg field, or an empty string when msg is absent.
        int status = json.optInt("status", -1);
        if (status == -1) {
            LogUtil.info("非统一标准JSON格式 不作处理");
        } else if (status == 0) {
            onSuccess(requestCode, json);
        } else {
            onErrorMessage(requestCode, json.optString("msg"));
        }
    }

    @Override
    public void onErrorMessage(int requestCode, String msg) {
        CommonUtils.showToast(msg);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Shows the fixed network error string, not any server text.
        CommonUtils.showToast(getResources().getString(R.string.network_err));
    }

    @Override
    public void onFinish(int requestCode) {
        // Called after each reply, so the dialog closes on success, error and failure alike.
        dismissLoadingDialog();
    }
}
