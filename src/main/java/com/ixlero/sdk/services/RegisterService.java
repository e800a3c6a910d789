/*
 * Registration requests. Email and phone registration post through one shared handler that passes
 * the parsed reply to the callback's dealRegisterResult, or a message to dealRequestError when
 * parsing or the network fails. Fetching the phone code is static and uses the caller's own
 * handler.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册服务：邮箱注册、手机号注册、获取手机验证码
 */
public class RegisterService {

	private Context context;
	/**
	 * Supplied by the caller; every result of both register methods goes to it.
	 */
	private PPSHttpResultCallBack callBack;

	public RegisterService(Context context, PPSHttpResultCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * 邮箱注册
	 */
	public void register(String email, String pwd) {
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("passwd", pwd);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		post(PPSGameApi.iQiyiRegister, params);
	}

	/**
	 * 手机号注册
	 */
	public void registerWithPhone(String phone, String pwd, String code) {
		RequestParams params = new RequestParams();
		params.put("cellphone", phone);
		params.put("passwd", pwd);
		params.put("authcode", code);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		post(PPSGameApi.iQiyiPhoneRegister, params);
	}

	/**
	 * 获取手机验证码
	 */
	public static void getRegisterCode(String phone, JsonHttpResponseHandler handler) {
		// Results go straight to the given handler without using context or the callback, so no
		// instance is needed.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cellphone", phone);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiPhoneCode, params, handler);
	}

	private void post(String url, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (PPSConfigManager.isDebug) {
					Log.i("REGISTER", "注册结果：" + content);
				}
				try {
					// Every JSON body goes to dealRegisterResult whatever its code; checking the
					// code is left to the callback.
					callBack.dealRegisterResult(new JSONObject(content));
				} catch (JSONException e) {
					e.printStackTrace();
					// A non-JSON body is reported as a request exception, which differs from the
					// network failure message below.
					callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_request_exception"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (PPSConfigManager.isDebug) {
					Log.i("REGISTER", "注册失败");
				}
				// Network and HTTP errors report the generic register-failed message.
				callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_failed"));
			}
		});
	}
}
