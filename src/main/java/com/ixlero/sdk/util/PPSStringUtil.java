package com.ixlero.sdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * @ClassName: PPSStringUtil
 * @Description: 字符串工具类
 */
public class PPSStringUtil {
	
	// 移动正则表达式规则
    public static String cmcc = "^1(3[4-9]|5[012789]|8[78])\\d{8}$";
    // 联通正则表达式规则
    public static String cucc = "^1(3[0-2]|5[56]|8[56])\\d{8}$";
    // 电信正则表达式规则
    public static String cnc = "^1([35]3|8[09])\\d{8}$";

	/**
	 * @Titile: verificationUserInfo
	 * @Description: 验证用户输入信息是否有效
	 * @param context
	 * @param user
	 * @param password
	 * @return boolean 类型返回格式
	 */
	public static boolean verificationUserInfo(Context context, String user, String password){
		// Only the first missing field is reported: an empty user name takes precedence over an
		// empty password, so at most one toast is shown.
		if (TextUtils.isEmpty(user)) {
			GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid"));
		} else if(TextUtils.isEmpty(password)){
			GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nopassword"));
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * @Titile: isMobileNumber
	 * @Description: 验证是否是电话号码
	 * @param mobiles
	 * @return boolean 类型返回格式
	 */
	public static boolean isMobileNumber(String mobiles) {
		boolean flag = false;
        // mobiles must not be null. Only 11-character strings are checked, and the last pattern
        // accepts any 11 digits with at least one non-zero digit, so a string like that passes
        // even when no carrier pattern matches.
        if (mobiles.length() == 11) {
            if (mobiles.matches(cmcc)) {// 中国移动
                flag = true;
            } else if (mobiles.matches(cucc)) { // 中国联通
                flag = true;
            } else if (mobiles.matches(cnc)) {// 中国电信
                flag = true;
            } else if(mobiles.matches("^[0-9]*[1-9][0-9]*$")){
            	flag = true;
            }
        }
        return flag;
	}
	
	/**
	 * @Titile: isEmail
	 * @Description: 验证是否是邮箱地址
	 * @param email
	 * @return boolean 类型返回格式
	 */
	public static boolean isEmail(String email) {    
	    // Null and empty input both return false without reaching the pattern.
	    if ((email != null) && (!email.isEmpty())) {    
	        return email.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");  
	    }
	    return false;
	}
	
	public static boolean isValidPassword(String password) {
		if((password != null) && (!password.isEmpty())){
			// Accepts 6 to 16 ASCII letters or digits, e.g. "abc123"; symbols, spaces or non-ASCII
			// characters fail.
			return password.matches("^[0-9a-zA-Z]{6,16}$");
		}
		return false;
		
	}
}
