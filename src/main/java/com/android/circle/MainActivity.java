/*
 * Hosts the app's four bottom tabs as fragments in one container. It also checks for a logged-in
 * user on start, registers a download receiver and asks the server for the latest app version.
 * initViews sends the user to the login screen when the application's static user is null.
 * initData creates the message fragment and shows it first, so the message tab is the starting
 * page. Tab clicks and push intents both go through switchFragment, which adds each fragment once
 * and afterwards only hides and shows them. Server replies arrive in onSuccess by request code:
 * the version check may open an update dialog, and the profile reply replaces the static user and
 * re-registers push tags.
 */
package com.android.circle;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.common.net.CommonUtils;
import com.android.common.net.DownloadReceiver;
import com.android.common.net.LogUtil;
import com.android.common.net.ObjectStore;
import com.android.common.ui.BaseFragment;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.view.UpdateDialog;
import com.android.diananxin.R;
import com.android.diananxin.home.fragment.DeviceMessageFragment;
import com.android.diananxin.home.fragment.HomeFragment;
import com.android.diananxin.home.fragment.MineFragment;
import com.android.diananxin.home.fragment.TaskListFragment;
import com.android.diananxin.home.launch.LoginActivity;
import com.android.diananxin.home.model.UserModel;
import com.android.diananxin.push.PushHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity
{
    private FragmentManager fragmentManager;

    private BaseFragment homeFragment;
    private BaseFragment messageFragment;
    private BaseFragment taskFragment;
    private BaseFragment mineFragment;

    /**
     * Null until the first switchFragment call, which is why that first call adds instead of
     * hiding and showing.
     */
    private BaseFragment currentFragment;//当前Fragment

    private ImageView homeImageView;
    private ImageView messageImageView;
    private ImageView taskImageView;
    private ImageView mineImageView;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private long lastBackPressTime;//上次按返回键的时间

    private TextView noticeCountView; //通知个数

    private UserModel user;

    /**
     * Class names of the fragments already added to the container, one per tab class;
     * switchFragment uses it to choose between show and add.
     */
    private List<String> addedFragmentTags = new ArrayList<>();

    private DownloadReceiver receiver;
    /**
     * Filled from the version-check reply in onSuccess; a forceUpdate of 1 makes the update dialog
     * forced.
     */
    int latestVersionCode = 0, forceUpdate;
    String versionName, downloadPath, updateContent;

    @Override
    public void initViews()
    {
        setContentView(R.layout.activity_main);
        if (SampleApplicationLike.currentUser == null)//如果当前用户为空,跳转登录页面
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void initData()
    {
        // Registered here and unregistered in onDestroy; the same receiver is passed to
        // UpdateDialog.create when an update is offered.
        receiver = CommonUtils.registerDownloadReceiver(this);
        receiver.bindActivity(this);
        user = SampleApplicationLike.currentUser;
        fragmentManager = getSupportFragmentManager();

        // The message tab is built eagerly because handleIntent may need it before any tab click;
        // being added first also makes currentFragment non-null from here on.
        messageFragment = new DeviceMessageFragment();
        switchFragment(messageFragment);

        homeImageView = findView(R.id.main_img_home);
        messageImageView = findView(R.id.main_img_message);
        taskImageView = findView(R.id.main_img_renwu);
        mineImageView = findView(R.id.main_img_mine);

        findViewByIdAndClick(R.id.main_area_zhuye);
        findViewByIdAndClick(R.id.main_area_message);
        findViewByIdAndClick(R.id.main_area_renwu);
        findViewByIdAndClick(R.id.main_area_mine);

        noticeCountView = findView(R.id.tv_friends_notice_count);
        // The launching intent is handled here as well as in onNewIntent, so a push tap works
        // whether the activity was just created or already running.
        handleIntent(getIntent());
        // Request code 4097 marks the version check; onSuccess reads the reply under that code.
        httpGet(4097, "https://api.sample-host.example/v1/version.ashx?action=v");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // The extra key is this class's simple name, so a sender must put "push" under
        // "MainActivity" to land on the message tab.
        String tag = intent.getStringExtra(this.getClass().getSimpleName());
        if (TextUtils.equals(tag, "push"))//如果是从推送过来,进入消息页
        {
            resetTabIcons();
            setViewBackground(messageImageView, R.mipmap.dax_dbl_dxiaoxi);
            switchFragment(messageFragment);
            messageFragment.onPostCreate();
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.main_area_zhuye://主页
        {
            // Each tab fragment is created on its first click and then reused; because
            // switchFragment only hides it afterwards, its views and state survive tab switches.
            homeFragment = homeFragment == null ? new HomeFragment() : homeFragment;
            switchFragment(homeFragment);
            // All icons go back to their unselected images before the chosen tab's selected image
            // is set.
            resetTabIcons();
            setViewBackground(homeImageView, R.mipmap.dax_dbl_dshouye);
        }
        break;
        case R.id.main_area_message://消息
        {
            messageFragment = messageFragment == null ? new DeviceMessageFragment() : messageFragment;
            switchFragment(messageFragment);
            resetTabIcons();
            setViewBackground(messageImageView, R.mipmap.dax_dbl_dxiaoxi);
        }
        break;
        case R.id.main_area_renwu://任务
        {
            taskFragment = taskFragment == null ? new TaskListFragment() : taskFragment;
            switchFragment(taskFragment);
            resetTabIcons();
            setViewBackground(taskImageView, R.mipmap.dax_dbl_drenwu);
        }
        break;
        case R.id.main_area_mine://我的
        {
            mineFragment = mineFragment == null ? new MineFragment() : mineFragment;
            switchFragment(mineFragment);
            resetTabIcons();
            setViewBackground(mineImageView, R.mipmap.dax_dbl_dwode);
        }
        break;
        }
    }

    /**
     * 重置图标
     */
    private void resetTabIcons()
    {
        setViewBackground(homeImageView, R.mipmap.dax_dbl_shouye);
        setViewBackground(messageImageView, R.mipmap.dax_dbl_xiaoxi);
        setViewBackground(taskImageView, R.mipmap.dax_dbl_renwu);
        setViewBackground(mineImageView, R.mipmap.dax_dbl_wode);
    }

    /**
     * 切换Fragment
     *
     * @param toFragment 切换到的Fragment
     */
    private void switchFragment(BaseFragment toFragment)
    {
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, for example when a push intent arrives while it is paused.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment == null)//第一次直接add当前Fragment
        {
            transaction.add(R.id.fl_content, toFragment, toFragment.getClass().getName()).commitAllowingStateLoss();
            addedFragmentTags.add(toFragment.getClass().getName());
        }
        else
        {
            /*1.如果 当前Fragment 和 toFragment 是同一个Fragment,直接返回
          2.如果toFragment已经被添加,显示toFragment
          3.否则 隐藏当前Fragment，添加toFragment*/
            if (currentFragment.equals(toFragment)) return;
            // Tags are class names, so a second visit to the task tab finds TaskListFragment's
            // name here and only hides the current fragment and shows the task fragment.
            if (addedFragmentTags.contains(toFragment.getClass().getName()))
            {
                transaction.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
            }
            else
            {
                transaction.hide(currentFragment).add(R.id.fl_content, toFragment, toFragment.getClass().getName()).commitAllowingStateLoss();
                addedFragmentTags.add(toFragment.getClass().getName());
            }
        }
        // Reached on every path except the early return for the same fragment, where it already
        // equals toFragment.
        currentFragment = toFragment;
    }

    @Override
    public void onEvent(int eventCode, Object... params)
    {
        switch (eventCode)
        {
        // Event code 4098 hides the notification-count badge; the same number is used separately
        // as a request code in onSuccess.
        case 4098://清除通知数量
            noticeCountView.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The user is persisted under UserModel's class name as the key, and only when one is set.
        if (SampleApplicationLike.currentUser != null)
            ObjectStore.save(SampleApplicationLike.currentUser, UserModel.class.getName());
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Exit takes two presses within 2000 ms. For example, a press at t=10000 shows the toast
        // and records 10000. A press at 11500 then finishes the activity, while a press at 12500
        // would only show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000)
        {
            lastBackPressTime = System.currentTimeMillis();
            CommonUtils.showToast("再按一次退出程序");
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response)
    {
        switch (requestCode)
        {
        case 4097://软件更新
        {
            LogUtil.log(response.toString());
            // optInt and optString give 0 or an empty string for missing keys instead of throwing,
            // so a partial reply still gets through. An empty content then falls back to the
            // default note below.
            latestVersionCode = response.optInt("num");
            forceUpdate = response.optInt("isforced");
            updateContent = response.optString("content");
            versionName = response.optString("version");
            downloadPath = response.optString("path");
            if (TextUtils.isEmpty(updateContent)) updateContent = "优化App,体验更加完善！";
            int currentVersionCode = CommonUtils.getVersionCode(getApplicationContext());
            LogUtil.log(currentVersionCode + "版本号");
            // The dialog opens only when the server's code is higher than the installed one and
            // the activity is resumed. For example, server 12 against installed 11 shows it, while
            // 11 against 11 does not.
            if (latestVersionCode > currentVersionCode && resumed)
            {
                // An isforced of 1 passes true to create; any other value passes false.
                if (forceUpdate == 1)
                    UpdateDialog.create(this, downloadPath, true, updateContent, receiver).show();
                else
                    UpdateDialog.create(this, downloadPath, false, updateContent, receiver).show();
            }
        }
        break;
        case 4098: //更新个人信息
        {
            // The account name and password are taken from the old user before it is replaced and
            // are written onto the newly parsed one, so the parse does not drop them.
            String passW = SampleApplicationLike.currentUser.getUserPsd();
            String userCount = SampleApplicationLike.currentUser.getUserCount();
            SampleApplicationLike.currentUser = JSON.parseObject(response.toString(), UserModel.class);
            SampleApplicationLike.currentUser.setUserCount(userCount);
            SampleApplicationLike.currentUser.setUserPsd(passW);
            // Posting through the badge view queues the push-tag calls on the main thread, to run
            // after this callback returns.
            noticeCountView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Registers the user id, the eid and the account name with the push helper,
                    // all read from the freshly stored user.
                    PushHelper.setSingleTag(SampleApplicationLike.currentUser.getUserid());
                    PushHelper.setTags(SampleApplicationLike.currentUser.getEid());
                    PushHelper.sendTag(SampleApplicationLike.currentUser.getUserCount());
                }
            });
        }
        break;
        }
    }
}
