/*
 * Keeps the process-wide signed-in user and a login flag in static fields, and sends account login
 * and logout requests through AsyncHttpClient with form parameters. login posts the credentials
 * and hands the parsed JSON, or an error message, to the PPSHttpResultCallBack given at
 * construction, which acts on the result. logout clears the static user, the flag and the shared
 * auth cookie in PPSGameApi only after a success code, then opens LoginActivity. The two autoLogin
 * overloads store a name and login type on the instance, then show a PPSLoginDialog, start a
 * password login behind a progress dialog, or open LoginActivity.
 */
package com.ixlero.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSLoginDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {
	/**
	 * Shared by every instance; setLoginUserInfo sets it and only a successful logout clears it.
	 */
	private static PPSUser user;

	/**
	 * Public and writable, so any code can change it; setLoginUserInfo sets it true and a
	 * successful logout sets it false.
	 */
	public static boolean isLogin = false;

	/**
	 * Stays null with the no-argument constructor, and then login results and request errors reach
	 * no one.
	 */
	private PPSHttpResultCallBack callBack;
	private String userName;
	/**
	 * Login kind passed on to the dialogs; it starts as the password type and each autoLogin call
	 * overwrites it.
	 */
	private int type = PPSHttpResultCallBack.PPSLOGIN;

	public LoginService() {

	}

	public LoginService(PPSHttpResultCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Sets the user and the flag in one step; nothing here checks that loginUser is non-null.
	 */
	public static void setLoginUserInfo(PPSUser loginUser) {
		user = loginUser;
		isLogin = true;
	}

	public static PPSUser getUser() {
		return user;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	/**
	 * @param context
	 * @param username
	 * @param password
	 * @param isAutoLogin  if this param is true,it is a auto login,we will notify dev the login result when login fail
	 */
	public void login(final Context context, final String username,
			String password,final boolean isAutoLogin) {
		// A null or empty username or password never reaches the network; only the callback, if
		// present, is told, and isAutoLogin has no effect here, so the platform listener gets no
		// result.
		if (username != null && !"".equals(username) && password != null
				&& !"".equals(password)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("account", username);
			params.put("passwd", password);
			params.put("business", "1");
			// The same agent type goes with both login and logout requests.
			params.put("agenttype", PPSGameApi.iQiyiAgentType);
			// The handler runs after the request finishes; context and isAutoLogin are captured
			// finals, so the context must still be usable by then.
			client.post(PPSGameApi.iQiyiLogin, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (PPSConfigManager.isDebug) {
								Log.i("LOGIN", "登录结果：" + content);
							}
							try {
								// A body that is not JSON goes to the catch and counts as a
								// request error; a parsable body is passed on whole, whatever its
								// content, for the callback to judge.
								JSONObject json = new JSONObject(content);
								if (callBack != null) {
									callBack.dealLoginResult(json,isAutoLogin);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (callBack != null) {
									callBack.dealRequestError(PPSResourcesUtil
											.getStringFormResouse(context,
													"ppsgame_login_request_exception"));
								}
								// Only automatic logins also report ERRORLOGIN with a null user to
								// the platform listener; manual logins rely on the callback alone.
								if (isAutoLogin) {
									PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							if (PPSConfigManager.isDebug) {
								Log.i("LOGIN", "登录失败");
							}
							if (callBack != null) {
								callBack.dealRequestError(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_login_failed"));
							}
							if (isAutoLogin) {
								PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
							}
						}
					});
		} else if (callBack != null) {
			callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(
					context, "ppsgame_login_nouserid_or_nopassword"));
		}
	}

	/**
	 * Sends the auth cookie currently held in PPSGameApi, the same field the third-party autoLogin
	 * overload writes.
	 */
	public void logout(final Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authcookie", PPSGameApi.iQiyiAuthCookie);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiLogout, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (PPSConfigManager.isDebug) {
							Log.i("LOGINOUT", "注销结果：" + content);
						}
						try {
							JSONObject json = new JSONObject(content);
							// getString throws when code is missing, and the catch turns that into
							// the same failure toast as a rejected logout.
							String code = json.getString("code");
							// Only the one code value checked here counts as success; any other
							// code leaves the user logged in locally and shows a toast.
							if ("A00000".equals(code)) {
								isLogin = false;
								user = null;
								
								PPSGameApi.iQiyiAuthCookie = "";

								// The listener hears of the logout before any screen change.
								PPSPlatform.getInstance().getListener()
										.logout();
								// With a null context the state is still cleared and the listener
								// notified, but the saved third-party login is not blanked and no
								// screen opens.
								if (context != null) {
									GeneraryUsing.saveThirdLoginUser(context,"", "", "");
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
									// Only an AccountCenterActivity context is finished after
									// LoginActivity starts; any other activity stays on the back
									// stack.
									if (context instanceof AccountCenterActivity) {
										((Activity) context).finish();
									}
								}
							} else {
								GeneraryUsing
										.showToast(
												context,
												PPSResourcesUtil
														.getStringFormResouse(
																context,
																"ppsgame_logout_netfailed"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							GeneraryUsing.showToast(context, PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_logout_netfailed"));
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (PPSConfigManager.isDebug) {
							Log.i("LOGINOUT", "注销失败");
						}
						GeneraryUsing.showToast(context, PPSResourcesUtil
								.getStringFormResouse(context,
										"ppsgame_logout_netfailed"));
					}
				});
	}
	
	/**
	 * 登录（快速登录和用用户名、密码自动登录的方式）
	 * @param context
	 * @param userName
	 * @param isShowDelayLogin
	 * @param isFastLogin
	 */
	public void autoLogin(Context context, String userName, boolean isShowDelayLogin, boolean isFastLogin)
	{
		 // userName and type live on the instance, so a later autoLogin call on the same
		 // LoginService overwrites them.
		 this.userName = userName;
		 if (isFastLogin) {
			 type = PPSHttpResultCallBack.FASTLOGIN;
		} else {
			type  = PPSHttpResultCallBack.PPSLOGIN;
		}
		 // When isShowDelayLogin is false no request is made; the user goes to LoginActivity to
		 // sign in by hand.
		 if (isShowDelayLogin) {
			 // On this path PPSLoginDialog gets only the name and type, and this method sends no
			 // request itself.
			 if (PPSUserManager.getShowAutoLoginView()) {
				 PPSLoginDialog loginDialog = new PPSLoginDialog(
			     context, PPSResourcesUtil.getStyleId(context,
			     "PPSProgressDialog"));
			     loginDialog.setUserName(userName);
			     loginDialog.setLoginType(type);
			     loginDialog.show();
			 }
			 else {
				 PPSProgressDialog progressDialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
				 progressDialog.setMessage(PPSResourcesUtil
					.getStringFormResouse(context, "ppsgame_login_loading"));
				 progressDialog.setCanceledOnTouchOutside(false);
				 progressDialog.setCancelable(false);
				 progressDialog.show();
				 // The stored password for this name goes to both the callback and login; if it is
				 // null or empty, login reports the error without a request.
				 String password = GeneraryUsing
					.getPasswordByUsername(context, userName);
				 // A new LoginService carries this callback, so this instance's callBack is never
				 // used here; the callback also receives the progress dialog and type.
				 LoginService loginService = new LoginService(new PPSHttpResultCallBack(
					 context, userName, password, progressDialog,type));
				 // Passing true makes failures reach the platform listener as well as the
				 // callback.
				 loginService.login(context, userName, password,true);
			}
		 } else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * 第三方的自动登陆
	 * 
	 * @param context
	 *            :上下文
	 * @param loginType
	 *            :登录类型
	 * @param loginCookie
	 *            :登录cookie
	 * @param nickName
	 *            :昵称
	 * @param isShowDelayLogin
	 *            :是否显示登录提示界面
	 */
	public void autoLogin(Context context, String loginType, String loginCookie,
			String nickName,boolean isShowDelayLogin) {
		userName = nickName;
		// loginType is compared with each type constant written as a decimal string, so if a
		// constant were 3 only "3" would match; an unmatched string leaves type as it was before
		// the call.
		if (String.valueOf(PPSHttpResultCallBack.BAIDULOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.BAIDULOGIN;
		} else if (String.valueOf(PPSHttpResultCallBack.SINALOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.SINALOGIN;
		} else if (String.valueOf(PPSHttpResultCallBack.RENRENLOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.RENRENLOGIN;
		} else if (String.valueOf(PPSHttpResultCallBack.TENGXUNLOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.TENGXUNLOGIN;
		} else if (String.valueOf(PPSHttpResultCallBack.ZHIFUBAOLOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.ZHIFUBAOLOGIN;
		} else if (String.valueOf(PPSHttpResultCallBack.KAIXINLOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.KAIXINLOGIN;
		}else if (String.valueOf(PPSHttpResultCallBack.FACEBOOKLOGIN).equals(loginType)) {
			type = PPSHttpResultCallBack.FACEBOOKLOGIN;
		} 

		// The cookie goes into the shared static field before either branch, so the LoginActivity
		// path also leaves it set, and logout sends it later.
		PPSGameApi.iQiyiAuthCookie = loginCookie;
		// Unlike the password overload, there is no progress-dialog request path, and the dialog
		// is shown whatever the auto-login view setting.
		if (isShowDelayLogin) {
			PPSLoginDialog loginDialog = new PPSLoginDialog(context,
					PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
			loginDialog.setUserName(userName);
			loginDialog.setLoginType(type);
			loginDialog.show();

		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

}
