/*
 * Helpers for message lists: alternating row colours, and opening the message detail screen with a
 * MessageModel passed as an extra under that screen's simple class name.
 */
package com.android.diananxin.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.ui.ViewHolder;
import com.android.diananxin.R;
import com.android.diananxin.home.activity.MessageDeatialActivity;
import com.android.diananxin.home.model.MessageModel;

/**
 * 消息/通知
 */
public class MessageUtils {

	/**
	 * 设置Item的背景交叉
	 * 
	 * @param vh      列表项
	 * @param context 上下文
	 */
	public static void setRowStripe(ViewHolder vh, Context context) {
		// Even positions are white and odd ones use bg_layout, so rows 0, 1 and 2 come out white,
		// bg_layout, white.
		if(vh.getPosition() % 2 == 0){
			vh.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			vh.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.bg_layout));
		}
	}

    /**
     * 打开消息详情
     * @param activity 当前页面
     * @param serialId 消息编号
     * @param deviceId 设备编号
     */
    public static void openMessageDetailById(Activity activity, String serialId, String deviceId) {
        // Only the serial id and device id are set here, and the detail screen receives that
        // model.
        MessageModel message = new MessageModel();
        message.setSerialid(serialId);
		message.setDeviceId(deviceId);
        openMessageDetail(activity, message);
    }

	/**
	 * 打开消息详情
	 * @param activity 当前页面
	 * @param message  消息
	 */
	public static void openMessageDetail(Activity activity, MessageModel message) {
		Intent intent = new Intent(activity, MessageDeatialActivity.class);
		intent.putExtra(MessageDeatialActivity.class.getSimpleName(), message);
		activity.startActivity(intent);
	}
}
