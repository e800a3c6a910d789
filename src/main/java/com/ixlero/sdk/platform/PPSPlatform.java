/*
 * Public entry point that game code calls; most methods forward to a manager class. Initialization
 * records the game ID and channel, marks the SDK initialized, then reports game start and launches
 * an update check, so later payment and update calls pass their isInitSDK checks. Payment calls go
 * to PPSPaymetManager, login and account calls to PPSUserManager, reporting to PPSAdManager and
 * update checks to PPSUpdateManager. The singleton instance holds only the Context captured at
 * initialization, which setRoleIdAndServerId reuses.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSNewAppVersionInfo;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;

/**
 * PPS平台SDK主类
 * */
public class PPSPlatform {

	/**
	 * Created lazily by getInstance; static methods reach the context field through it.
	 */
	private static PPSPlatform platform;
	/**
	 * Set only by initPPSPlatform and read by setRoleIdAndServerId; it stays null until an
	 * initialization succeeds.
	 */
	private Context context;
	private static final String TAG = PPSPlatform.class.getSimpleName();
	private static final String SDKVERSION = "v3.5.1.1";

	private PPSPlatform() {

	}

	public static PPSPlatform getInstance() {

		// The class lock guards creation, so concurrent first calls share one instance.
		synchronized (PPSPlatform.class) {
			if (platform == null) {
				platform = new PPSPlatform();
			}
		}
		return platform;
	}

	/**
	 * 设置是否为调试模式
	 * 
	 * @param isDebug
	 *            填入true或者false
	 * 
	 */
	public static void setDebug(boolean isDebug) {
		PPSConfigManager.isDebug = isDebug;
	}

	/**
	 * 设置国家
	 * 
	 */
	public static void setCountry(PPSPlatformConstans.Country country) {
		PPSPlatformConstans.defaultCountry = country;
	}

	/**
	 * 初始化PPSplatform
	 * 
	 * @param context
	 * @param gameID
	 * @param channelID
	 */
	@Deprecated
	public static int initPPSPlatform(Context context, String gameID,
			String channelID) {

		// Null or empty IDs are rejected before any state changes. gameID is checked first, so
		// when both IDs are empty, GAMEIDERROR is returned.
		if (gameID == null || gameID.length() == 0) {
			Log.e(TAG, "传入的gameId为空！");
			return PPSResultCode.GAMEIDERROR;
		} else if (channelID == null || channelID.length() == 0) {
			Log.e(TAG, "传入的qudaoId为空！");
			return PPSResultCode.QUDAOIDERROR;
		} else {
			PPSUserManager.GAME_ID = gameID;
			PPSMobileStatus.SOURCE = channelID;
			getInstance().context = context;
			
			// The SDK is marked initialized before startGame and updateAppVersion run, because
			// PPSUpdateManager.updateAppVersion returns INITSDKERROR and does nothing while this
			// flag is unset.
			PPSConfigManager.setInitSDK(context, true);
			
			// Any channel containing the substring baidu, for example "xyz_baidu_01", turns
			// posting off through setPostBaidu(false).
			if(PPSMobileStatus.SOURCE.contains("baidu")){
				PPSAdManager.setPostBaidu(false);
			}
			
			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "initPPSPlatform");
			}
			
			startGame(context);
			// A null listener is replaced with a no-op inside updateAppVersion. The result codes
			// of both calls are discarded and SUCCESSCODE is returned.
			updateAppVersion(context, null);
			return PPSResultCode.SUCCESSCODE;
		}
	}
	
	/**
	 * 初始化PPSplatform
	 * 
	 * @param context
	 * @param gameID
	 */
	public static int initPPSPlatform(Context context, String gameID) {

		if (gameID == null || gameID.length() == 0) {
			Log.e(TAG, "传入的gameId为空！");
			return PPSResultCode.GAMEIDERROR;
		} else {
			// GAME_ID is stored before the channel lookup, so it stays set even when QUDAOIDERROR
			// is returned.
			PPSUserManager.GAME_ID = gameID;
			
			// Initialization goes on only if readChannelId reports success; otherwise this call
			// does not mark the SDK initialized.
			if(GeneraryUsing.readChannelId(context)){
				getInstance().context = context;
				PPSConfigManager.setInitSDK(context, true);
				
				if(PPSMobileStatus.SOURCE.contains("baidu")){
					PPSAdManager.setPostBaidu(false);
				}
				
				if (PPSConfigManager.isDebug) {
					Log.i("pps-sdk", "initPPSPlatform");
				}
				
				startGame(context);
				updateAppVersion(context, null);
				return PPSResultCode.SUCCESSCODE;
			}else{
				return PPSResultCode.QUDAOIDERROR;
			}
		}
	}
	
	/**
	 * 设置是否开放游客登录
	 * */
	public static void openGuest(boolean isOpen) {
		PPSUserManager.setOPENGUEST(isOpen);
	}

	/**
	 * 开始游戏上报
	 * 
	 * @param context
	 */
	public static int startGame(Context context) {

		return PPSAdManager.startGame(context);
	}

	/**
	 * 创建角色上报
	 * 
	 * @param context
	 * @param dev_serverId
	 */
	public static int createRole(Context context, String dev_serverId) {

		return PPSAdManager.createRole(context, dev_serverId);
	}

	/**
	 * 进入游戏上报
	 * 
	 * @param context
	 * @param dev_serverId
	 */
	public static int enterGame(Context context, String dev_serverId) {

		return PPSAdManager.enterGame(context, dev_serverId);
	}

	/**
	 * 获取SDK版本号
	 */
	public static String getSDKVersion() {

		return SDKVERSION;
	}

	/**
	 * 游戏检查更新
	 * 
	 * @param context
	 * @param callBackListener
	 *            :PPSNewAppVersionInfoCallBackListener
	 * @return 返回错误码 初始化SDK错误码 9<br/>
	 *         成功错误码 10
	 */
	@Deprecated
	public static int updateAppVersionCheck(Context context,
			final UpdateAppCallBackListener<PPSNewAppVersionInfo> callBackListener) {

		return PPSUpdateManager.updateAppVersionCheck(context, callBackListener);
	}

	/**
	 * 检查版本更新
	 * 
	 * @param context
	 * @param callBackListener
	 *            :UpdateAppCallBackListener
	 * @return 返回错误码 初始化SDK错误码 9<br/>
	 *         成功错误码 10
	 */
	public static int updateAppVersion(Context context, final UpdateAppCallBackListener<Integer> callBackListener) {
		// PPSUpdateManager passes the listener on to UpdateAppService, so a null listener is
		// swapped for an empty implementation. After the first successful call, later calls only
		// replace the install listener and start no new check.
		UpdateAppCallBackListener<Integer> listener = callBackListener;
		if (callBackListener == null) {
			listener = new UpdateAppCallBackListener<Integer>(){
				@Override
				public void asynCallBack(int requestCode, Integer dataResult) {
				}
			};
		}
		return PPSUpdateManager.updateAppVersion(context, listener);
	}

	/**
	 * 设置是否延迟登录
	 * 
	 * @param isDelay
	 *            true:延迟登录 ，false:立即自动登录
	 * @return 返回错误码
	 * @see PPSResultCode
	 */
	@Deprecated
	public int setDelayLogin(boolean isDelay) {
		return PPSUserManager.setDelayLogin(isDelay);
	}
	
	/**
	 * 设置是否延迟登录
	 * 
	 * @param isDelay
	 *            true:延迟登录 ，false:立即自动登录
	 * @param time
	 *            ：自动登录倒计时时间
	 * @return 返回错误码
	 * @see PPSResultCode
	 */
	public int setDelayLogin(boolean isDelay, int time) {
		return PPSUserManager.setDelayLogin(isDelay, time);
	}
	
	/**
	 * 是否需要显示切换账号部分的UI
	 * 
	 * @param isShow
	 *            true:显示 ，false:不显示
	 */
	public void setShowSwitchAccount(boolean isShow) {
		PPSUserManager.setShowAutoLoginView(isShow);
	}

	/**
	 * PPS平台登陆（需要传登录监听）
	 *
	 * */
	public int ppsLogin(Context context, PPSPlatformListener listener) {
		return PPSUserManager.ppsLogin(context, listener);
	}
	
	/**
	 * PPS平台游客登录
	 * 
	 * */
	public int ppsGeustLogin(Context context, PPSPlatformListener listener) {
		return PPSUserManager.ppsGeustLogin(context, listener);
	}

	/**
	 * PPS平台注销
	 * 
	 * @return 返回注销的错误码
	 * @see PPSResultCode
	 */
	public int ppsLogout(PPSPlatformListener listener) {
		return PPSUserManager.ppsLogout(listener);
	}

	/**
	 * PPS平台账号中心
	 * 
	 * @param context
	 * @return 返回账号中心的错误码
	 * @see PPSResultCode<br/>
	 * @param serverId
	 *            ：设置服务器编号
	 * @param roleId
	 *            :设置角色编号
	 */
	public int ppsAccountCenter(Context context, String roleId, String serverId, PPSPlatformListener listener) {

		// The account center is refused when the country is Taiwan, returning
		// PPSACCOUNTCENTERERROR without calling PPSUserManager.
		if(PPSPlatformConstans.Country.Taiwan == PPSPlatformConstans.defaultCountry){
			return PPSResultCode.PPSACCOUNTCENTERERROR;
		}
		return PPSUserManager.ppsAccountCenter(context, roleId, serverId, listener);
	}
	
	/**
	 * PPS平台账号中心
	 * 
	 * @param context
	 * @return 返回账号中心的错误码
	 * @see PPSResultCode<br/>
	 */
	public int ppsAccountCenter(Context context, PPSPlatformListener listener) {

		if(PPSPlatformConstans.Country.Taiwan == PPSPlatformConstans.defaultCountry){
			return PPSResultCode.PPSACCOUNTCENTERERROR;
		}
		return PPSUserManager.ppsAccountCenter(context, listener);
	}

	/**
	 * PPS平台账号中心设置计费点为是否隐藏
	 * 
	 * @param isHidden
	 * @return 设置计费点为是否隐藏的错误码
	 * @see PPSResultCode
	 */
	public int setPruchaseIsHiddenInAccountCenter(boolean isHidden) {
		return PPSUserManager.setPruchaseIsHiddenInAccountCenter(isHidden);
	}
	
	public int setRoleIdAndServerId(String roleID,String serverId) {
		
		// Uses the context stored by initPPSPlatform, not one passed by the caller.
		return PPSConfigManager.setRoleIdAndServerId(context, roleID, serverId);
	}

	/**
	 * 不指定金额的计费
	 */
	public int ppsPayment(Context context, String roleId, String serverId,
			final PPSPlatformListener listener) {

		// Instance wrappers over the static PPSPaymetManager overloads, with the same results and
		// side effects.
		return PPSPaymetManager.ppsPayment(context, roleId, serverId, listener);
	}

	/**
	 * 不指定金额的计费
	 */
	public int ppsPayment(Context context, String roleId, String serverId,
			String userData, final PPSPlatformListener listener) {

		return PPSPaymetManager.ppsPayment(context, roleId, serverId, userData,
				listener);
	}

	/**
	 * 指定金额的计费
	 */
	public int ppsPayment(Context context, int money, String roleId,
			String serverId, String userData, final PPSPlatformListener listener) {

		return PPSPaymetManager.ppsPayment(context, money, roleId, serverId,
				userData, listener);
	}

	/**
	 * 切换账号
	 * */
	public int ppsChangeAccount(Context context, PPSPlatformListener listener){
		return PPSUserManager.ppsChangeAccount(context, listener);
	}
	
	
	/**
	 * 设置ServerId为测试服
	 */
	public static void setIsDevServerId(boolean isDevServerId) {
		PPSConfigManager.setDev(isDevServerId);
	}

	/**
	 * PPS平台登录用户
	 * 
	 * @return 返回登录用户
	 * @see PPSUser
	 */
	public PPSUser getLoginUser() {
		return LoginService.getUser();
	}

	/**
	 * 查看是否登录PPS平台
	 * 
	 * @return true:登录，false:没有登录
	 */
	public boolean isLogin() {
		return LoginService.isLogin();
	}

	/**
	 * 获取监听
	 */
	public PPSPlatformListener getListener() {
		// Shares the single listener slot in PPSConfigManager that every ppsPayment call
		// overwrites.
		return PPSConfigManager.getListener();
	}

	/**
	 * 设置监听
	 */
	public void setListener(PPSPlatformListener listener) {
		PPSConfigManager.setListener(listener);
	}

}
