/*
 * Hashes the UTF-8 bytes of text into a 32-character lowercase hex MD5 digest.
 */
package com.ixlero.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class SimpleCrypto {

	/**
	 * 小写十六进制的MD5
	 */
	public static String toMd5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Null text throws NullPointerException here.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps the signed byte to 0..255 so it prints as two digits: -1
				// becomes ff, 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
