/*
 * Reports whether the device currently has an active network that is connected.
 */
package com.dormeto.autoclub.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络
 */
public class CheckNet {

	// 是否已连接网络
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
