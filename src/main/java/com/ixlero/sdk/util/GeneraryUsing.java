/*
 * Shared helpers for toasts, dialogs, connectivity and storage checks and the manifest channel id,
 * and above all for storing login state in two places. Per-game state lives in private
 * SharedPreferences, each change written with a synchronous commit: remembered accounts,
 * passwords, last user, auto-login, guest, first-boot and third-party login fields. A properties
 * file on external storage, shared by the platform's games, holds the last account, its password
 * and the game ids it has logged into. saveLoginUser writes to both stores, and
 * getPasswordByUsername falls back to the shared file when the game has nothing.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.widget.PPSGameDailog;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 通用方法：提示、网络、渠道号、登录信息的保存
 */
public class GeneraryUsing {

	/** 本游戏保存登录信息的SharedPreferences */
	private static final String PREFS_NAME = "ppsgame_login";
	/**
	 * Holds the account names as a JSON array string, oldest login first.
	 */
	private static final String KEY_ALL_USERS = "allUsers";
	/**
	 * Prefix joined to the account name, one password entry per account; name a1 uses key pwd_a1.
	 */
	private static final String KEY_PWD = "pwd_";
	private static final String KEY_LAST_USER = "lastLoginUser";
	private static final String KEY_AUTO_LOGIN = "isAutoLogin";
	private static final String KEY_GUEST = "guestFlag";
	private static final String KEY_FIRST_BOOT = "isFirstBoot";
	private static final String KEY_THIRD_TYPE = "thirdLoginType";
	private static final String KEY_THIRD_COOKIE = "thirdLoginCookie";
	private static final String KEY_THIRD_NICKNAME = "thirdLoginNickName";

	/** 平台各游戏共用的缓存：外部存储ppsgame目录下（与config.properties同目录） */
	private static final String CACHE_DIR = "ppsgame";
	private static final String CACHE_FILE = "cache.properties";
	private static final String CACHE_LAST_NAME = "LastLoginName";
	private static final String CACHE_LAST_PWD = "LastLoginPwd";
	private static final String CACHE_GAME_IDS = "LastLoginGameIds";

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出提示框
	 * @param withCancel 是否显示取消按钮
	 * @param listener 点击确定时执行，可为null
	 */
	public static void createPPSGameDialog(Context context, String message, boolean withCancel, PPSGameDailog.PPSGameDialogListener listener) {
		new PPSGameDailog(context, message, withCancel, listener).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only an active network that reports connected counts; no active network, or one still
		// connecting, gives false.
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否可用
	 * @return true：已挂载
	 */
	public static boolean verifyUnmountedSDCard() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 从AndroidManifest的meta-data读取渠道号（qudaoId）到PPSMobileStatus.SOURCE
	 * @return 没有渠道号时返回false
	 */
	public static boolean readChannelId(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Meta-data values can be non-strings (numeric values come back as numbers), so the
			// value goes through String.valueOf.
			if (appInfo.metaData != null && appInfo.metaData.get("qudaoId") != null) {
				String channelId = String.valueOf(appInfo.metaData.get("qudaoId")).trim();
				// A value that is blank after trim is treated as missing and leaves SOURCE
				// unchanged.
				if (channelId.length() > 0) {
					PPSMobileStatus.SOURCE = channelId;
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is only logged, and the method returns false.
			e.printStackTrace();
		}
		return false;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录成功的账号：本游戏的账号列表、最后登录账号，以及平台共用缓存（最后登录账号和它登录过的游戏）
	 */
	public static void saveLoginUser(Context context, String name, String pwd) {
		// Removing and re-adding moves an existing name to the end of the insertion-ordered set,
		// with no duplicates; [a, b, c] after saving a becomes [b, c, a].
		Set<String> users = getAllLoginUser(context);
		users.remove(name);
		users.add(name);
		// All keys go in one commit, so the account list, password and last user change together.
		getPrefs(context).edit()
				.putString(KEY_ALL_USERS, new JSONArray(users).toString())
				.putString(KEY_PWD + name, pwd)
				.putString(KEY_LAST_USER, name)
				// 最后一次是平台账号登录，不再是第三方登录
				.putString(KEY_THIRD_TYPE, "")
				.putString(KEY_THIRD_COOKIE, "")
				.putString(KEY_THIRD_NICKNAME, "")
				.commit();

		// Without mounted external storage, only the per-game store is updated.
		if (!verifyUnmountedSDCard()) {
			return;
		}
		Properties cache = readCache();
		List<String> gameIds = new ArrayList<String>();
		// Game ids carry over only if this account was also the last one in the shared cache.
		// Example: the cache holds u1 with 10,11; saving u1 in game 12 writes 10,11,12, while
		// saving u2 writes just 12.
		if (name.equals(cache.getProperty(CACHE_LAST_NAME))) {
			List<String> old = splitGameIds(cache.getProperty(CACHE_GAME_IDS));
			if (old != null) {
				gameIds.addAll(old);
			}
		}
		// Keeps the list free of repeats when the same game logs in again.
		if (!gameIds.contains(PPSUserManager.GAME_ID)) {
			gameIds.add(PPSUserManager.GAME_ID);
		}
		cache.setProperty(CACHE_LAST_NAME, name);
		// Properties, being a Hashtable, rejects null values, so a null password is stored as "".
		cache.setProperty(CACHE_LAST_PWD, pwd == null ? "" : pwd);
		cache.setProperty(CACHE_GAME_IDS, TextUtils.join(",", gameIds));
		writeCache(cache);
	}

	/**
	 * 取账号保存的密码，本游戏没有时取平台缓存中最后登录账号的密码（快速登录）
	 */
	public static String getPasswordByUsername(Context context, String name) {
		String pwd = getPrefs(context).getString(KEY_PWD + name, "");
		// Falls back only when the per-game entry is empty and the name equals the cached last
		// account; the cached value can itself be "".
		if ("".equals(pwd) && name != null && name.equals(getCacheDataByKey(context, CACHE_LAST_NAME))) {
			pwd = getCacheDataByKey(context, CACHE_LAST_PWD);
		}
		return pwd;
	}

	public static String getLastLoginUser(Context context) {
		return getPrefs(context).getString(KEY_LAST_USER, "");
	}

	public static Set<String> getAllLoginUser(Context context) {
		Set<String> users = new LinkedHashSet<String>();
		try {
			// A missing key reads as an empty array; a value that fails to parse is logged, and
			// the set keeps only the entries read before the failure.
			JSONArray array = new JSONArray(getPrefs(context).getString(KEY_ALL_USERS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				users.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	public static boolean getIsAutoLogin(Context context) {
		// Defaults to true until set otherwise.
		return getPrefs(context).getBoolean(KEY_AUTO_LOGIN, true);
	}

	public static void setIsAutoLogin(Context context, boolean isAuto) {
		getPrefs(context).edit().putBoolean(KEY_AUTO_LOGIN, isAuto).commit();
	}

	/** 当前是否游客登录 */
	public static boolean getGuestFlag(Context context) {
		return getPrefs(context).getBoolean(KEY_GUEST, false);
	}

	public static void setGuestFlag(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(KEY_GUEST, flag).commit();
	}

	/** 是否第一次启动（还没有登录成功过） */
	public static boolean isFirstBoot(Context context) {
		// Defaults to true, so a fresh install reports first boot until setFisrtBoot(false) is
		// called.
		return getPrefs(context).getBoolean(KEY_FIRST_BOOT, true);
	}

	public static void setFisrtBoot(Context context, boolean first) {
		getPrefs(context).edit().putBoolean(KEY_FIRST_BOOT, first).commit();
	}

	/**
	 * 保存第三方登录信息，全部传""时清除
	 */
	public static void saveThirdLoginUser(Context context, String type, String cookie, String nickName) {
		// Leaves the platform-account keys alone; saveLoginUser is what clears these three.
		getPrefs(context).edit()
				.putString(KEY_THIRD_TYPE, type)
				.putString(KEY_THIRD_COOKIE, cookie)
				.putString(KEY_THIRD_NICKNAME, nickName)
				.commit();
	}

	public static boolean getIsThirdLogin(Context context) {
		String type = getLoginType(context);
		// Third-party login is judged only by a non-empty type, so clearing the type alone
		// switches back.
		return type != null && type.length() > 0;
	}

	public static String getLoginType(Context context) {
		return getPrefs(context).getString(KEY_THIRD_TYPE, "");
	}

	public static String getCookie(Context context) {
		return getPrefs(context).getString(KEY_THIRD_COOKIE, "");
	}

	public static String getNickName(Context context) {
		return getPrefs(context).getString(KEY_THIRD_NICKNAME, "");
	}

	/**
	 * 读平台共用缓存中的值，没有时返回""
	 */
	public static String getCacheDataByKey(Context context, String key) {
		// Reads the whole file on each call and returns "" when storage is unmounted, the file is
		// absent or the key is missing.
		return readCache().getProperty(key, "");
	}

	/**
	 * 平台缓存中最后登录的账号登录过的游戏id，没有时返回null
	 */
	public static List<String> getFastLoginGameId(Context context) {
		return splitGameIds(readCache().getProperty(CACHE_GAME_IDS));
	}

	private static List<String> splitGameIds(String ids) {
		// Null or blank gives null, not an empty list, so callers must check for null.
		if (ids == null || ids.trim().length() == 0) {
			return null;
		}
		// Splits on commas without trimming each item, and trailing empty parts are dropped: " 10,
		// 11," gives ["10", " 11"]. The ArrayList copy makes the result resizable.
		return new ArrayList<String>(Arrays.asList(ids.trim().split(",")));
	}

	private static File getCacheFile() {
		// Resolves to ppsgame/cache.properties under the external storage root.
		return new File(new File(Environment.getExternalStorageDirectory(), CACHE_DIR), CACHE_FILE);
	}

	private static Properties readCache() {
		Properties cache = new Properties();
		File file = getCacheFile();
		// Unmounted storage or a missing file gives an empty Properties, which callers read as no
		// cached data.
		if (verifyUnmountedSDCard() && file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// A read error is only logged; the returned Properties may then be empty or partly
				// filled.
				cache.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cache;
	}

	private static void writeCache(Properties cache) {
		File file = getCacheFile();
		// The mkdirs result is not checked; if the directory cannot be made, opening the file
		// throws an IOException that is only logged.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			// Overwrites the whole file; callers pass the full set they read and changed, so
			// untouched keys survive.
			out = new FileOutputStream(file);
			cache.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
