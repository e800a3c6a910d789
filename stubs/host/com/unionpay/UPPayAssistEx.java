/*
 * Stand-in for the entry of the bank-card pay plugin (a jar the app ships in a real build), which
 * can't be had here. Like the plugin, it starts the plugin's activity com.unionpay.uppay.PayActivity
 * (declared in the app's manifest) for result; the answer comes back to the caller's
 * onActivityResult with the extra "pay_result". Not shipped: main compiles against it.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	/** 插件的请求码 */
	public static final int REQUEST_CODE = 10;

	public static void startPay(Activity activity, String tn) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(PayActivity.EXTRA_TN, tn);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
