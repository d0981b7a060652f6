/*
 * Launches LaunchActivity under Robolectric against a locally started BackendServer and lets
 * queued main-looper work run. It then prints the activity's class name and every visible
 * non-empty TextView in depth-first order. The server is stopped in finally, so a failed launch
 * still releases it.
 */
package com.android.diananxin;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.diananxin.home.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动程序（README 的启动命令）：起后端替身，在 Robolectric 里启动 LaunchActivity，打印屏幕上看得见的文字
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        BackendServer server = BackendServer.start();
        try {
            Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // Idling runs queued main-thread tasks, so text posted after setup appears before
            // printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("屏幕: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so only text a user could read is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
