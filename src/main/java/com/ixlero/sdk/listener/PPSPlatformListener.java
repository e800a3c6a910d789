package com.ixlero.sdk.listener;

import com.ixlero.sdk.services.PPSUser;

/**
 * SDK回调，游戏继承并覆盖需要的方法
 */
public class PPSPlatformListener {

	/**
	 * 登录结果 1:成功 0:失败
	 */
	public void loginResult(int result, PPSUser user) {
	}

	/**
	 * 离开平台界面
	 */
	public void leavePlatform() {
	}

	/**
	 * 支付结果 2:成功 3:失败
	 */
	public void paymentResult(int result) {
	}

	/**
	 * 注销
	 */
	public void logout() {
	}
}
