/*
 * Static entry points that send statistics events and optional ad posts at game milestones. Each
 * first requires PPSConfigManager.isInitSDK() and otherwise returns INITSDKERROR. createRole and
 * enterGame check the server id and store it in PPSUserManager's dev or production slot, as
 * verifyServerIdIsDev decides, then choose the guest or regular event from
 * PPSGuestSignInService.GUESTISLOGIN. Whether ad posts go out comes from setPostBaidu if it was
 * called, else from the manifest meta-data POSTBAIDU, and the answer is cached in these static
 * flags.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixlero.sdk.exception.DataException;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.services.BaiduAdvertisingService;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSMobileStatus;

/**
 * 百度广告推广管理器
 * 
 */
public class PPSAdManager {
	
	/**
	 * Once true, by manifest or by hand, the manifest is not read again.
	 */
	private static boolean ISPOSTBAIDU = false;//是否推送百度广告
	private static boolean ISPOSTOPEN = false;//是否推送初次打开广告
	/**
	 * Lets a manual false win over the manifest, which a false ISPOSTBAIDU alone could not.
	 */
	private static boolean ISSETPOSTBAIDU = false;//是否已手动配置推送百度广告
	
	public static int startGame(Context context){//游戏开始
		// The open event goes out once per process. The flag is set only after init passed, so an
		// early call returns INITSDKERROR and can be made again later.
		if(!ISPOSTOPEN){
			if(PPSConfigManager.isInitSDK()){
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				mobileStatus.openWithAppId("");
				//百度广告推送
				PPSAdManager.postBaiduAdvertising(context,"start");
				if(PPSConfigManager.isDebug){
					Log.i("pps-sdk", "startGame");
				}
				ISPOSTOPEN = true;
			}else{
				return PPSResultCode.INITSDKERROR;
			}
		}
		
		return PPSResultCode.SUCCESSCODE;
	}
	
	public static int createRole(Context context,String serverId){//创建游戏角色
		try{
			if(PPSConfigManager.isInitSDK()){
				//验证serverid类型(正式环境or开发环境)
				if(PPSConfigManager.verifyServerIdIsDev(context)){
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				if(PPSGuestSignInService.GUESTISLOGIN){
					mobileStatus.guestActivateEvent();
				}else{
					mobileStatus.activateEvent();
				}
				//百度广告推送
				PPSAdManager.postBaiduAdvertising(context,"activate");
				if(PPSConfigManager.isDebug){
					Log.i("pps-sdk", "createRole");
				}
				
				return PPSResultCode.SUCCESSCODE;
			}else{
				return PPSResultCode.INITSDKERROR;
			}		
		}catch(DataException e){
			e.printStackTrace();
		}
		// Reached only when server id checking threw DataException.
		return PPSResultCode.SERVERIDERROR;
	}
	
	/**
	 * Same server id handling as createRole, but with the to-game events and no ad post.
	 */
	public static int enterGame(Context context,String serverId){//开始游戏
		try{
			if(PPSConfigManager.isInitSDK()){
				//验证serverid类型(正式环境or开发环境)
				if(PPSConfigManager.verifyServerIdIsDev(context)){
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				if(PPSGuestSignInService.GUESTISLOGIN){
					mobileStatus.guestToGameEvent();
				}else{
					mobileStatus.toGameEvent();
				}
				if(PPSConfigManager.isDebug){
					Log.i("pps-sdk", "enterGame");
				}
				
				
				return PPSResultCode.SUCCESSCODE;
			}else{
				return PPSResultCode.INITSDKERROR;
			}		
		}catch(DataException e){
			e.printStackTrace();
		}
		return PPSResultCode.SERVERIDERROR;
	}
	
	/**
	 * A manual choice, once made, means isPostBaiduAdvert never reads the manifest again.
	 */
	public static int setPostBaidu(boolean isPostBaidu){//手动配置
		if(PPSConfigManager.isInitSDK()){
			ISPOSTBAIDU = isPostBaidu;
			ISSETPOSTBAIDU = true;
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk", "set isPostBaiduAdvert "+ISPOSTBAIDU);
			}
			return PPSResultCode.SUCCESSCODE;
		}else{
			return PPSResultCode.INITSDKERROR;
		}
	}
	
	public static void postBaiduAdvertising(Context context,String action){
    	if(isPostBaiduAdvert(context)){
    		if(PPSConfigManager.isDebug){
    			Log.i("pps-sdk","postBaiduAdvertising");
    		}
    		BaiduAdvertisingService badv = new BaiduAdvertisingService(context);
    		badv.postBaiduAdvertising(action);
    	}
    }
	
	public static boolean isPostBaiduAdvert(Context context){
		// Example: setPostBaidu(false) returns false without reading the manifest. With nothing
		// set and no true value cached, the manifest is read on every call; a missing key or no
		// meta-data leaves the answer false.
		if(ISPOSTBAIDU || ISSETPOSTBAIDU){
			return ISPOSTBAIDU;
		}else{
			try {
				Log.i("pps-sdk","read androidmanifest");
				ApplicationInfo appInfo = context.getPackageManager()
				        .getApplicationInfo(context.getPackageName(),
				                PackageManager.GET_META_DATA);
				
				if(appInfo.metaData!=null && appInfo.metaData.containsKey("POSTBAIDU")){
					if(PPSConfigManager.isDebug){
						Log.i("pps-sdk","read POSTBAIDU");
					}
					ISPOSTBAIDU = appInfo.metaData.getBoolean("POSTBAIDU");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk", "isPostBaiduAdvert "+ISPOSTBAIDU);
			}
			return ISPOSTBAIDU;
		}		
	}
}
