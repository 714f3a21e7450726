/*
 * Static helpers that keep no state of their own. The two package lookups read the context through
 * Global.getContext, so Global.setContext has to run first, as it does in TestHost.start and in
 * the Unity example. When a value is absent, each method returns a fallback value instead of
 * throwing.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app values for the reports, read from the platform.
 */
public class DeviceInfoUtil {

	/** The device model, or the given type where the platform names none. */
	public static String getDevice(String defaultType){
		// TextUtils.isEmpty covers both null and "", so either one gives back defaultType.
		return TextUtils.isEmpty(Build.MODEL) ? defaultType : Build.MODEL;
	}

	public static String getAppVersionName(){
		Context context = Global.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found gives "" instead of an exception.
			return "";
		}
	}

	/** The "CHANNEL" meta-data of the application, or "" without it. */
	public static String getChannelNumber(){
		Context context = Global.getContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, and getString's
			// second argument covers a bundle that lacks the CHANNEL key.
			return ai.metaData == null ? "" : ai.metaData.getString("CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The first IPv4 address that is not a loopback one, or "" without a network. */
	public static String getLocalIp(){
		try {
			// Interfaces and their addresses are taken in the order the platform lists them, so on
			// a device with several networks the first qualifying address wins, and IPv6 addresses
			// are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the enumeration is printed and falls through to the empty string
			// below.
			e.printStackTrace();
		}
		return "";
	}
}
