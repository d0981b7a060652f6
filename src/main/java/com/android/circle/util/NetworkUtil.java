package com.android.circle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: A class that provide basic network operations.<BR>
 */
public class NetworkUtil {

	/** Define network type None */
	public static final int NETWORK_NONE = 0;
	/** Define network type Wi-Fi */
	public static final int NETWORK_WIFI = 1;
	/** Define network type Mobile */
	public static final int NETWORK_MOBILE = 2;

	/**
	 * 获取网络类型
	 * 
	 * @return 0-None 1-wi-fi 2-mobile
	 */
	public static int getNetworkType(Context context) {
		// A null context, a missing ConnectivityManager, or no connected network all return
		// NETWORK_NONE.
		int netType = NETWORK_NONE;
		if (context == null)
			return netType;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == conn)
			return netType;
		// Wi-Fi is checked before mobile, so a device connected on both reports NETWORK_WIFI.
		NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != info
				&& info.getState() == NetworkInfo.State.CONNECTED) {
			return NETWORK_WIFI;
		}
		info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null == info)
			return netType;
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			netType = NETWORK_MOBILE;
		}
		return netType;
	}

}
