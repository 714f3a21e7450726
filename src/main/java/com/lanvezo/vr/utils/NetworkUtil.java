/*
 * Maps the active connection, read from ConnectivityManager through Global's context, onto the
 * three report codes.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type for the reports, numbered as BelroTor numbers them: 0 no connection,
 * 1 mobile, 2 local (Wi-Fi, Ethernet and the rest).
 */
public class NetworkUtil {

	public static int reportNetType(){
		ConnectivityManager cm = (ConnectivityManager) Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and a network that is
		// still connecting also reports 0.
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
	}
}
