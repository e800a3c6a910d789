/*
 * Stand-in for the interface of the secure-pay wallet service (another app on the device, reached
 * over Binder), which can't be had here. Hand-written in the form aidl would give: an IInterface
 * with a Binder Stub and a Proxy that uses transact. Not shipped: main compiles against it.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurePay extends IInterface {

	/** 钱包应用的包名 */
	String SERVICE_PACKAGE = "com.alipay.android.app";
	/** 绑定安全支付服务的action */
	String SERVICE_ACTION = "com.alipay.android.app.ISecurePay";

	/** 支付订单, 返回 resultStatus={…};memo={…};result={…} */
	String pay(String order) throws RemoteException;

	abstract class Stub extends Binder implements ISecurePay {
		private static final String DESCRIPTOR = "com.alipay.android.app.ISecurePay";
		static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISecurePay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISecurePay) {
				return (ISecurePay) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_pay) {
				data.enforceInterface(DESCRIPTOR);
				String result = pay(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISecurePay {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String pay(String order) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(order);
					remote.transact(TRANSACTION_pay, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
