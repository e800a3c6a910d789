/*
 * Reports analytics events as fire-and-forget GETs. Each public method picks an action name, and
 * postEvent adds the game id, source channel, install UUID, server id and current uid.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSUserManager;

/**
 * 统计数据上报（打开、创建角色、进入游戏、注册、登录等事件），只发送不处理结果
 */
public class PPSMobileStatus {
	/** 渠道号 */
	public static String SOURCE = "";

	private Context context;

	public PPSMobileStatus(Context context) {
		this.context = context;
	}

	/**
	 * 打开游戏
	 * @param appId 游戏id，为空时使用初始化时的游戏id
	 */
	public void openWithAppId(String appId) {
		// A null or empty appId falls back to GAME_ID; for example, openWithAppId("") sends
		// game_id=GAME_ID.
		postEvent("open", (appId == null || appId.length() == 0) ? PPSUserManager.GAME_ID : appId);
	}

	/** 创建角色 */
	public void activateEvent() {
		postEvent("activate", PPSUserManager.GAME_ID);
	}

	/** 游客创建角色 */
	public void guestActivateEvent() {
		postEvent("guest_activate", PPSUserManager.GAME_ID);
	}

	/** 进入游戏 */
	public void toGameEvent() {
		postEvent("togame", PPSUserManager.GAME_ID);
	}

	/** 游客进入游戏 */
	public void guestToGameEvent() {
		postEvent("guest_togame", PPSUserManager.GAME_ID);
	}

	/** 注册 */
	public void registerEvent() {
		postEvent("register", PPSUserManager.GAME_ID);
	}

	/** 登录 */
	public void loginEvent() {
		postEvent("login", PPSUserManager.GAME_ID);
	}

	/** 快速登录（平台其他游戏的账号第一次登录本游戏） */
	public void fastLoginEvent() {
		postEvent("fastlogin", PPSUserManager.GAME_ID);
	}

	/** 游客登录 */
	public void guestLoginEvent() {
		postEvent("guest_login", PPSUserManager.GAME_ID);
	}

	/**
	 * Reads static state at call time, so events sent before login or before a server is chosen
	 * carry an empty uid or server id.
	 */
	private void postEvent(String action, String gameId) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("game_id", gameId);
		params.put("source", SOURCE);
		params.put("device_id", PPSUUID.getLocalUUID(context).trim());
		// SERVER_ID与DEV_SERVER_ID只有一个有值
		params.put("server_id", PPSUserManager.SERVER_ID.length() > 0 ? PPSUserManager.SERVER_ID : PPSUserManager.DEV_SERVER_ID);
		PPSUser user = LoginService.getUser();
		// Sends an empty uid when no user is logged in or the uid is unset.
		params.put("uid", user != null && user.uid != null ? user.uid : "");
		if (PPSConfigManager.isDebug) {
			Log.i("pps-sdk", "mobile event " + action + ": " + params.toString());
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The null handler means the response and any failure are ignored.
		client.get(PPSGameApi.MobileStatusUrl, params, null);
	}
}
