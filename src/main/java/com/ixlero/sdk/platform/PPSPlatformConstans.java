/*
 * Holds the country enum and a mutable static that stores the current country.
 */
package com.ixlero.sdk.platform;

/**
 * 平台常量
 */
public class PPSPlatformConstans {

	public enum Country {
		China, Taiwan
	}

	/** 当前国家，默认大陆 */
	public static Country defaultCountry = Country.China;
}
