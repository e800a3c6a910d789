package com.ixlero.sdk.platform;

/**
 * PPS平台错误码
 * */
public class PPSResultCode {
	
	/**
	 * 0：登录错误码
	 */
	public static final int ERRORLOGIN = 0;
	/**
	 * 1：登陆成功
	 */
	public static final int SUCCESSLOGIN = 1;
	/**
	 * 2：计费成功
	 */
	public static final int SUCCESSPAYMENT = 2;
	/**
	 * 3：计费错误码
	 */
	public static final int ERRORPAYMENT = 3;
	/**
	 * 4：SERVERID错误码此错误码用于 计费
	 */
	public static final int SERVERIDERROR = 4;
	/**
	 * 5：ROLERID错误码此错误码用于 计费
	 */
	public static final int ROLERIDERROR = 5;
	/**
	 * 6：计费金额错误码此错误码用于 计费
	 */
	public static final int PAYMENTMONEYERROR = 6;
	/**
	 * 7：传入的游戏ID错误码
	 */
	public static final int GAMEIDERROR = 7;
	/**
	 * 8：传入的渠道ID错误码
	 */
	public static final int QUDAOIDERROR = 8;
	/**
	 * 9：未初始化SDK错误码
	 */
	public static final int INITSDKERROR = 9;
	/**
	 * 10：成功
	 */
	public static final int SUCCESSCODE = 10;
	/**
	 * 11：调试DevServerId错误
	 */
	public static final int DEVSERVERIDERROR = 11;
	
	/**
	 * 12：当前是最新版本
	 */
	public static final int PPSUPDATESTATUS_NONE = 12;
	
	/**
	 * 13：无SD卡
	 */
	public static final int PPSUPDATESTATUS_UNMOUNTED_SDCARD = 13;
	
	/**
	 * 14：取消更新
	 */
	public static final int PPSUPDATESTATUS_CANCEL_UPDATE = 14;
	
	/**
	 * 15：更新检查失败
	 */
	public static final int PPSUPDATESTATUS_CHECK_FAILURE = 15;
	
	/**
	 * 16：强制更新
	 */
	public static final int PPSUPDATESTATUS_FORCES_LOADING = 16;
	
	/**
	 * 17：推荐更新
	 */
	public static final int PPSUPDATESTATUS_RECOMMEND_LOADING = 17;
	
	/**
	 * 18: 平台成功回调
	 */
	public static final int PPSPLATFORM_SUCCESS = 18;
	
	/**
	 * 19: 游客用户
	 */
	public static final int PPSGUESTLOGIN = 19;
	
	/**
	 * 20: 账户中心错误码
	 */
	public static final int PPSACCOUNTCENTERERROR = 20;
	


}
