/*
 * Starts the in-game purchase flow and holds the process-wide billing configuration. Each
 * ppsPayment overload checks that the SDK is initialized, stores the listener, sends guest users
 * to BindAccountActivity, validates and records the role and server IDs in PPSUserManager, then
 * opens ChargeCenterActivity if a user is logged in. The two loading methods fetch billing
 * settings from the server, update the static status and money limits, persist the channel string
 * to SharedPreferences and signal a Handler. getPaymentConfig reads that persisted string back.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ixlero.sdk.BindAccountActivity;
import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.PaymentMoneyException;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSPaymetManager {

	public static final String TENPAYWAP = "TENPAYWAP";
	public static final String MO9 = "MO9";
	public static final String BYPAY = "UPMP";
	public static final String YDCZKHT = "YDCZKHT";
	public static final String LTCZKHT = "LTCZKHT";
	public static final String ALIPAYWAP = "ALIPAYWAP";
	public static final String ALIPAYSECURE = "ALIPAYSECURE";

	/**
	 * Message codes sent to the caller's Handler: PAYMENT_CONFIG after an open configuration is
	 * stored, PAYMENT_ERROR after a parse or request failure.
	 */
	public static final int PAYMENT_CONFIG = 50;
	public static final int PAYMENT_ERROR = 51;

	/** 计费状态 开 */
	public static final int PAYMENT_STATUS_OPEN = 1;

	/** 计费状态 关 */
	public static final int PAYMENT_STATUS_CLOSE = 2;

	/** 计费配置初始状态 */
	public static final int PAYMENT_STATUS_INIT = 0;

	/** 计费配置------- 等待结果中 */
	public static final int PAYMENT_STATUS_WATTING = 3;

	/**
	 * 为0代表计费配置未初始化 为1代表计费状态开放 为2代表不在开放 为3代表计费配置正在初始化，等待结果中。
	 * */
	public static int PAYMENT_STATUS = PAYMENT_STATUS_INIT;

	/**
	 * 最小计费金额。
	 * */
	public static int PAYMENT_MIN_MONEY = 5;

	/**
	 * 最大计费金额。
	 */
	public static int PAYMENT_MAX_MONEY = 99999;

	/**
	 * 默认计费金额。
	 */
	public static int PAYMENT_DEFAULT_MONEY = 0;

	/**
	 * 计费渠道编号
	 */
	private static String paymentConfig = "";

	/** 是否屏蔽计费点 */
	public static boolean isHiddenPruchase = false;

	/**
	 * 不指定金额的计费
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static int ppsPayment(Context context, String roleId,
			String serverId, PPSPlatformListener listener) {

		// Forwards an empty userData, so ChargeCenterActivity receives an empty customParameter
		// extra.
		return ppsPayment(context, roleId, serverId, "", listener);
	}

	/**
	 * 不指定金额的计费
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static int ppsPayment(Context context, String roleId,
			String serverId, String userData, PPSPlatformListener listener) {

		// Every later step needs the SDK to be initialized; otherwise INITSDKERROR is returned
		// with no side effects, and the listener is not stored either.
		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "ppsPayment");
			}

			// The listener is stored before the guest and validation checks, so it replaces the
			// previous one even when this call then fails.
			PPSConfigManager.setListener(listener);

			// Guest sessions cannot pay: the user is sent to bind an account and PPSGUESTLOGIN is
			// returned before any ID is validated.
			if (PPSGuestSignInService.GUESTISLOGIN) {
				GeneraryUsing.showToast(
						context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_guest"));
				Intent intent = new Intent(context, BindAccountActivity.class);
				context.startActivity(intent);
				return PPSResultCode.PPSGUESTLOGIN;
			}

			try {
				// Validation runs before ROLE_ID is assigned, so an invalid role leaves the
				// previous ROLE_ID untouched.
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;

				// Only one of SERVER_ID and DEV_SERVER_ID receives the validated server ID and the
				// other is set to "". That clearing runs before validation, so if serverId is
				// rejected, the cleared field is already empty and ROLE_ID already holds the new
				// role.
				if (PPSConfigManager.verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}

				// If no user is logged in, only a toast is shown, yet SUCCESSCODE is still
				// returned below, so that code does not mean the charge screen opened.
				if (LoginService.isLogin()) {
					Intent intent = new Intent(context,
							ChargeCenterActivity.class);
					intent.putExtra("isLeavePlatform", true);
					intent.putExtra("customParameter", userData);
					context.startActivity(intent);
				} else {
					GeneraryUsing.showToast(
							context,
							PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_payment_notlogin"));
				}

				return PPSResultCode.SUCCESSCODE;
			} catch (RoleIdException e) {
				// Each validation failure is printed to stderr and mapped to its own result code;
				// no listener callback is made here.
				System.err.println(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}

		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * 指定金额的计费
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static int ppsPayment(Context context, int money, String roleId,
			String serverId, String userData, PPSPlatformListener listener) {

		if (PPSConfigManager.isInitSDK()) {

			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "ppsPayment money");
			}

			PPSConfigManager.setListener(listener);

			if (PPSGuestSignInService.GUESTISLOGIN) {
				GeneraryUsing.showToast(
						context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_guest"));
				Intent intent = new Intent(context, BindAccountActivity.class);
				context.startActivity(intent);
				return PPSResultCode.PPSGUESTLOGIN;
			}

			try {
				// Money is checked first, so an invalid amount returns PAYMENTMONEYERROR even if
				// the role or server ID is also bad, and ROLE_ID and the server fields stay
				// unchanged.
				DataVerification.verifyPayment(money);
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;

				if (PPSConfigManager.verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}

				if (LoginService.isLogin()) {
					Intent intent = new Intent(context,
							ChargeCenterActivity.class);
					intent.putExtra("isLeavePlatform", true);
					// The validated amount travels as the money extra; the overloads without an
					// amount leave it out.
					intent.putExtra("money", money);
					intent.putExtra("customParameter", userData);
					context.startActivity(intent);
				} else {
					GeneraryUsing.showToast(
							context,
							PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_payment_notlogin"));
				}

				return PPSResultCode.SUCCESSCODE;
			} catch (PaymentMoneyException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_money_invalid"));
				return PPSResultCode.PAYMENTMONEYERROR;
			} catch (RoleIdException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}

		} else {
			return PPSResultCode.INITSDKERROR;
		}
	}

	/**
	 * Same flow as loadingPaymentType, but it reads lower-case keys and takes the channel string
	 * from data.
	 */
	public static void loadingTwPaymentType(final Context context,
			final Handler handler) {

		PPSGameApi.getTWPaymentType(new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (PPSConfigManager.isDebug) {
					Log.e("Payment", response.toString());
				}
				// A response without a status key changes nothing and sends no message, so the
				// Handler never hears back.
				if (response.has("status")) {
					try {
						// PAYMENT_STATUS takes the server value before the money fields are read.
						// A status other than open, such as 2, leaves the limits and the config as
						// they were and sends no message.
						PAYMENT_STATUS = response.getInt("status");
						if (PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
							PAYMENT_MIN_MONEY = response.getInt("min_money");
							PAYMENT_MAX_MONEY = response.getInt("max_money");
							PAYMENT_DEFAULT_MONEY = response.getInt("default_money");
							// The channel string is kept in memory and committed synchronously to
							// the ppsgame_payment_config.data preferences, so getPaymentConfig can
							// reload it later.
							paymentConfig = response.getString("data");
							SharedPreferences sPreferences = context
									.getSharedPreferences(
											"ppsgame_payment_config.data",
											Context.MODE_PRIVATE);
							sPreferences.edit()
									.putString("paymentConfig", paymentConfig)
									.commit();

							if (handler != null) {
								handler.sendEmptyMessage(PAYMENT_CONFIG);
							}
						}

					} catch (JSONException e) {
						// A missing or non-integer field ends up here, possibly after
						// PAYMENT_STATUS was already set to open; the Handler gets PAYMENT_ERROR.
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(PAYMENT_ERROR);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (handler != null) {
					handler.sendEmptyMessage(PAYMENT_ERROR);
				}
			}

		}); 
	}

	/**
	 * Reads upper-case keys and takes the channel string from QUDAO; otherwise the same as
	 * loadingTwPaymentType.
	 */
	public static void loadingPaymentType(final Context context,
			final Handler handler) {

		PPSGameApi.getPaymentType(new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (PPSConfigManager.isDebug) {
					Log.e("Payment", response.toString());
				}
				if (response.has("STATUS")) {
					try {
						PAYMENT_STATUS = response.getInt("STATUS");
						if (PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
							PAYMENT_MIN_MONEY = response.getInt("MIN_MONEY");
							PAYMENT_MAX_MONEY = response.getInt("MAX_MONEY");
							PAYMENT_DEFAULT_MONEY = response.getInt("DEFAULT_MONEY");
							paymentConfig = response.getString("QUDAO");
							SharedPreferences sPreferences = context
									.getSharedPreferences(
											"ppsgame_payment_config.data",
											Context.MODE_PRIVATE);
							sPreferences.edit()
									.putString("paymentConfig", paymentConfig)
									.commit();

							if (handler != null) {
								handler.sendEmptyMessage(PAYMENT_CONFIG);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(PAYMENT_ERROR);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (handler != null) {
					handler.sendEmptyMessage(PAYMENT_ERROR);
				}
			}

		});
	}

	/**
	 * While the status is INIT (0) or OPEN (1), the persisted value is reloaded, falling back to
	 * "" if nothing was saved. For any other status, such as CLOSE (2) or WAITING (3), the
	 * in-memory value is returned as it stands.
	 */
	public static String getPaymentConfig(Context context) {
		if (PAYMENT_STATUS == PAYMENT_STATUS_INIT || PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
			SharedPreferences sPreferences = context.getSharedPreferences(
					"ppsgame_payment_config.data", Context.MODE_PRIVATE);
			paymentConfig = sPreferences.getString("paymentConfig", "");
		}
		return paymentConfig;
	}

}
