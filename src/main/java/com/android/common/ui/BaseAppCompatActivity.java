/*
 * Base for AppCompat screens that wires each activity into the app's registries, a shared loading
 * dialog and a common request flow. onCreate runs the onPreCreate hook, registers with AppManager
 * and EventBus, records the screen width and then calls the abstract initViews and initData;
 * onDestroy undoes those registrations. httpGet and httpPost send through SendUtil with this
 * activity as the ApiResponseListener, so replies come back to onResponse, which dispatches on the
 * JSON status field to onSuccess or onErrorMessage, while onFinish hides the loading dialog.
 * Subclasses override the empty hooks to react to clicks, events and responses.
 */
package com.android.common.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 基础Activity,提供通用函数
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity
        implements View.OnClickListener, ApiResponseListener, EventBus.LifecycleCallback {
    /**
     * Display width in pixels, filled in onCreate before initViews runs so subclasses can size
     * views from it.
     */
    public int screenWidth;
    private LoadingDialog loadingDialog;
    /**
     * True from onResume until onStop, so it stays true while the activity is paused but still
     * visible.
     */
    public boolean resumed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so a subclass can call setFullScreen or
        // setTranslucentStatusBar here; requestWindowFeature has to come before any content is
        // added.
        onPreCreate();
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(BaseAppCompatActivity.this);
        EventBus.register(this);
        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        // initViews runs before initData, so views set up there already exist when initData runs.
        initViews();
        initData();
    }

    /**
     * onCreate预处理
     */
    protected void onPreCreate() {

    }

    /**
     * Must be called before the content view is set, since requestWindowFeature is not accepted
     * once content exists; onPreCreate runs early enough.
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 根据版本配置状态栏
     */
    public void setTranslucentStatusBar() {
        // KitKat and later get a translucent status bar; older versions fall back to full screen,
        // so the same before-content rule applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            setFullScreen();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEvent(int eventCode, Object... eventData) {

    }

    //通用代码段
    public void setViewBackground(ImageView imageView, int background) {
        // setBackground exists from Jelly Bean on; older versions load the drawable from resources
        // and use setBackgroundDrawable. Both branches clear the old background first.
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
    public void showLoadingDialog() {
        // Created once on first use and reused afterwards; tapping outside or pressing back
        // cancels it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.LoadingDialog, "请等待……");
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Page start is reported under the class's canonical name and paired with onPageEnd in
        // onPause.
        JAnalyticsInterface.onPageStart(getApplicationContext(), getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), getClass().getCanonicalName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
        // window.
        dismissLoadingDialog();
        super.onDestroy();
        // Registrations made in onCreate are removed here, EventBus first, then AppManager.
        EventBus.unregister(this);
        AppManager.getInstance().finishActivity(BaseAppCompatActivity.this);
    }

    /**
     * Unchecked cast: the caller's target type decides T, and a mismatch throws ClassCastException
     * at the assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAndClick(int resId) {
        // The click listener is this activity, so clicks arrive in onClick; an id not in the
        // layout gives null and the next line throws.
        View view = findViewById(resId);
        view.setOnClickListener(this);
        return (T) view;
    }

    /**
     * Registers this activity as click listener for each id; every id must exist in the current
     * layout.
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
        // Removes every space from the url, e.g. "a b/c d" becomes "ab/cd".
        url = url.replaceAll(" ", "");
        RequestParams requestParams = CommonUtils.buildRequestParams(params);
        // This activity is the listener, so results return through onRawResponse, onResponse,
        // onErrorMessage, onRequestFailed and onFinish below.
        SendUtil.get(requestCode, url, requestParams, this);
        LogUtil.debug("GET_URL：", url + "&" + requestParams.toString());
    }

    @Override
    public void httpPost(int requestCode, String url, String... params) {
        onBeforeRequest(requestCode);
        // Same space stripping as httpGet before posting.
        url = url.replaceAll(" ", "");
        RequestParams requestParams = CommonUtils.buildRequestParams(params);
        SendUtil.post(requestCode, url, requestParams, this);
        LogUtil.debug("POST_URL：", url + requestParams.toString());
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
    public void onResponse(final int requestCode, JSONObject json) {
        // A finishing activity ignores the reply, but SendUtil still calls onFinish afterwards.
        if (isFinishing()) {
            return;
        }
        // A missing or non-numeric status reads as -1, so a reply without the standard envelope is
        // only logged, and a literal -1 is treated the same way. Example: {"status":3,"msg":"x"}
        // calls onErrorMessage(requestCode, "x").
        int status = json.optInt("status", -1);
        if (status == -1) {
            LogUtil.info("非统一标准JSON格式 不作处理");
        } else if (status == 0) {
            onSuccess(requestCode, json);
        } else {
            // optString gives an empty string when msg is absent, so the toast can be blank.
            onErrorMessage(requestCode, json.optString("msg"));
        }
    }

    @Override
    public void onErrorMessage(int requestCode, String msg) {
        CommonUtils.showToast(msg);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Network failures show a fixed string resource rather than any server text.
        CommonUtils.showToast(getResources().getString(R.string.network_err));
    }

    @Override
    public void onFinish(int requestCode) {
        // SendUtil calls this after every reply, so a dialog opened with showLoadingDialog closes
        // whatever the outcome.
        dismissLoadingDialog();
    }

    public abstract void initViews();

    public abstract void initData();
}
