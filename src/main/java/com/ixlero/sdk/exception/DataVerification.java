/*
 * Static checks run on input before it is used. A failure throws the matching exception with a
 * numeric code, and debug mode adds log lines.
 */
package com.ixlero.sdk.exception;

import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;

public class DataVerification {

	/**
	 * Only logs in debug mode and never throws.
	 */
	public static void verifyRoleId(String roleId) throws RoleIdException {

		if (PPSConfigManager.isDebug) {
			Log.i("pps-sdk", "verifyRoleId");
		}
	}

	public static void verifyPayment(int paymentMoney) throws PaymentMoneyException
	{	
		// Zero counts as invalid, as do negative amounts.
		if (paymentMoney <= 0) {
			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "verifyPayment error");
			}
			throw new PaymentMoneyException(4);
		}
		
		if (PPSConfigManager.isDebug) {
			Log.i("pps-sdk", "verifyPayment");
		}
	}

	public static String verifyServerId(String serverId)
			throws ServerIdException {
		if ((serverId == null) || (serverId.length() == 0)) {
			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "verifyServerId is Empty");
			}
			throw new ServerIdException(2);

		}

		if (!serverId.startsWith("ppsmobile_s")
				&& !serverId.startsWith("ppsmobile_x")) {

			Log.i("pps-sdk", "verifyServerId is error");

			throw new ServerIdException(2);
		}

		if (PPSConfigManager.isDebug) {
			Log.i("pps-sdk", "verifyServerId");

		}

		// Both accepted prefixes are 11 characters long, so one cut strips either; "ppsmobile_x7"
		// returns "7".
		return serverId.substring("ppsmobile_s".length());

	}
}
