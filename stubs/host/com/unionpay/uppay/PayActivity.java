/*
 * Stand-in for the bank-card pay plugin's activity, which can't be had here. It finishes at once
 * with the extra "pay_result": "cancel" (unpaid) unless a test's own call to setPaid(true) makes it
 * "success"; "fail" when it was given no order. Not shipped: the tests run it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static final String EXTRA_TN = "tn";

	private static boolean paid;

	/** 测试用: true 时支付成功, 否则用户取消 */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra(EXTRA_TN);
		String result;
		if (tn == null || tn.length() == 0) {
			result = "fail";
		} else {
			synchronized (PayActivity.class) {
				result = paid ? "success" : "cancel";
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
