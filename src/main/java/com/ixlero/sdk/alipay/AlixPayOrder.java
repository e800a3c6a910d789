/*
 * Carries the order fields, marked with Expose for Gson, and renders them as quoted key="value"
 * pairs joined by "&". The resulting pay request string ends with a fixed RSA sign_type.
 */
package com.ixlero.sdk.alipay;

import com.google.gson.annotations.Expose;

public class AlixPayOrder {
	@Expose
	// 合作伙伴
    public String partner;
	@Expose
    // 卖家支付宝账号
	public String seller;
	@Expose
    // 订单号
	public String out_trade_no;
	@Expose
    // 商品名称
	public String subject;
	@Expose
    // 商品详情
	public String body;
	@Expose
    // 总价
	public String total_fee;
	@Expose
    // 服务器异步通知页面路径
	public String notify_url;
	
	@Expose
	public String sign;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

        // Fields are always written in this fixed order, and a null field appears as the text null
        // inside its quotes.
        buffer.append("partner=\"" + this.partner + "\"");
        buffer.append("&seller=\"" + this.seller + "\"");
        buffer.append("&out_trade_no=\"" + this.out_trade_no + "\"");
        buffer.append("&subject=\"" + this.subject + "\"");
        buffer.append("&body=\"" + this.body + "\"");
        buffer.append("&total_fee=\"" + this.total_fee + "\"");
        buffer.append("&notify_url=\"" + this.notify_url + "\"");
        buffer.append("&sign=\"" + this.sign + "\"");
        buffer.append("&sign_type=\"RSA\"");
        
        return buffer.toString();
	}

}
