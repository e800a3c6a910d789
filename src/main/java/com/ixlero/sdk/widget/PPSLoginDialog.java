/*
 * A dialog that cannot be cancelled, which shows the remembered account and its login type, counts
 * down, then logs in unless the user taps change-account. setUserName and setLoginType must be
 * called before showing it, because the show listener reads both values. On show, the type picks
 * message 1 (stored-password login through LoginService) or message 2 (user-info HTTP request).
 * The Handler reposts that message each second until delayCount reaches 0. isDelayLogin is set on
 * show and cleared by the button, and both login paths run only while it is set. Their results go
 * to a PPSHttpResultCallBack built with this dialog.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSLoginDialog extends Dialog implements View.OnClickListener {
	private boolean isDelayLogin;
	/**
	 * Seconds left before the automatic login, loaded from PPSUserManager.getDelayTime when the
	 * dialog shows.
	 */
	private int delayCount = 0;
	/**
	 * Must equal one of the PPSHttpResultCallBack login constants for the show listener to start a
	 * login.
	 */
	private int type;
	private Context context;
	private Button changeAccountLogin;
	private TextView currentAccount;
	private TextView accountType;
	private TextView waitTime;
	private String userName;
	private PPSHttpResultCallBack callBack;

	public PPSLoginDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSLoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Restarts the loading animation whenever window focus changes. The image's background must be
	 * an AnimationDrawable, or the cast throws.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 加载器
		ImageView imageView = (ImageView) findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_loading_image"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(PPSResourcesUtil.getLayoutId(context,
				"pps_login_dialog"));
		currentAccount = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_current_account"));
		accountType = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_account_type"));
		waitTime = (TextView) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_wait_time"));
		changeAccountLogin = (Button) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_change_user"));
		changeAccountLogin.setOnClickListener(this);
		// With back presses and outside touches blocked, the change-account button is the user's
		// way out during the countdown.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// With a delay of 3, the first message runs at once and then reposts itself three
				// times at one-second intervals, so the login starts about 3 seconds after the
				// dialog shows.
				delayCount = PPSUserManager.getDelayTime();
				isDelayLogin = true;
				Message msg = new Message();
				// PPSLOGIN and FASTLOGIN take the password login path (what 1, carrying the user
				// name). The other listed types request user info (what 2). For any other type,
				// what stays 0: the handler ignores it and no login starts.
				switch (type) {
				case PPSHttpResultCallBack.PPSLOGIN:
				case PPSHttpResultCallBack.FASTLOGIN:
					currentAccount.setText(userName);
					accountType
							.setText(PPSResourcesUtil.getStringFormResouse(
									context, "ppsgame_login_account_iqiyi"));
					msg.what = 1;
					msg.obj = userName;
					break;
				case PPSHttpResultCallBack.FACEBOOKLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_fb"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.RENRENLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_rr"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.TENGXUNLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_tencent"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.SINALOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_sina"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.BAIDULOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_baidu"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.KAIXINLOGIN:
					currentAccount.setText(userName);
					accountType
							.setText(PPSResourcesUtil.getStringFormResouse(
									context, "ppsgame_login_account_kaixin"));
					msg.what = 2;
					break;
				case PPSHttpResultCallBack.ZHIFUBAOLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_zhifubao"));
					msg.what = 2;
					break;
				default:
					break;
				}
				handler.sendMessage(msg);
			}
		});
		// Because setCancelable(false) is set, only a programmatic cancel() reaches this listener.
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				PPSLoginDialog.this.dismiss();
			}
		});

	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginType(int type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		// Clearing the flag makes a pending countdown skip the login (password or user info) when
		// it fires.
		isDelayLogin = false;
		PPSLoginDialog.this.dismiss();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	// 每秒倒计时一次，计时结束后执行登录
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (delayCount > 0) {
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_checkuserid"));
					delayCount--;
					Message next = new Message();
					next.what = 1;
					// A fresh Message is built for each tick because the handled one is recycled
					// after dispatch. Copying obj carries the user name to the next tick.
					next.obj = msg.obj;
					handler.sendMessageDelayed(next, 1000);
				} else {
					dealAutoLogin(msg);
					// Removing queued messages of the same kind stops a second countdown chain, if
					// one was posted, from logging in again.
					handler.removeMessages(1);
				}
			} else if (msg.what == 2) {
				if (delayCount > 0) {
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_checkuserid"));
					delayCount--;
					Message next = new Message();
					next.what = 2;
					next.obj = msg.obj;
					handler.sendMessageDelayed(next, 1000);
				} else {
					getUserInfo(msg);
					handler.removeMessages(2);
				}
			}
		}
	};

	/**
	 * Reads the user name from msg.obj and looks up its saved password through GeneraryUsing.
	 * Offline, it dismisses with a toast and opens LoginActivity; online, it sends
	 * LoginService.login with a callback tied to this dialog.
	 */
	private void dealAutoLogin(Message msg) {
		if (isDelayLogin) {
			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "autoLogin");
			}
			String username = (String) msg.obj;
			String password = GeneraryUsing.getPasswordByUsername(context,
					username);
			// 请检查网络是否可用
			if (!GeneraryUsing.isNetworkAvailable(context)) {
				PPSLoginDialog.this.dismiss();
				GeneraryUsing.showToast(context, PPSResourcesUtil
						.getStringFormResouse(context, "ppsgame_net_invalid"));
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			} else {
				waitTime.setText(PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_login_voluntary"));
				// Hiding the button keeps the user from switching accounts once the login request
				// is in flight.
				changeAccountLogin.setVisibility(View.GONE);
				callBack = new PPSHttpResultCallBack(context, username,
						password, this, type);
				LoginService loginService = new LoginService(callBack);
				loginService.login(context, username, password, true);
			}
		}
	}

	/**
	 * Posts the stored auth cookie, business "1" and the agent type to the user-info endpoint. The
	 * JSON reply is passed to the callback as a login result.
	 */
	private void getUserInfo(Message msg) {
		if (!isDelayLogin) {
			return;
		}
		waitTime.setText(PPSResourcesUtil.getStringFormResouse(context,
				"ppsgame_login_voluntary"));
		changeAccountLogin.setVisibility(View.GONE);
		callBack = new PPSHttpResultCallBack(context, this, type);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authcookie", PPSGameApi.iQiyiAuthCookie);
		params.put("business", "1");
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiUserInfo, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// A reply that is not valid JSON is reported both to the callback and to
						// the platform listener as ERRORLOGIN.
						try {
							JSONObject json = new JSONObject(response);
							if (callBack != null) {
								callBack.dealLoginResult(json, true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (callBack != null) {
								callBack.dealRequestError(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_login_request_exception"));
							}
							PPSPlatform.getInstance().getListener()
									.loginResult(PPSResultCode.ERRORLOGIN, null);
						}
					}

					// Network failures take the same double report as a parse error; the log line
					// is written only in debug mode.
					@Override
					public void onFailure(Throwable error) {
						if (PPSConfigManager.isDebug) {
							Log.i("LOGIN", PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_login_failed"));
						}
						if (callBack != null) {
							callBack.dealRequestError(PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_login_failed"));
						}
						PPSPlatform.getInstance().getListener()
								.loginResult(PPSResultCode.ERRORLOGIN, null);
					}
				});
	}
}
