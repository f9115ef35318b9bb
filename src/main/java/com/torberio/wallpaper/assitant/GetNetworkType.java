package com.torberio.wallpaper.assitant;

import android.content.Context;
import android.net.ConnectivityManager;

public class GetNetworkType {
	/**
	 * 区分当前连接的是移动网络还是Wi-Fi
	 * 
	 * @param context
	 * @return 移动网络或Wi-Fi,都未连接时返回null
	 */
	public static String networkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is tested first, so when both mobile and Wi-Fi are connected, MOBILE is returned.
		// A device without a mobile (or Wi-Fi) radio has no NetworkInfo of that type.
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.isConnected()) {
			return Assistant.MOBILE;
		} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isAvailable()
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.isConnected()) {
			return Assistant.WIFI;
		}
		return null;
	}
}
