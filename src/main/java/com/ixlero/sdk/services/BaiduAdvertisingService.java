/*
 * Sends one fire-and-forget GET per action to the ad tracking URL. The request carries the install
 * UUID, the IMEI, the package name, the game id and the source channel.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSUserManager;

/**
 * 百度广告推广：把动作（start、activate、register、login）和设备、应用信息发给广告跟踪地址
 */
public class BaiduAdvertisingService {

	private Context context;

	public BaiduAdvertisingService(Context context) {
		this.context = context;
	}

	public void postBaiduAdvertising(String action) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("device_id", PPSUUID.getLocalUUID(context).trim());
		params.put("imei", getImei());
		params.put("app", context.getPackageName());
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("source", PPSMobileStatus.SOURCE);
		// 推广测试（ppsgame/config.properties中development=true）时打印请求
		if (PPSConfigManager.isDebug || PPSConfigManager.adIsTest()) {
			// Logs the full encoded URL so the exact request can be checked by hand.
			Log.i("pps-sdk", "baidu advertising: " + AsyncHttpClient.getUrlWithQueryString(PPSGameApi.BaiduAdvertisingUrl, params));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The null handler is replaced inside AsyncHttpClient.get by a handler that ignores the
		// reply, so the response and any failure are never looked at.
		client.get(PPSGameApi.BaiduAdvertisingUrl, params, null);
	}

	private String getImei() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on devices without telephony. Both a null id
		// and a denied permission send an empty imei.
		try {
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// 新系统不允许普通应用读取IMEI
			return "";
		}
	}
}
