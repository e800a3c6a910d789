/*
 * Keeps the service endpoint URLs, the signing key and the auth cookie in static fields, and
 * builds the HTTP requests for payment and payment statistics. Payment-type lookups and orders
 * carry a sign value, the MD5 of concatenated fields followed by paymentKey. The two order methods
 * add their own fields, then share paymentPostOrder, which appends game, server, role, SDK version
 * and device identifiers before posting. getURLWithTw and getPaymentUrl add the same fields but
 * return a URL with a query string instead of sending anything. For most calls
 * PPSConfigManager.isDebug picks between test and live URLs, and LoginService reads and writes the
 * cookie field here.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.Iterator;
import java.util.List;

/**
 * 平台相关的API
 */
public class PPSGameApi {

	/** 注册 */
	public static String iQiyiRegister = "https://passport.video-site.example/apis/user/register.action";

	/** 登录 */
	public static String iQiyiLogin = "https://passport.video-site.example/apis/user/login.action";

	/** 注销 */
	public static String iQiyiLogout = "https://passport.video-site.example/apis/user/logout.action";

	/** 获取用户信息 */
	public static String iQiyiUserInfo = "https://passport.video-site.example/apis/user/info.action";

	/** 第三方登录 */
	public static String iQiyiThirdLogin = "http://passport.video-site.example/oauth/login.php";

	/** 第三方登录回调页 */
	public static String iQiyiThirdCallBack = "http://i.game-site.example/oauth/iqiyi_oauth_callback.php";

	/** 账号统计代码 */
	public static String iQiyiAgentType = "35";

	/** 用户cookie */
	public static String iQiyiAuthCookie = "";

	/** 获取游客信息接口 */
	public static String iQiyiGetMacId = "https://passport.video-site.example/apis/subaccount/generate_macid.action";

	/** 游客注册正式帐号接口 */
	public static String iQiyiGuestToUser = "https://passport.video-site.example/apis/subaccount/set_email_password.action";

	/**
	 * Guest-account login endpoint, next to the guest id and guest-to-user URLs above.
	 */
	public static String iQiyiGuestLogin = "https://passport.video-site.example/apis/subaccount/login.action";

	/** 获取手机验证码 */
	public static String iQiyiPhoneCode = "https://passport.video-site.example/apis/phone/send_cellphone_authcode.action";

	/** 验证手机验证码 */
	public static String iQiyiValidPhoneCode = "https://passport.video-site.example/apis/phone/verify_cellphone_authcode.action";

	/** 手机号注册 */
	public static String iQiyiPhoneRegister = "https://passport.video-site.example/apis/phone/cellphone_reg.action";

	/** 玩家登录接口 */
	public static String UserCheckUrl = "http://pay.game-site.example/interface/pay/loginkey";
	/** 测试时的玩家登录接口 */
	public static String UserCheckUrlDEBUG = "http://test.pay.game-site.example/interface/pay/loginkey";
	/** 台湾玩家登录接口 */
	public static String TAIWAN_UserCheckUrl = "http://pay.tw-game-site.example/mobile/api/loginkey";
	/** 测试时的台湾玩家登录接口 */
	public static String TAIWAN_UserCheckUrlDEBUG = "http://pay.tw-game-site.example/mobile/api/loginkey";

	/** 支付宝安全支付检测接口 */
	public static String AlixCheckSecurePay = "http://pay.game-site.example/interface/pay/checkSecurePay";
	/**
	 * Test-server counterpart of the secure-pay check URL above.
	 */
	public static String AlixCheckSecurePayDebug = "http://test.pay.game-site.example/interface/pay/checkSecurePay";

	/** 支付接口 */
	private static final String PAYMENTURL = "https://pay.game-site.example/interface/pay/gateway";
	/** 支付接口测试时 */
	private static final String PAYMENTURLDEBUG = "https://test.pay.game-site.example/interface/pay/gateway";
	/** 台湾支付接口 */
	private static final String TW_PAYMENTURL = "https://pay.tw-game-site.example/mobile/api/pay";
	/** 获取支付通道接口 */
	private static final String PAYMENTTYPEURL = "http://pay.game-site.example/interface/pay/paytype";
	/** 测试时获取支付通道接口 */
	private static final String PAYMENTTYPEURLDEBUG = "http://test.pay.game-site.example/interface/pay/paytype";
	/** 台湾获取支付通道接口 */
	private static final String TW_PAYMENTTYPEURL = "http://pay.tw-game-site.example/mobile/api/paytype";

	/** 支付页面统计接口 */
	private static final String PAYMENTSTATISTICURL = "http://count.game-site.example/stat.gif";

	/** 支付秘钥 */
	public static String paymentKey = "PAYMENT_KEY_PLACEHOLDER";

	/** 找回密码的网址 */
	public static String findPassWord = "http://passport.video-site.example/user/backpwd.php";

	/** 关于的网址 */
	public static String AboutUrl = "http://pay.game-site.example/interface/pay/about";

	/** 客服网址 */
	public static String kServiceURL = "http://faq.game-site.example/tp/front/service.htm";

	/** IPhone充值协议网址 */
	public static String kIPhoneAgreementURL = "http://pay.game-site.example/interface/pay/detail";

	/** 数据统计接口 */
	public static String MobileStatusUrl = "http://count.game-site.example/mobile/event";

	/** 百度广告推广接口 */
	public static String BaiduAdvertisingUrl = "http://ad.game-site.example/track";

	/** 版本更新检查接口 */
	public static String UpdateAppUrl = "http://update.game-site.example/interface/app/version";

	/**
	 * APP获取支付渠道的接口
	 * 
	 * @param responseHandler
	 */
	public static void getPaymentType(AsyncHttpResponseHandler responseHandler) {
		// A new client is made per call, so nothing is shared between requests.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		// The signature is the MD5 of GAME_ID followed directly by paymentKey with no separator; a
		// GAME_ID of "12" hashes "12" and then the key.
		String sign = SimpleCrypto.toMd5(PPSUserManager.GAME_ID + paymentKey);
		params.put("sign", sign);

		// isDebug only picks the host; parameters and signature are the same for test and live.
		if (PPSConfigManager.isDebug) {
			httpClient.get(PAYMENTTYPEURLDEBUG, params, responseHandler);

		} else {
			httpClient.get(PAYMENTTYPEURL, params, responseHandler);

		}
	}

	/**
	 * Sends the same game_id and signature as getPaymentType, but to the TW payment-type URL.
	 */
	public static void getTWPaymentType(AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		String sign = SimpleCrypto.toMd5(PPSUserManager.GAME_ID + paymentKey);
		params.put("sign", sign);

		if (PPSConfigManager.isDebug) {
			httpClient.get(TW_PAYMENTTYPEURL, params, responseHandler);

		} else {
			httpClient.get(TW_PAYMENTTYPEURL, params, responseHandler);

		}
	}

	public static void payment(Context context, String qudaoId, String uid,
			int money, String customParameter,
			JsonHttpResponseHandler responseHandler) {
		// One millisecond timestamp is both sent as time and hashed into sign, so the two always
		// agree.
		String time = String.valueOf(System.currentTimeMillis());
		// uid, GAME_ID, money and time are joined with no separators before the key; uid "u1",
		// game "7", money 30 and time 1000 give "u17301000" followed by paymentKey.
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + money
				+ time + paymentKey);

		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id", uid);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("time", time);
		params.put("sign", sign);
		params.put("return_request", "json"); // json format
		// game_id, the server id, role and device fields are added in paymentPostOrder after
		// signing, so they are not covered by sign.
		paymentPostOrder(context, params, responseHandler);
	}

	public static void paymentWithCard(Context context, String qudaoId,
			String uid, String cardId, String cardPwd, int money,
			String customParameter, JsonHttpResponseHandler responseHandler) {
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + money
				+ time + paymentKey);

		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id", uid);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", customParameter);
		// 卡支付添加卡号和密码
		params.put("CardId", cardId);
		params.put("CardPwd", cardPwd);
		params.put("time", time);
		params.put("sign", sign);
		params.put("return_request", "json");
		paymentPostOrder(context, params, responseHandler);
	}

	/**
	 * Adds the shared fields to the caller's params object and then posts it with the caller's
	 * handler.
	 */
	private static void paymentPostOrder(Context context, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// trim is called on the result directly, so a null local UUID would throw a
		// NullPointerException here.
		String uuid = PPSUUID.getLocalUUID(context).trim();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// On Android, reading the device id through TelephonyManager needs the phone-state
		// permission, and without it the call can throw SecurityException.
		String imei = tm.getDeviceId();

		AsyncHttpClient httpClient = new AsyncHttpClient();
		params.put("game_id", PPSUserManager.GAME_ID);

		// Only one of dev_server_id or server_id is sent, chosen by isDev, which is separate from
		// the isDebug choice of URL below.
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID); // dev
		} else {
			params.put("server_id", PPSUserManager.SERVER_ID); // release
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei", imei);
		if (PPSConfigManager.isDebug) {
			httpClient.post(PAYMENTURLDEBUG, params, responseHandler);
		} else {
			httpClient.post(PAYMENTURL, params, responseHandler);
		}
	}

	/**
	 * Builds the order fields plus pay_type and bank_code, then only returns the TW payment URL
	 * with them as a query string; nothing is sent and isDebug is not consulted.
	 */
	public static String getURLWithTw(Context context, String qudaoId,
			String uid, String payType, String bank_code, int money,
			String customParameter) {
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + money
				+ time + paymentKey);
		String uuid = PPSUUID.getLocalUUID(context).trim();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id", uid);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("pay_type", payType);
		params.put("bank_code", bank_code);
		params.put("time", time);
		params.put("sign", sign);
		params.put("return_request", "json");

		params.put("game_id", PPSUserManager.GAME_ID);

		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID); // dev
		} else {
			params.put("server_id", PPSUserManager.SERVER_ID); // release
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei", imei);
		String url = AsyncHttpClient.getUrlWithQueryString(TW_PAYMENTURL, params);
		return url;
	}

	/**
	 * Same as getURLWithTw without pay_type, bank_code or return_request, and the returned gateway
	 * URL is the test or live one depending on isDebug.
	 */
	public static String getPaymentUrl(Context context, String qudaoId,
			String uid, int money, String customParameter) {
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + money
				+ time + paymentKey);
		String uuid = PPSUUID.getLocalUUID(context).trim();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		RequestParams params = new RequestParams();
		params.put("qudao_id", qudaoId);
		params.put("user_id", uid);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", customParameter);
		params.put("time", time);
		params.put("sign", sign);

		params.put("game_id", PPSUserManager.GAME_ID);

		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		} else {
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei", imei);
		String url = "";
		if (PPSConfigManager.isDebug) {
			url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURLDEBUG, params);

		} else {
			url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURL, params);

		}
		return url;
	}

	/**
	 * 支付页面点击某个item的统计
	 * 
	 * @param context
	 * @param paymentChannel
	 */
	public static void paymentOnItmeClick(Context context, String paymentChannel) {
		// A click event sends the payment channel in the no field.
		paymentPost(context, "click", paymentChannel);
	}

	/**
	 * 支付页面显示的统计
	 * 
	 * @param context
	 */
	public static void paymentPagerShow(Context context) {
		// A page-visit event sends a null no value.
		paymentPost(context, "visited", null);
	}

	/**
	 * 支付页面相关的统计
	 * 
	 * @param context
	 * @param action
	 * @param no
	 */
	public static void paymentPost(Context context, String action, String no) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		String appName = (String) packageManager.getApplicationLabel(appInfo);
		// Found by scanning installed packages in getPackageInfo rather than by a direct lookup.
		PackageInfo packageInfo = getPackageInfo(context);

		RequestParams params = new RequestParams();
		params.put("deviceid", DeviceInfo.getUDID(context));
		params.put("devicetype", DeviceInfo.getOS());
		// devicetype and platform both carry the value of DeviceInfo.getOS().
		params.put("platform", DeviceInfo.getOS());
		params.put("iosVersion", DeviceInfo.getOSVersion());
		params.put("appVersion", DeviceInfo.getAppVersion(context));
		params.put("macAddress", DeviceInfo.getMacAddress(context));
		params.put("qudao", PPSMobileStatus.SOURCE);
		params.put("charset", DeviceInfo.getCharset());
		params.put("project", "mobile");
		params.put("action", action);
		params.put("displaymode", "1");
		params.put("position", "payment_pager"); // 支付页面
		params.put("no", no);
		params.put("target", "");
		params.put("gameid", PPSUserManager.GAME_ID);
		params.put("gameversion", packageInfo.versionName);
		params.put("gamename", appName);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// No response handler is passed, so nothing here reacts to the reply or to a failure.
		httpClient.get(PAYMENTSTATISTICURL, params, null);
	}

	/**
	 * Walks every installed package, fetched with flags 0, and returns the one whose packageName
	 * equals this app's package, or null if none matches.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);
		for (Iterator<PackageInfo> i = paklist.iterator(); i.hasNext();) {
			PackageInfo pak = i.next();
			if (pak.packageName.equals(context.getPackageName())) {
				return pak;
			}
		}
		return null;
	}
}
