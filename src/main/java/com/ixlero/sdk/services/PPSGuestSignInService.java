/*
 * Guest sign-in. SignIn shows a progress dialog that can't be dismissed and builds the shared
 * result callback. It then uses the guest id saved in preferences, or asks the server for one
 * keyed by the install UUID. A fetched id is saved before logging in, so later sign-ins skip the
 * fetch. Every outcome ends in the callback: dealLoginResult with the login reply, or
 * dealRequestError with a message.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录：取本设备的游客id（取到后保存），再用它登录游客账号
 */
public class PPSGuestSignInService {
	/** 当前是否游客登录 */
	public static boolean GUESTISLOGIN = false;

	private static final String PREFS_NAME = "ppsgame_guest";
	private static final String KEY_MACID = "macid";

	private Context context;
	/**
	 * Set in SignIn and read by the HTTP callbacks, so SignIn must run before either request.
	 */
	private PPSProgressDialog dialog;
	private PPSHttpResultCallBack callBack;

	public PPSGuestSignInService(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new dialog and callback, replacing the ones from an earlier call.
	 */
	public void SignIn() {
		dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
		dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_loading"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		callBack = new PPSHttpResultCallBack(context, dialog, PPSHttpResultCallBack.GUESTLOGIN);

		// An empty stored id, as on the first run, leads to the fetch.
		String macId = getPrefs().getString(KEY_MACID, "");
		if (macId.length() > 0) {
			guestLogin(macId);
		} else {
			getMacId();
		}
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 取本设备的游客id
	 */
	private void getMacId() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("device_id", PPSUUID.getLocalUUID(context).trim());
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiGetMacId, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (PPSConfigManager.isDebug) {
					Log.i("GUEST", "游客id：" + content);
				}
				try {
					JSONObject json = new JSONObject(content);
					// Only this code stores and uses the id. Otherwise the server's msg is shown
					// if there is one, or else a generic login failure.
					if ("A00000".equals(json.getString("code"))) {
						String macId = json.getJSONObject("data").getString("macid");
						// Saved with commit before logging in, so even if the login fails the id
						// is kept for the next try.
						getPrefs().edit().putString(KEY_MACID, macId).commit();
						guestLogin(macId);
					} else if (json.has("msg")) {
						callBack.dealRequestError(json.getString("msg"));
					} else {
						callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
					}
				} catch (JSONException e) {
					// A non-JSON body, or one without data.macid, ends here with the
					// request-exception message.
					e.printStackTrace();
					callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_request_exception"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Network and HTTP errors give one generic message, with no server details.
				callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
			}
		});
	}

	/**
	 * 用游客id登录
	 */
	private void guestLogin(String macId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("macid", macId);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiGuestLogin, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (PPSConfigManager.isDebug) {
					Log.i("GUEST", "游客登录结果：" + content);
				}
				try {
					callBack.dealLoginResult(new JSONObject(content), false);
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_request_exception"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
			}
		});
	}
}
