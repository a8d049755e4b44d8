/*
 * Reports whether wifi or mobile data is connected by looking up the NetworkInfo for that network
 * type from ConnectivityManager.
 */
package com.soldanix.socket.stable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 查询wifi和移动网络的连接状态（需要 ACCESS_NETWORK_STATE 权限）
 */
public class NetUtil {

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileNetConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 没有该类型网络的设备（如只有wifi的平板没有移动网络）得到null，视为未连接
	 */
	private static boolean isConnected(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
		// A network that exists but is still connecting, or has disconnected, also returns false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
