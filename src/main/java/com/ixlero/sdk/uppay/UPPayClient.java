/*
 * Thin wrapper: passes the transaction number tn unchanged to UPPayAssistEx.startPay and returns
 * without waiting for the outcome.
 */
package com.ixlero.sdk.uppay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付: 把订单交给银联支付插件, 结果以 extra "pay_result" (success, fail, cancel)
 * 回到 activity 的 onActivityResult (请求码为插件自己的, 不是 ChargeCenterActivity.REQUESTCODE)
 */
public class UPPayClient {

	public static void pay(Activity activity, String tn) {
		UPPayAssistEx.startPay(activity, tn);
	}
}
