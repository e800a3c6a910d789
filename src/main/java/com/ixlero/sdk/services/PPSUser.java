/*
 * Plain data holder for the platform user. Its fields are public and set directly, for example by
 * BindAccountActivity.
 */
package com.ixlero.sdk.services;

/**
 * PPS平台用户
 */
public class PPSUser {
	public String uid;
	public String face;
	public String name;
	public String email;
	public String nickName;
	/** 登录验证签名 */
	public String sign;
	/** 登录验证时间 */
	public int timestamp;
}
