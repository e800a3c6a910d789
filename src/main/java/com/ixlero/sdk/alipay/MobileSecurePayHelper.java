/*
 * Checks whether the secure pay service package is installed. When it is not, it shows a
 * not-installed dialog and returns false.
 */
package com.ixlero.sdk.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.android.app.ISecurePay;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 检测安全支付服务(钱包应用)是否已安装
 */
public class MobileSecurePayHelper {
	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		this.mActivity = activity;
	}

	public boolean detectMobile_sp() {
		try {
			// Looking up the package info is enough to test whether the package is present; flags
			// 0 ask for no extra details.
			mActivity.getPackageManager().getPackageInfo(ISecurePay.SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装, 提示用户
			GeneraryUsing.createPPSGameDialog(mActivity, PPSResourcesUtil.getStringFormResouse(mActivity,
					"ppsgame_secure_pay_not_installed"), false, null);
			return false;
		}
	}
}
