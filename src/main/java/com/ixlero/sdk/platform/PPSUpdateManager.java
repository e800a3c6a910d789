package com.ixlero.sdk.platform;

import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.PPSNewAppVersionInfo;
import com.ixlero.sdk.services.UpdateAppService;

public class PPSUpdateManager {
	
	/**
	 * Set once updateAppVersion's check has started. It is never reset, so that check runs at most
	 * once per process.
	 */
	private static boolean isUpdate = false;
	
	/**
	 * 游戏检查更新
	 * 
	 * @param context
	 * @param callBackListener
	 *            :PPSNewAppVersionInfoCallBackListener
	 * @return 返回错误码 初始化SDK错误码 9<br/>
	 *         成功错误码 10
	 */
	public static  int updateAppVersionCheck(
			Context context,
			UpdateAppCallBackListener<PPSNewAppVersionInfo> callBackListener) {

		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "updateAppVersionCheck");
			}

			UpdateAppService updateAppService = UpdateAppService.getInstance();
			updateAppService.updateAppVersionCheck(context, callBackListener);
		} else {

			return PPSResultCode.INITSDKERROR;
		}

		return PPSResultCode.SUCCESSCODE;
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
	public static int updateAppVersion(Context context,
			UpdateAppCallBackListener<Integer> callBackListener) {

		// Later calls only replace the listener on the existing service instead of starting a new
		// check.
		if(isUpdate) {
			UpdateAppService.getInstance().setInstallUpdateCallBackListener(callBackListener);
			return PPSResultCode.SUCCESSCODE;
		}
		
		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "updateAppVersion");
			}

			UpdateAppService updateAppService = UpdateAppService.getInstance();
			updateAppService.updateAppVersion(context, callBackListener);
			
			// Set only after a check started on an initialised SDK. An INITSDKERROR call leaves it
			// false, so a later call retries.
			isUpdate = true;
		} else {

			return PPSResultCode.INITSDKERROR;
		}

		return PPSResultCode.SUCCESSCODE;
	}
}
