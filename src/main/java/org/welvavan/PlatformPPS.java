/*
 * Bridges game script messages to the PPS platform SDK. doFunction parses a JSON message and
 * routes its func_name to login, payment, game entry or role creation. initSDK initializes the
 * platform with the game ID and starts the game against the main activity. Login and payment are
 * posted to the main looper and report through listener callbacks. A successful login sends uid,
 * time and sign back through Dispatcher.luaToJava.
 */
package org.welvavan;

import android.os.Handler;
import android.os.Looper;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSUser;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.common.Dispatcher;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformPPS implements PlatformInterface {

	// 区服编号
	String serverId = "";
	// 角色ID
	String roleId = "";
	// 自定义数据 订单号
	String userData = "";

	@Override
	public void doFunction(String jsonMessage) {

		// Any JSON error is caught below and only printed, so a malformed message or one without
		// func_name does nothing.
		try {
			JSONObject resultJson = new JSONObject(jsonMessage);

			String funcName = resultJson.getString("func_name");
			// A func_name that matches none of the four constants falls through every branch and
			// is ignored.
			if (funcName.equals(Constant.func_login)) {
				login();
			}

			else if (funcName.equals(Constant.func_pay)) {
				// If serverId, roleId or userDate is missing, pay throws before any SDK call and
				// the catch below swallows it.
				pay(resultJson);
			}

			else if (funcName.equals(Constant.func_game)) {
				enterGame(resultJson);
			}

			else if (funcName.equals(Constant.func_create)) {
				creatRole(resultJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initSDK() {

		// Initialization with the game ID comes before startGame, and both use the main activity.
		PPSPlatform.initPPSPlatform(YiJianMieTian.getMainActivity(),
				Constant.gameID);
		PPSPlatform.startGame(YiJianMieTian.getMainActivity());

	}

	@Override
	public void destroy() {

	}

	public void login() {
		// The SDK login is posted to the main thread, so login returns at once and the outcome
		// arrives later in loginResult.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// 登录接口
				PPSPlatform.getInstance().ppsLogin(
						YiJianMieTian.getMainActivity(),
						new PPSPlatformListener() {
							@Override
							public void leavePlatform() {
								super.leavePlatform();
								System.out.println("离开PPS游戏联运平台");
							}

							/**
							 * 登入回调,return 1 ,return 0
							 */
							public void loginResult(int result, PPSUser ppsUser) {
								super.loginResult(result, ppsUser);
								// Only SUCCESSLOGIN forwards data to the script side; other result
								// codes are just logged.
								if (result == PPSResultCode.SUCCESSLOGIN) {
									System.out.println("用户登入成功");
									String uid = ppsUser.uid;

									// 时间 做验证
									int time = ppsUser.timestamp;
									System.out.println("time==" + time);
									// 玩家登陆标识 对玩家uid参数加密方法
									String sign = ppsUser.sign;
									JSONObject json = new JSONObject();
									try {
										json.put("funcType", "login");
										// resultCode 0 marks success, giving e.g.
										// {"funcType":"login","resultCode":0,"uid":…,"time":…,"sign":…}
										// for luaToJava.
										json.put("resultCode", 0);
										json.put("uid", uid);
										json.put("time", time);
										json.put("sign", sign);
										String jsonStr = json.toString();
										Dispatcher.luaToJava(jsonStr);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								if (result == PPSResultCode.ERRORLOGIN) {
									System.out.println("用户登入失败");
								}

							}
						});
			}
		});
	}

	/**
	 * 支付接口
	 * 
	 * @param resultJson
	 *            包含 serverId、roleId、userDate
	 * @throws JSONException
	 */
	public void pay(JSONObject resultJson) throws JSONException {

		// The values are kept in fields because the posted Runnable reads them when it runs, not
		// when it is posted.
		serverId = resultJson.getString("serverId");
		roleId = resultJson.getString("roleId");
		// The incoming key is spelled userDate.
		userData = resultJson.getString("userDate");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The server id gets the ppsmobile_s prefix, e.g. serverId 3 becomes ppsmobile_s3;
				// userData carries the order number.
				PPSPlatform.getInstance().ppsPayment(
						YiJianMieTian.getMainActivity(), roleId,
						"ppsmobile_s" + serverId, userData,
						new PPSPlatformListener() {
							/**
							 * 离开PPS游戏联运平台
							 */
							public void leavePlatform() {
								super.leavePlatform();
								System.out.println("离开PPS游戏联运平台");
							}

							/**
							 * 支付回调
							 */
							public void paymentResult(int result) {
								super.paymentResult(result);
								// The payment outcome is only logged; nothing is sent back to the
								// script side.
								if (result == PPSResultCode.SUCCESSPAYMENT) {
									System.out.println("充值成功");
								} else {
									System.out.println("充值失败");
								}

							}
						});
			}
		});

	}

	/**
	 * 创建角色，区服信息取自 serverId
	 */
	public void creatRole(JSONObject resultJson) {

		try {
			// This local serverId shadows the field, which stays unchanged, and gets the same
			// prefix that pay adds.
			String serverId = "ppsmobile_s" + resultJson.getString("serverId");
			PPSPlatform.createRole(YiJianMieTian.getMainActivity(), serverId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 进入游戏，区服信息取自 serverId
	 */
	public void enterGame(JSONObject resultJson) {
		try {
			// Unlike login and pay, this SDK call runs directly on the calling thread.
			String serverId = "ppsmobile_s" + resultJson.getString("serverId");
			PPSPlatform.enterGame(YiJianMieTian.getMainActivity(), serverId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
