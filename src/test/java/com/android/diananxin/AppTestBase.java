/*
 * Shared base for Robolectric UI tests. Each test gets a fresh BackendServer and no logged-in
 * user, then drives screens with clicks, text entry and touch events. The main looper runs only
 * when told and network replies arrive from background threads, so all waiting goes through pump.
 * pump advances the clock, runs a bounded batch of tasks and sleeps briefly; waitFor and settle
 * loop over it. Assertions read the server request log through requests, and visible text through
 * texts and find. Both walk the view tree and skip non-visible subtrees.
 */
package com.android.diananxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.common.view.RefreshLayout;
import com.android.common.view.State;
import com.android.diananxin.home.launch.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 各个测试的公共部分：每个测试起一个后端替身，像用户一样操作界面
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnimationClock.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() {
        // The logged-in user is static, so it is cleared to keep one test's login from carrying
        // into the next in the same JVM.
        SampleApplicationLike.currentUser = null;
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * 主线程走一步：时钟前进 10 毫秒，跑到期的消息。RefreshLayout 的 Scroller 按时间反复 post 自己，
     * 所以每步最多跑 30 个消息，时间才能往前走；网络回调从后台线程投来，每步真等 2 毫秒
     */
    protected static void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advancing the clock first makes delayed messages that are now due runnable in this step.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // Capped at 30 tasks because the Scroller keeps reposting itself. Without the cap the
        // queue never empties and the clock never advances.
        for (int i = 0; i < 30 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        try {
            // A real sleep gives background request threads time to post their replies to the main
            // looper.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** 让主线程跑，直到条件成立 */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Fails after 5000 pumps, which is 50 seconds of simulated time and at least 10
            // seconds of real sleep.
            assertTrue("等待超时: " + what, i < 5000);
            pump();
        }
        // One more pump after the condition holds lets follow-up messages posted by the same event
        // run.
        pump();
    }

    /** 让已发出的请求的回复处理完 */
    protected static void settle() {
        // 100 pumps move the clock one simulated second.
        for (int i = 0; i < 100; i++) {
            pump();
        }
    }

    /** 等后端替身收到某个请求（日志行含有 fragment） */
    protected void waitForRequest(String fragment) {
        waitFor("请求 " + fragment, () -> requests(fragment) > 0);
    }

    protected int requests(String fragment) {
        // Locked on the log because server threads append to it while the test reads.
        synchronized (server.log) {
            int n = 0;
            for (String line : server.log) {
                // Substring match, so each log line containing the fragment counts once.
                if (line.contains(fragment)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** table 里添一行坏数据，后端出错（500），再下拉刷新：失败后已有的列表仍看得见，没有空白提示 */
    protected void failedRefresh(Activity screen, String table, String request) {
        // The count taken beforehand lets the wait detect exactly one new request.
        int before = requests(request);
        server.state().getJSONArray(table).add("坏行");
        RefreshLayout refresh = screen.findViewById(R.id.sl_refresh);
        // The header must be back at rest before the refresh starts.
        waitFor("下拉头收起", () -> refresh.getState() == State.RESET);
        refresh.startRefresh();
        waitFor("刷新失败", () -> requests(request) == before + 1);
        settle();
        // The bad row is removed before the assertions, so later requests in the same test succeed
        // again.
        server.state().getJSONArray(table).remove("坏行");
        assertTrue(screen.findViewById(R.id.listView).isShown());
        assertFalse(screen.findViewById(R.id.area_nodata).isShown());
        // Ends with the header at rest, so the caller's next pull starts from a clean state.
        waitFor("下拉头收起", () -> refresh.getState() == State.RESET);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(SampleApplicationLike.appContext, type));
    }

    /** 打开 from 刚启动的页面，并检查它是 type */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call consumes the recorded intent, so a second call returns a later start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("没有启动新页面", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so its extras reach the new screen.
        return open(type, intent);
    }

    /** 在登录页输入账号密码登录，返回主页面 */
    protected MainActivity login(String name, String password) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The login screen finishing is taken as the sign that login succeeded.
        waitFor("登录", () -> login.isFinishing());
        return next(login, MainActivity.class);
    }

    /** 像用户一样点一下，再让主线程处理完 */
    protected static void click(View view) {
        // Clicking a hidden control fails the test instead of passing silently.
        assertTrue("看不见: " + view, view.isShown());
        view.performClick();
        pump();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 页面上看得见的文字 */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every visible TextView adds its text and a '|', even when empty, so an empty field
            // shows as '||': a title, an empty field and a value give "A||B|".
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** 找出文字为 text 的看得见的控件 */
    protected static View find(View root, String text) {
        List<View> found = new ArrayList<>();
        findAll(root, text, found);
        // On failure the message lists all visible text under root to show what was there.
        assertTrue("找不到: " + text + " 在 " + texts(root), !found.isEmpty());
        // Returns the first match in depth-first order.
        return found.get(0);
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static void findAll(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Matches only the whole text exactly, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
