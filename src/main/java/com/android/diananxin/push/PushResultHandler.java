/*
 * Sends account, alias and tag bindings to JPush through the shared instance that getInstance
 * returns, and logs the results the push service reports back. Each call carries a sequence number
 * chosen by the caller, which comes back in the JPushMessage. The on…Result methods only write
 * that number, the error code and the bound value to the log, so a result is matched to its
 * request by reading the log.
 */
package com.android.diananxin.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.android.common.net.LogUtil;

import java.util.Set;

/**
 * 极光别名 / 标签 / 手机号的设置与结果处理
 */
public class PushResultHandler {
    private static PushResultHandler instance;

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized PushResultHandler getInstance() {
        if (instance == null) {
            instance = new PushResultHandler();
        }
        return instance;
    }

    /**
     * 绑定单个值（账号，作为手机号上报，不覆盖别名和标签）
     */
    public void handleTag(Context context, int sequence, String tag) {
        JPushInterface.setMobileNumber(context, sequence, tag);
    }

    /**
     * single 为 true 时把 tag 设为别名，否则设置 tags
     */
    public void handleAction(Context context, int sequence, TagMessage tagMessage) {
        // A null tagMessage throws here. With single set, tags is ignored and the result reaches
        // onAliasOperatorResult; otherwise tag is ignored and the result reaches
        // onTagOperatorResult.
        if (tagMessage.single) {
            JPushInterface.setAlias(context, sequence, tagMessage.tag);
        } else {
            JPushInterface.setTags(context, sequence, tagMessage.tags);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtil.log("标签操作结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " tags=" + message.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        LogUtil.log("标签查询结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " tag=" + message.getCheckTag() + " bound=" + message.getTagCheckStateResult());
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        LogUtil.log("别名操作结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " alias=" + message.getAlias());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        LogUtil.log("手机号操作结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " mobileNumber=" + message.getMobileNumber());
    }

    /**
     * 一次标签 / 别名操作
     */
    public static class TagMessage {
        /**
         * 操作类型（2 为设置）
         */
        public int type;
        /**
         * 单个值（single 时作为别名）
         */
        public String tag;
        public Set<String> tags;
        /**
         * 是否为单个值
         */
        public boolean single;
    }
}
