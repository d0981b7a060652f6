/*
 * Builds tag and alias requests for push registration and passes them, with the application
 * context, to PushResultHandler or JPushInterface. A static counter supplies the sequence number.
 * The three static tag methods increment it before each request, while cleanTags and setAlias
 * reuse its current value without incrementing.
 */
package com.android.diananxin.push;

import cn.jpush.android.api.JPushInterface;

import com.android.circle.SampleApplicationLike;
import com.android.common.net.ValidateUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushHelper {
    /**
     * Starts at 1, and every tag request adds one before use, so the first tag request carries 2.
     */
    private static int sequence = 1;

    /**
     * 单个tag，校验通过后才发送
     */
    public static void sendTag(String tag) {
        // An invalid tag returns at once without touching the counter, so no sequence number is
        // used up.
        if (ValidateUtil.isValid(tag)) {
            sequence += 1;
            PushResultHandler.getInstance().handleTag(SampleApplicationLike.appContext, sequence, tag);

        }
    }


    /**
     * 以单个tag发送
     */
    public static void setSingleTag(String tag) {
        PushResultHandler.TagMessage tagMessage = new PushResultHandler.TagMessage();
        tagMessage.type = 2;
        sequence += 1;
        tagMessage.tag = tag;
        tagMessage.single = true;
        PushResultHandler.getInstance().handleAction(SampleApplicationLike.appContext, sequence, tagMessage);
    }


    /**
     * 以只含一个tag的集合发送
     */
    public static void setTags(String tag) {
        PushResultHandler.TagMessage tagMessage = new PushResultHandler.TagMessage();
        tagMessage.type = 2;
        sequence += 1;
        Set<String> tags = new LinkedHashSet<String>();
        tags.add(tag);
        tagMessage.tags = tags;
        tagMessage.single = false;
        PushResultHandler.getInstance().handleAction(SampleApplicationLike.appContext, sequence, tagMessage);
    }

    public void cleanTags() {
        JPushInterface.cleanTags(SampleApplicationLike.appContext, sequence);
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(SampleApplicationLike.appContext, sequence, alias);

    }





}
