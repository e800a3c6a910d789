package com.ixlero.sdk.services;

/**
 * 更新服务返回的新版本信息
 */
public class PPSNewAppVersionInfo {
	/** 版本号 */
	public String version;
	/** 安装包地址 */
	public String downloadUrl;
	/** 是否强制更新 */
	public boolean isForce;
	/** 更新说明 */
	public String description;
}
