/*
 * Holds static login settings and session ids and exposes entry points for login, guest login,
 * logout, account switching and the account center. Every entry point first checks
 * PPSConfigManager.isInitSDK() and returns PPSResultCode.INITSDKERROR without side effects when it
 * is false; otherwise it usually registers the caller's listener with PPSConfigManager before
 * starting the flow. ppsLogin reads stored flags through GeneraryUsing to choose between guest
 * sign-in, automatic login through LoginService, or opening LoginActivity. The account center
 * entry points store role and server ids in the static fields and set the purchase-hiding flag in
 * PPSPaymetManager before launching AccountCenterActivity.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

public class PPSUserManager {
	private static boolean OPENGUEST = true;//不设置 默认true
	/**
	 * Passed as the delay-display flag to both LoginService.autoLogin calls in ppsLogin; changed
	 * only through setDelayLogin.
	 */
	private static boolean isShowDelayLogin = true;

	public static void setShowAutoLoginView(boolean isShowAutoLoginView) {
		PPSUserManager.isShowAutoLoginView = isShowAutoLoginView;
	}

	public static boolean getShowAutoLoginView() {
		return isShowAutoLoginView;
	}

	private static boolean isShowAutoLoginView = true;
	/**
	 * Seconds value readable through getDelayTime; defaults to 3 and is replaced by the
	 * two-argument setDelayLogin.
	 */
	private static int delayTime = 3;
	/**
	 * Looked up in the fast-login game id list in ppsLogin to decide whether auto-login should
	 * treat this as entering a new game.
	 */
	public static String GAME_ID = "10002";
	public static String SERVER_ID = "";
	public static String DEV_SERVER_ID = "";
	public static String ROLE_ID = "";


	public static int getDelayTime() {
		return delayTime;
	}

	/**
	 * <p>
	 * 功能 : 登陆是否延时登陆
	 * <p>
	 * 参数 : isDelay
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值定义：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int setDelayLogin(boolean isDelay, int time) {
		// Assigned before the init check, so the time is stored even when the SDK is not
		// initialized and the call returns the init error.
		delayTime = time;
		return setDelayLogin(isDelay);
	}

	/**
	 * <p>
	 * 功能 : 登陆是否延时登陆
	 * <p>
	 * 参数 : isDelay
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值定义：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int setDelayLogin(boolean isDelay) {
		int state = PPSResultCode.INITSDKERROR;

		if (PPSConfigManager.isInitSDK()) {
			state = PPSResultCode.SUCCESSCODE;
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "setDelayLogin " + isDelay);
			isShowDelayLogin = isDelay;
		}

		return state;
	}

	/**
	 * 返回OPENGUEST值
	 *
	 * @return
	 */
	public static boolean getOPENGUEST() {
		return OPENGUEST;
	}

	/**
	 * 设置OPENGUEST值
	 *
	 * @param oPENGUEST
	 */
	public static void setOPENGUEST(boolean oPENGUEST) {
		OPENGUEST = oPENGUEST;
	}

	/**
	 * <p>
	 * 功能 : 登陆入口
	 * <p>
	 * 参数 : context	activity 实例，会影响ui的呈现 listener 监听实例
	 * <p>
	 * 返回值 : int
	 * 返回值定义：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int ppsLogin(final Context context, PPSPlatformListener listener) {
		int state = PPSResultCode.INITSDKERROR;

		if (PPSConfigManager.isInitSDK()) {
			state = PPSResultCode.SUCCESSCODE;
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsLogin");
			PPSConfigManager.setListener(listener);

			// The guest flag takes priority: when set, neither auto-login nor the login screen is
			// considered.
			boolean isGuest = GeneraryUsing.getGuestFlag(context);
			if (isGuest) {
				// The guest path re-checks initialization and registers the listener again;
				// ppsLogin still returns SUCCESSCODE.
				ppsGeustLogin(context, listener);
			} else {
				boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(context);
				boolean isThirdLogin = GeneraryUsing
						.getIsThirdLogin(context);
				if (isThirdLogin) {
					String thirdLoginType = GeneraryUsing.getLoginType(context);
					String cookie = GeneraryUsing.getCookie(context);
					String nickname = GeneraryUsing.getNickName(context);
					// Third-party auto-login needs auto-login enabled plus a non-empty login type
					// and cookie; the nickname may be empty or null.
					if (isAutoLogin
							&& (!(thirdLoginType == null || "".equals(thirdLoginType)))
							&& (!(cookie == null || "".equals(cookie)))
							) {
						LoginService loginService = new LoginService();
						loginService.autoLogin(context, thirdLoginType, cookie, nickname, isShowDelayLogin);
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				} else {
					boolean isEnterGame = false;
					String userName = GeneraryUsing.getLastLoginUser(context);

					// When no last user is stored, falls back to the cached "LastLoginName" entry
					// and checks the fast-login game list.
					if (userName == null || "".equals(userName)) {
						userName = GeneraryUsing
								.getCacheDataByKey(context, "LastLoginName");

						List<String> gameids = GeneraryUsing
								.getFastLoginGameId(context);
						// A null list leaves isEnterGame false; for example, list ["10001"] with
						// GAME_ID "10002" sets it true, while ["10002"] leaves it false.
						if (gameids != null) {
							if (!gameids.contains(GAME_ID)) {
								isEnterGame = true;
							}
						}
					}
					// Any user name, whether the last login or the cached fallback, needs
					// auto-login enabled; otherwise LoginActivity opens.
					if (isAutoLogin
							&& userName != null
							&& !"".equals(userName)
							) {
						LoginService loginService = new LoginService();
						loginService.autoLogin(context, userName, isShowDelayLogin, isEnterGame);
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}
			}
		}

		return state;
	}

	/**
	 * <p>
	 * 功能 :
	 * <p>
	 * 参数 : context	activity 实例，会影响ui的呈现 listener 监听实例
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值定义：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int ppsGeustLogin(Context context, PPSPlatformListener listener) {
		int state = PPSResultCode.INITSDKERROR;
		if (PPSConfigManager.isInitSDK()) {
			state = PPSResultCode.SUCCESSCODE;
			PPSConfigManager.setListener(listener);
			PPSGuestSignInService guestsignservice = new PPSGuestSignInService(context);
			guestsignservice.SignIn();
		}

		return state;
	}

	/**
	 * <p>
	 * 功能 : PP登出接口
	 * <p>
	 * 参数 : listener 监听实例
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值：
	 * 0 用户未登录
	 * 9 未初始化PPSGameApi
	 * 10 成功
	 */

	public static int ppsLogout(PPSPlatformListener listener) {
		int state = PPSResultCode.INITSDKERROR;
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsLogout");
			// Returns 0 instead of success when no user is logged in, and the listener is then not
			// registered.
			if (LoginService.isLogin()) {
				state = PPSResultCode.SUCCESSCODE;
				PPSConfigManager.setListener(listener);

				LoginService loginservice = new LoginService();
				// Logout is given a null context here, unlike ppsChangeAccount, which passes its
				// context.
				loginservice.logout(null);
			} else {
				state = 0; // 用户未登录
			}
		}
		return state;
	}

	public static int ppsAccountCenter(Context context, String roleId,
									   String serverId, PPSPlatformListener listener) {
		int state = PPSResultCode.INITSDKERROR;
		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsAccountCenter");
			PPSConfigManager.setListener(listener);

			try {
				// Role id is checked first; a RoleIdException leaves ROLE_ID and both server ids
				// untouched.
				DataVerification.verifyRoleId(roleId);
				ROLE_ID = roleId;

				// Only one of SERVER_ID and DEV_SERVER_ID holds the verified server id; the other
				// is cleared. If the server check throws, ROLE_ID has already been updated, and in
				// the dev branch SERVER_ID has already been cleared.
				if (PPSConfigManager.verifyServerIdIsDev(context)) {

					SERVER_ID = "";
					DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				} else {
					DEV_SERVER_ID = "";
					SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				state = PPSResultCode.SUCCESSCODE;
				// This variant shows purchasing in the account center; the overload without role
				// and server ids hides it. The returned code is ignored because init was already
				// checked.
				setPruchaseIsHiddenInAccountCenter(false);
				Intent intent = new Intent(context,
						AccountCenterActivity.class);
				context.startActivity(intent);

			} catch (RoleIdException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_roleid_invalid"));
				state = PPSResultCode.ROLERIDERROR;
			} catch (
					ServerIdException e) {
				System.err
						.println(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
				state = PPSResultCode.SERVERIDERROR;
			}
		}

		return state;
	}


	/**
	 * <p>
	 * 功能 :
	 * <p>
	 * 参数 : context activity 实例，会影响ui的呈现 listener 监听实例
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int ppsAccountCenter(Context context,
									   PPSPlatformListener listener) {
		int state = PPSResultCode.INITSDKERROR;
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsAccountCenter");
			PPSConfigManager.setListener(listener);
			state = PPSResultCode.SUCCESSCODE;
			setPruchaseIsHiddenInAccountCenter(true);

			Intent intent = new Intent(context,
					AccountCenterActivity.class);
			context.startActivity(intent);
		}

		return state;
	}
	/**
	 * <p>
	 * 功能 : 设置帐户中心是否屏蔽购买功能
	 * <p>
	 * 参数 : isHiddenPruchase
	 * <p>
	 * 返回值 :
	 *
	 * @return int
	 * 返回值定义：
	 * 9未初始化PPSGameApi
	 * 10成功
	 */
	public static int setPruchaseIsHiddenInAccountCenter(boolean isHiddenPruchase) {
		int state = PPSResultCode.INITSDKERROR;

		if (PPSConfigManager.isInitSDK()) {
			state = PPSResultCode.SUCCESSCODE;
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "setPruchaseIsHiddenInAccountCenter " + isHiddenPruchase);
			PPSPaymetManager.isHiddenPruchase = isHiddenPruchase;
		}

		return state;
	}

	/**
	 * <p>
	 * 功能 : 切换账号
	 * <p>
	 * 参数 : context	activity 实例，会影响ui的呈现 listener 监听实例
	 * <p>
	 * 返回值 :
	 * 返回值定义：
	 * 0用户未登录
	 * 9未初始化PPSGameApi
	 * 10成功
	 *
	 * @return int
	 */

	public static int ppsChangeAccount(Context context,
									   PPSPlatformListener listener) {
		// Starts at 0 (not logged in) so an initialized SDK with no login or an empty auth cookie
		// returns 0.
		int state = 0;

		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "ppsChangeAccount");
			if (LoginService.isLogin()
					&& !"".equals(PPSGameApi.iQiyiAuthCookie)) {
				state = PPSResultCode.SUCCESSCODE;
				PPSConfigManager.setListener(listener);
				// Auto-login is turned off before logout so the flag that ppsLogin reads no longer
				// triggers automatic login.
				GeneraryUsing.setIsAutoLogin(context, false);

				LoginService loginservice = new LoginService();
				loginservice.logout(context);
			}
		} else {
			state = PPSResultCode.INITSDKERROR;
		}

		return state;
	}





}
