/*
 * Application subclass that stores itself in static fields at start-up and initialises the JPush
 * and JAnalytics SDKs. This gives other classes static access to the context and to the logged-in
 * user.
 */
package com.android.circle;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.android.diananxin.home.model.UserModel;

public class SampleApplicationLike extends Application {

    public static UserModel currentUser;
    public static Application application;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        application = this;
        JPushInterface.init(this); // 初始化 JPush
        JPushInterface.setDebugMode(false);
        // 初始化统计
        JAnalyticsInterface.init(this);
    }

}
