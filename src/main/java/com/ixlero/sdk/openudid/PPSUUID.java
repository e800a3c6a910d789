/*
 * Returns a random UUID kept in private shared preferences, creating and saving it on the first
 * call.
 */
package com.ixlero.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本次安装的唯一标识，第一次使用时生成并保存
 */
public class PPSUUID {

	private static final String PREFS = "ppsgame_uuid";
	private static final String KEY = "uuid";

	/**
	 * Synchronized so two first calls can't each create and store a different UUID.
	 */
	public static synchronized String getLocalUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the value is saved before the method returns.
			prefs.edit().putString(KEY, uuid).commit();
		}
		return uuid;
	}
}
