/*
 * Stand-in for the secure-pay wallet's service (another app on the device), which can't be had
 * here. It keeps the orders it is asked to pay and answers unpaid (the user cancelled) unless a
 * test's own call to setPaid(true) makes it pay. Not shipped: the tests bind it.
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class SecurePayService extends Service {

	private static boolean paid;
	private static final List<String> orders = new ArrayList<String>();

	/** 测试用: true 时支付成功, 否则用户中途取消 */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** 收到的订单, 先到在前 */
	public static synchronized List<String> orders() {
		return new ArrayList<String>(orders);
	}

	private static synchronized String pay(String order) {
		orders.add(order);
		if (paid && order != null && order.length() > 0) {
			return "resultStatus={9000};memo={支付成功};result={" + order + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ISecurePay.Stub() {
			@Override
			public String pay(String order) {
				return SecurePayService.pay(order);
			}
		};
	}
}
