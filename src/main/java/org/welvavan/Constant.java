/*
 * Holds the game and channel identifiers, and the func_name strings that PlatformPPS.doFunction
 * matches to choose an action.
 */
package org.welvavan;

public class Constant {
	final static String gameID = "YOUR_PPS_GAME_ID";
	// 渠道号
	final static String qudaoId = "wj_test";
	/*- -- - - Java与lua交互 - -- - */
	// 登录
	final static String func_login = "login";
	// 支付
	final static String func_pay = "pay";
	// 进入游戏
	final static String func_game = "game";
	// 创建角色
	final static String func_create = "create";
}
