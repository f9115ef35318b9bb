/*
 * Any non-null result from GetNetworkType.networkType counts as connected; which kind of network
 * it is does not matter here.
 */
package com.cynotro.tools.client.utils;

import android.content.Context;

import com.torberio.wallpaper.assitant.GetNetworkType;

/**
 * Network check, answered by the app's GetNetworkType (mobile or Wi-Fi connected).
 */
public class NetworkTools {

    public static boolean isNetworkConnected(Context context) {
        return GetNetworkType.networkType(context) != null;
    }
}
