/*
 * Constants naming the payment plugin package file and holding the partner, seller and RSA key
 * settings.
 */
package com.ixlero.sdk.alipay;

public class PartnerConfig {
	public static final String ALIPAY_PLUGIN_NAME = "alipay_msp.apk";
	// 合作伙伴
	public static final String PARTNER = "";
	// 卖家支付宝账号
	public static final String SELLER = "";
	// 商户的私钥
	public static final String RSA_PRIVATE = "";
	// 支付宝的公钥
	public static final String RSA_ALIPAY_PUBLIC = "";
}
