/*
 * Static getters that read identifying and version facts from the device, the app package and
 * Wi-Fi. Every call reads the value again, with no caching, and lookups that can fail give an
 * empty string instead of an exception.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixlero.sdk.openudid.PPSUUID;

import java.nio.charset.Charset;

/**
 * 设备信息，用于统计
 */
public class DeviceInfo {

	/** 设备唯一标识 */
	public static String getUDID(Context context) {
		return PPSUUID.getLocalUUID(context);
	}

	public static String getOS() {
		return "android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			// Flag 0 asks for no extra package data; versionName can be null if the manifest sets
			// none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		// Asks the application context for the Wi-Fi service; a missing service, connection info
		// or address gives "".
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	public static String getCharset() {
		return Charset.defaultCharset().name();
	}
}
