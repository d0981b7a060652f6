/*
 * Receives JPush results for tag, tag-check, alias and mobile-number operations and passes each
 * one on. Every callback first logs the message with a numbered prefix. It then forwards the same
 * context and message to the shared PushResultHandler instance, and only after that calls the
 * superclass method.
 */
package com.android.diananxin.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.common.net.LogUtil;

/**
 * 继承极光自定义推送基类
 *
 */

public class JiguangPushReveiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

        // The prefix number, 1 to 4, tells which of the four callbacks wrote a given log line.
        LogUtil.log("1_______________" + jPushMessage.toString());
        PushResultHandler.getInstance().onTagOperatorResult(context, jPushMessage);
        // Super runs after the handler, so the handler always sees the result before the base
        // receiver's own processing.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.log("2_______________" + jPushMessage.toString());
        PushResultHandler.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.log("3_______________" + jPushMessage.toString());
        PushResultHandler.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.log("4_______________" + jPushMessage.toString());
        PushResultHandler.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

}
