/*
 * Robolectric tests cover the launch guide, restoring a saved login, login validation and push
 * binding, switching tabs on the main screen with a double back press to exit, and the version
 * check dialog. Some tests change the backend through server.state() before logging in to choose
 * the case under test.
 */
package com.android.diananxin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.diananxin.home.fragment.DeviceMessageFragment;
import com.android.diananxin.home.fragment.HomeFragment;
import com.android.diananxin.home.fragment.MineFragment;
import com.android.diananxin.home.fragment.TaskListFragment;
import com.android.diananxin.home.launch.LaunchActivity;
import com.android.diananxin.home.launch.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动、登录、主页面、版本更新
 */
public class StartLoginMainTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideAndEnterOpensLogin() {
        LaunchActivity launch = open(LaunchActivity.class);
        ViewPager pager = launch.findViewById(R.id.viewPager);
        View enter = launch.findViewById(R.id.bt_app);
        // The guide has three pages, and the enter button is visible only on the last one, index
        // 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(enter.getVisibility() != View.VISIBLE);
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        next(launch, LoginActivity.class);
    }

    @Test
    public void laterLaunchRestoresSavedUserOrAsksForLogin() {
        open(LaunchActivity.class);
        // The first launch uses up the guide. The second launch, with no saved user, goes to
        // login.
        next(open(LaunchActivity.class), LoginActivity.class);

        MainActivity loggedIn = login("admin", "123456");
        Robolectric.buildActivity(MainActivity.class, loggedIn.getIntent()).setup().destroy();
        // Clearing the in-memory user means the next launch can only reach MainActivity by
        // restoring the stored user.
        SampleApplicationLike.currentUser = null;

        next(open(LaunchActivity.class), MainActivity.class);
        assertEquals("张工", SampleApplicationLike.currentUser.getName());
        assertEquals("admin", SampleApplicationLike.currentUser.getUserCount());
    }

    @Test
    public void loginChecksFieldsAndCredentialsThenBindsPush() {
        LoginActivity login = open(LoginActivity.class);
        EditText name = login.findViewById(R.id.login_username_et);
        EditText password = login.findViewById(R.id.login_pwd_et);
        View button = login.findViewById(R.id.login);
        // Empty fields are reported one at a time: the user name first, then the password.
        button.performClick();
        assertEquals("请输入账户名称", toast());
        name.setText("admin");
        button.performClick();
        assertEquals("请输入账户密码", toast());

        password.setText("wrong");
        button.performClick();
        waitFor("登录失败", () -> "登陆失败".equals(toast()));
        // A wrong password shows the error area and leaves no current user.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_area_error).getVisibility());
        assertNull(SampleApplicationLike.currentUser);

        password.setText("123456");
        button.performClick();
        waitFor("登录", () -> login.isFinishing());
        next(login, MainActivity.class);
        assertEquals("1001", SampleApplicationLike.currentUser.getUserid());
        assertEquals("123456", SampleApplicationLike.currentUser.getUserPsd());
        // Push binding is asynchronous. It binds the mobile number to the user name, the alias to
        // the user id, and the tags to include enterprise E01.
        waitFor("推送绑定", () -> "admin".equals(JPushInterface.getCurrentMobileNumber()));
        assertEquals("1001", JPushInterface.getCurrentAlias());
        assertTrue(JPushInterface.getCurrentTags().contains("E01"));
        // Exactly one login request with these parameters may reach the backend.
        assertEquals(1, requests("login {password=123456, username=admin}"));
    }

    @Test
    public void mainScreenSwitchesTabsAndExitsOnDoubleBack() {
        MainActivity main = login("admin", "123456");
        // The message tab is the fragment shown first after login.
        assertTrue(visibleFragment(main) instanceof DeviceMessageFragment);
        click(main, R.id.main_area_zhuye);
        assertTrue(visibleFragment(main) instanceof HomeFragment);
        // Switching tabs also swaps the tab icons: home shows its selected resource and message
        // its unselected one.
        assertEquals(R.mipmap.dax_dbl_dshouye, shadowOf(main.findViewById(R.id.main_img_home).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.dax_dbl_xiaoxi, shadowOf(main.findViewById(R.id.main_img_message).getBackground()).getCreatedFromResId());
        click(main, R.id.main_area_renwu);
        assertTrue(visibleFragment(main) instanceof TaskListFragment);
        click(main, R.id.main_area_mine);
        assertTrue(visibleFragment(main) instanceof MineFragment);
        click(main, R.id.main_area_message);
        assertTrue(visibleFragment(main) instanceof DeviceMessageFragment);

        main.onBackPressed();
        // The first back press only warns; the second, inside the app's time window, finishes the
        // activity.
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndStartsDownload() {
        // isforced 1 makes the update forced, so the dialog cannot be cancelled and stays open
        // after the download starts.
        server.state().getJSONObject("version").put("isforced", 1);
        MainActivity main = login("admin", "123456");
        waitFor("更新对话框", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("优化消息列表"));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Exactly one download request is enqueued, for the apk URL from the version response.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getUri().toString().endsWith("diananxin-1.2.0.apk"));
    }

    @Test
    public void sameVersionShowsNoDialog() {
        server.state().getJSONObject("version").put("num", 3);
        login("admin", "123456");
        // Waits for the version request and lets work settle, so a dialog shown late would still
        // be caught before asserting that none appeared.
        waitForRequest("version.ashx v");
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, so those are skipped; the first visible
            // fragment is returned, or null if none is visible.
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
