/*
 * Login screen that checks both fields are non-empty, posts the trimmed name and password under
 * request code 4097, and handles the reply in onSuccess or onErrorMessage by matching that code.
 * On success the parsed UserModel becomes the shared current user and is tagged for push delivery,
 * and the main screen replaces this one. On failure a toast and the inline error view are shown.
 */
package com.android.diananxin.home.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragmentActivity;
import com.android.diananxin.R;
import com.android.diananxin.home.model.UserModel;
import com.android.diananxin.push.PushHelper;

import org.json.JSONObject;

/***
 * 登录
 */
public class LoginActivity extends BaseFragmentActivity {

    private int      requestCode;
    private EditText usernameInput;
    private EditText passwordInput;
    private View     errorView;

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 初始化Data
     */
    @Override
    public void initData() {
        usernameInput = findView(R.id.login_username_et);
        passwordInput = findView(R.id.login_pwd_et);
        errorView = findView(R.id.login_area_error);
        findViewByIdAndClick(R.id.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login:// 登陆
            String username = usernameInput.getText().toString().trim();
            String pwd = passwordInput.getText().toString().trim();
            // An empty name is reported before the password, so only one message shows per click
            // and no request is sent.
            if (TextUtils.isEmpty(username)) {
                CommonUtils.showToast("请输入账户名称");
                break;
            } else if (TextUtils.isEmpty(pwd)) {
                CommonUtils.showToast("请输入账户密码");
                break;
            }
            // The error view is cleared before each attempt and shown again only by
            // onErrorMessage.
            errorView.setVisibility(View.INVISIBLE);
            showLoadingDialog();
            // 4097 must match the cases in onSuccess and onErrorMessage. A different code would
            // fall through both switches unhandled.
            httpPost(4097, "https://api.example/v1/user.ashx?action=login",
                    new String[] { "username", username, "password", pwd });
            break;
        default:
            break;
        }
    }

    /**
     * 请求成功
     */
    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
        case 4097:
            // The response is mapped onto UserModel with fastjson, then the account and password
            // typed in are stored on it as well.
            SampleApplicationLike.currentUser = JSON.parseObject(response
                    .toString(), UserModel.class);
            SampleApplicationLike.currentUser.setUserCount(usernameInput
                    .getText().toString());
            SampleApplicationLike.currentUser.setUserPsd(passwordInput
                    .getText().toString());
            // Push tags are set from the user id, the eid and the account name before the main
            // screen opens.
            PushHelper.setSingleTag(SampleApplicationLike.currentUser
                    .getUserid());
            PushHelper.setTags(SampleApplicationLike.currentUser.getEid());
            PushHelper.sendTag(SampleApplicationLike.currentUser
                    .getUserCount());
            startActivity(new Intent(this, MainActivity.class));
            finish();
            break;
        }
    }

    @Override
    public void onErrorMessage(int requestCode, String error) {
        switch (requestCode) {
        case 4097:
            CommonUtils.showToast("登陆失败");
            errorView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * 启动当前页面的工具
     * @param context 上下文
     * @param params  参数
     */
    public static void start(Context context, String... params) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
