/*
 * Binds to the secure pay service and runs its pay call on a new thread. It then sends the result
 * string to the caller's Handler under the given what code and unbinds.
 */
package com.ixlero.sdk.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.ISecurePay;

/**
 * 调用安全支付服务: 绑定服务, 在子线程中支付, 把结果字符串发给回调的Handler后解绑
 */
public class MobileSecurePayer {
	// 系统异常
	private static final int OSERROR = 4000;

	/** 返回是否绑定了安全支付服务 */
	public boolean pay(final String order, final Handler callback, final int what, final Activity activity) {
		Intent intent = new Intent(ISecurePay.SERVICE_ACTION);
		intent.setPackage(ISecurePay.SERVICE_PACKAGE);
		ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				final ISecurePay securePay = ISecurePay.Stub.asInterface(service);
				// Keeps a reference to this connection so the worker thread can unbind it after
				// the payment returns.
				final ServiceConnection conn = this;
				// The binder call is synchronous and waits for the payment to finish, so it runs
				// off the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String result;
						try {
							result = securePay.pay(order);
						} catch (RemoteException e) {
							e.printStackTrace();
							// A remote failure still produces a result string, with status 4000,
							// so the Handler gets one message for each connection.
							result = "resultStatus={" + OSERROR + "};memo={" + AlixPay.getErrorString(OSERROR)
									+ "};result={}";
						}
						callback.sendMessage(callback.obtainMessage(what, result));
						activity.unbindService(conn);
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// A false result means binding failed; onServiceConnected then never runs and no message
		// is sent.
		return activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
