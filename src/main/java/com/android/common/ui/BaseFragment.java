/*
 * Base for support-library fragments that builds the view through subclass hooks, tracks when the
 * fragment is both created and visible for lazy loading, and shares the request and loading-dialog
 * flow of the base activities. onCreateView registers with EventBus, calls createView and
 * initViews, sets viewCreated and calls onLazyLoad; setUserVisibleHint updates userVisible and
 * also calls onLazyLoad when the fragment becomes visible. httpGet and httpPost send through
 * SendUtil with this fragment as the listener, and onResponse dispatches on the JSON status field
 * only while the host activity is present and not finishing.
 */
package com.android.common.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.circle.view.LoadingDialog;
import com.android.common.callback.ApiResponseListener;
import com.android.common.net.CommonUtils;
import com.android.common.net.EventBus;
import com.android.common.net.LogUtil;
import com.android.common.net.SendUtil;
import com.android.diananxin.R;

import org.json.JSONObject;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment
        implements View.OnClickListener, ApiResponseListener, EventBus.LifecycleCallback {
    /**
     * Kept from onCreateView so later code can inflate extra views with it.
     */
    protected LayoutInflater inflater;
    /**
     * The view returned by createView; findView, setClickListeners and setTextView search only
     * inside it, so they need onCreateView to have run.
     */
    private View rootView;
    private LoadingDialog loadingDialog;
    public boolean viewCreated;
    public boolean userVisible;
    /**
     * Set in onAttach and read by dismissLoadingDialog and getHostActivity.
     */
    protected Activity activity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered each time the view is created; unregistering happens in onDestroy.
        EventBus.register(this);
        this.inflater = inflater;
        rootView = createView(inflater);
        initViews(rootView);
        // Set before onLazyLoad so an override can tell that the view is ready.
        viewCreated = true;
        onLazyLoad();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so onLazyLoad may run while viewCreated is
        // still false; overrides check both flags.
        if (getUserVisibleHint()) {
            userVisible = true;
            onLazyLoad();
        } else {
            userVisible = false;
        }
    }

    /**
     * 视图创建后及Fragment变为可见时调用
     */
    protected void onLazyLoad() {

    }

    @Override
    public void onDestroy() {
        //页面销毁时关掉加载框，以免窗口泄漏
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBus.unregister(this);
    }

    //通用代码段
    @SuppressWarnings("deprecation")
    public void setViewBackground(ImageView imageView, int background) {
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
        // Built once with the current activity as context and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog, "请等待……");
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
        }

        // Showing is skipped when detached or when the activity is finishing, but the dialog is
        // returned either way so callers can still configure it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    /**
     * 空实现，子类可重写
     */
    public void onPostCreate() {
    }


    /**
     * 隐藏加载框
     */
    public void dismissLoadingDialog() {
        // Uses the activity saved in onAttach; nothing is dismissed once that activity is
        // finishing.
        if (!activity.isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // Searches only rootView, so it returns null before onCreateView has run.
        return (T) rootView.findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAndClick(int resId) {
        View view = rootView.findViewById(resId);
        // Clicks on this view go to this fragment's onClick.
        view.setOnClickListener(this);
        return (T) view;
    }

    public void setClickListeners(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            rootView.findViewById(viewIds[i]).setOnClickListener(this);
        }
    }

    public TextView setTextView(int resId, String text) {
        TextView textView = (TextView) rootView.findViewById(resId);
        textView.setText(text);
        return textView;
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void initViews(View rootView);

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEvent(int eventCode, Object... eventData) {

    }

    //联网代码段
    @Override
    public void httpGet(int requestCode, String url,
                        String... params) {
        onBeforeRequest(requestCode);
        // Unlike httpPost, the url is sent as given without removing spaces.
        SendUtil.get(requestCode, url, CommonUtils.buildRequestParams(params), this);
    }

    @Override
    public void httpPost(int requestCode, String url, String... params) {
        onBeforeRequest(requestCode);
        // Removes every space, e.g. "a b" becomes "ab".
        url = url.replaceAll(" ", "");
        SendUtil.post(requestCode, url, CommonUtils.buildRequestParams(params), this);
    }

    @Override
    public void onBeforeRequest(int requestCode) {

    }

    @Override
    public void onRawResponse(int requestCode, JSONObject rootJson) {

    }

    @Override
    public void onResponse(int requestCode, JSONObject json) {
        // Replies that arrive after detach or while the activity is finishing are dropped;
        // SendUtil still calls onFinish.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A missing or non-numeric status reads as -1 and is only logged; 0 goes to onSuccess;
            // any other value shows msg.
            int status = json.optInt("status", -1);
            if (status == -1) {
                LogUtil.info("非统一标准JSON格式 不作处理");
            } else if (status == 0) {
                onSuccess(requestCode, json);
            } else {
                onErrorMessage(requestCode, json.optString("msg"));
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject rootJson) {

    }

    @Override
    public void onErrorMessage(int requestCode, String msg) {
        CommonUtils.showToast(msg);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Passes the resource id to CommonUtils rather than resolving the string here.
        CommonUtils.showToastRes(R.string.network_err);
    }

    @Override
    public void onFinish(int requestCode) {
        // Runs after every SendUtil reply, so the loading dialog closes whatever the outcome.
        dismissLoadingDialog();
    }

    public Activity getHostActivity() {
        // Returns the activity saved in onAttach; it is null before the first attach.
        return activity;
    }
}
