/*
 * Holds the permission names for push message receivers. The JPush name is built from the
 * application id, so it is this app's package followed by .permission.JPUSH_MESSAGE.
 */
package com.android.diananxin;

/**
 * 该类定义App的推送权限。
 *
 */
public final class PushPermissions {

	public static final class PermissionNames {
		/**
		 * 推送的权限接收名称定义
		 */
		public static final String c2dMessagePermission = "com.android.circle.permission.C2D_MESSAGE";
		
		/**
		 * 极光推送的权限接收名称定义
		 */
		public static final String jpushMessagePermission = BuildConfig.APPLICATION_ID
				+ ".permission.JPUSH_MESSAGE";

		/**
		 * 推送的权限接收名称定义
		 */
		public static final String pushMessagePermission = "com.android.circle.push.permission.MESSAGE";
	}
}
