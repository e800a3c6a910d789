/*
 * Handles server replies for login and registration and finishes each login with a uid check.
 * dealLoginResult reads the user fields from the login JSON and passes the user to
 * getUserVerification. That method fetches a time/sign pair for the uid from a URL chosen by
 * country and debug flag. Only a nonzero time and a non-blank sign let the login type decide what
 * is saved, which statistics event fires and whether the platform listener gets SUCCESSLOGIN; any
 * other outcome reports ERRORLOGIN. The dialog given to the constructor is dismissed on every
 * failure path and once the check replies, and the shared static auth cookie and guest flags are
 * written here.
 */
package com.ixlero.sdk.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.PPSBindDialog;
import com.ixlero.sdk.PPSThirdLoginActivity;
import com.ixlero.sdk.RegisterActivity;
import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pps网络请求回调对象
 */
public class PPSHttpResultCallBack {
	
	private int loginType = PPSLOGIN;
	
	/**
	 * Login type codes passed as the constructor's type. Any value other than FASTREGISTER,
	 * PPSLOGIN, FASTLOGIN and GUESTLOGIN takes the third-party branch, where the code is saved as
	 * a string: SINALOGIN, for example, is stored as "2".
	 */
	public static final int GUESTLOGIN = 20;
	public static final int PPSLOGIN = 0;
	public static final int FACEBOOKLOGIN = 11;
	public static final int SINALOGIN = 2;
	public static final int BAIDULOGIN = 1;
	public static final int TENGXUNLOGIN = 4;
	public static final int RENRENLOGIN = 3;
	public static final int KAIXINLOGIN = 6;
	public static final int ZHIFUBAOLOGIN = 5;
	public static final int FASTREGISTER = 21;
	public static final int FASTLOGIN = 22;
	
	/**
	 * Used for toasts, resource strings and starting activities, and finished after a verified
	 * login when it is one of the three login activities.
	 */
	private Context 		context;
	private Dialog 			dialog;
	private String			userName;
	private String			userPwd;
	
	public PPSHttpResultCallBack(Context context, String userName, String userPwd,
			Dialog dialog,int type) {
		super();
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.dialog = dialog;
		this.loginType = type;
	}

	/**
	 * Keeps no credentials, so a verified PPSLOGIN, FASTLOGIN or FASTREGISTER made through this
	 * constructor passes null name and password to saveLoginUser.
	 */
	public PPSHttpResultCallBack(Context context, Dialog dialog,int type) {
		this(context, null, null, dialog,type);
	}

	/**
	 * 处理登陆返回信息
	 * @param json 返回的json数据
	 */
	public void dealLoginResult(JSONObject json, boolean isAutoLogin) {
		// A missing key anywhere, including inside data or userinfo, throws JSONException and ends
		// in the catch below.
		try {
			String code = json.getString("code");
			if ("A00000".equals(code)) {
				//是否包含iQiyi authcookie
				if(json.getJSONObject("data").has("authcookie")){
					PPSGameApi.iQiyiAuthCookie = json.getJSONObject("data").getString("authcookie");
				}
				JSONObject userJson = json.getJSONObject("data").getJSONObject("userinfo");
				PPSUser user = new PPSUser();
				user.uid = userJson.getString("uid");
				user.face = userJson.getString("icon");
				user.name = userJson.getString("user_name");
				// email is required on login; a reply without it fails the whole login.
				// Registration never reads it.
				user.email = userJson.getString("email");
				// The dialog stays open here; the verification callback closes it.
				user.nickName = userJson.getString("nickname");
				
				//验证uid
				getUserVerification(user);
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The server message is optional on this path, so an error reply without msg shows
				// no toast.
				if(json.has("msg")){
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT)
					.show();
				}
				// The listener hears of a rejected login only for auto-login; an interactive login
				// gets just the toast.
				if(isAutoLogin){
					PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN,null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(isAutoLogin){
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN,null);
			}
		}
	}
	
	/**
	 * 处理注册返回的信息
	 * @param json
	 */
	public void dealRegisterResult(JSONObject json){
		try {
			String code = json.getString("code");
			if("A00000".equals(code)){
				// On registration success a login with the same credentials starts at once, with
				// this callback passed to LoginService. The parsing below runs right after that
				// call returns.
				LoginService loginService = new LoginService(this);
				loginService.login(context, userName, userPwd,false);
				
				// Unlike login, a missing authcookie throws here, after the login call has already
				// been made.
				PPSGameApi.iQiyiAuthCookie = json.getJSONObject("data").getString("authcookie");
				JSONObject userJson = json.getJSONObject("data").getJSONObject("userinfo");
				PPSUser user = new PPSUser();
				user.uid = userJson.getString("uid");
				user.face = userJson.getString("icon");
				user.name = userJson.getString("user_name");
				user.nickName = userJson.getString("nickname");
				// The stored user has no time or sign yet; those come only from
				// getUserVerification.
				LoginService.setLoginUserInfo(user);

				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				mobileStatus.registerEvent();//统计数据
				
				PPSAdManager.postBaiduAdvertising(context,"register");
			}else{
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// msg is required on this path; if it is missing, the exception lands in the catch
				// and no toast appears.
				Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(dialog != null){
				dialog.dismiss();
			}
		}
		
	}
	
	/**
	 * 处理请求失败事件
	 * @param msg
	 */
	public void dealRequestError(String msg){
		// Shared failure path: close the dialog first, then show the given text as a short toast.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 验证uid
	 * @param user
	 */
	public void getUserVerification(final PPSUser user){
	   AsyncHttpClient client = new AsyncHttpClient();
	   RequestParams params = new RequestParams();
	   params.put("uid", user.uid);
	   
	   String checkUrl = null;
	   // Picks one of four URLs: China or any other country, each with a debug and a release
	   // address.
	   if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
		   if(PPSConfigManager.isDebug){
			   checkUrl = PPSGameApi.UserCheckUrlDEBUG;
		   }else{
			   checkUrl = PPSGameApi.UserCheckUrl;
		   }
	   }else{
		   if(PPSConfigManager.isDebug){
			   checkUrl = PPSGameApi.TAIWAN_UserCheckUrlDEBUG;
		   }else{	 
			   checkUrl = PPSGameApi.TAIWAN_UserCheckUrl;
		   }
	   }

	   Log.i("Login"," checkUrl："+checkUrl);
	   // The reply arrives asynchronously. Both callbacks close the dialog before anything else.
	   client.get(checkUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				if(PPSConfigManager.isDebug){
					Log.i("Login"," 验证信息："+content);
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject(content);
					// Both keys are required. A missing one throws and reports ERRORLOGIN, and so
					// does a time of 0 or a blank sign.
					user.timestamp = json.getInt("time");
					user.sign = json.getString("sign");	
					
					if(user.timestamp!=0 && user.sign != null && user.sign.trim().length() != 0){
						
						// Guest state is cleared before the type branches; only the GUESTLOGIN
						// branch sets it back to true.
						GeneraryUsing.setGuestFlag(context, false);
			    	    PPSGuestSignInService.GUESTISLOGIN = false;
						
						PPSMobileStatus mobileStatus = new PPSMobileStatus(context.getApplicationContext());
						
						// Read before the branches because the flag is cleared after them, and the
						// guest branch depends on the value from before this login.
						boolean isFirstBoot = GeneraryUsing.isFirstBoot(context);
						
						if(loginType == FASTREGISTER){//快速注册登陆
							GeneraryUsing.saveLoginUser(context, userName, userPwd);
							LoginService.setLoginUserInfo(user);
							
							PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN,user);
							
							mobileStatus.loginEvent();
						}else{
				    		if(loginType == PPSLOGIN || loginType == FASTLOGIN){//PPS 登陆
				    			GeneraryUsing.saveLoginUser(context, userName, userPwd);
								LoginService.setLoginUserInfo(user);
								
								PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN,user);
							
								if(loginType == FASTLOGIN){//快速登陆
									mobileStatus.fastLoginEvent();
								}else{
									mobileStatus.loginEvent();//统计数据
								}
				    		}else{
				    			// A guest gets the localized guest name. On a later boot the bind
				    			// dialog opens in place of the success callback, so the listener
				    			// is not called here; on first boot the listener gets success
				    			// directly.
				    			if(loginType == GUESTLOGIN){//游客登陆 
				    				GeneraryUsing.setGuestFlag(context, true);
				    			    PPSGuestSignInService.GUESTISLOGIN = true;
				    			    
				    			    user.name = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_guest");
									LoginService.setLoginUserInfo(user);
									mobileStatus.guestLoginEvent();//统计游客数据
									if(!isFirstBoot){
										Intent intent = new Intent(context, PPSBindDialog.class);
										context.startActivity(intent);//游客登陆绑定
									}else{
										PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN,user);
									}
				    			}else{
				    				// Third-party logins keep the type code, the current static
				    				// auth cookie and the nickname rather than a password.
				    				GeneraryUsing.saveThirdLoginUser(context, String.valueOf(loginType), PPSGameApi.iQiyiAuthCookie,user.nickName);
				    				LoginService.setLoginUserInfo(user);
									PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN,user);
									mobileStatus.loginEvent();//统计数据
				    			}
				    		}
						}
						// Cleared after the first verified login of any type. As a result, only a
						// guest login on that very first boot skips the bind dialog.
						if(isFirstBoot){
							GeneraryUsing.setFisrtBoot(context, false);
						}
						//百度广告推送
						PPSAdManager.postBaiduAdvertising(context.getApplicationContext(),"login");
						
						//第三方Activity 回调执行完毕之后finish使用户不能操作activity
						if(context instanceof LoginActivity || context instanceof RegisterActivity || context instanceof PPSThirdLoginActivity){
							// Only these three activity types are finished; any other context
							// stays open.
							Activity activity = (Activity) context;
							activity.finish();
						}
					}else{
						// The check replied but gave no usable time/sign pair.
						PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN,null);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				if(PPSConfigManager.isDebug){
					Log.i("Login", "验证信息获取失败");
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Shows the localized login-failed toast. The listener then gets ERRORLOGIN
				// whether or not this was an auto-login.
				dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN,null);
			}			   
	   });
	}
}
