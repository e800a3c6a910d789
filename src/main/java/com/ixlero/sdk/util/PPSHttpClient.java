/*
 * Joins a map into a URL query string in the map's iteration order, encoding keys and values as
 * UTF-8.
 */
package com.ixlero.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http工具
 */
public class PPSHttpClient {

	/**
	 * 拼接url参数 k=v&k=v，键和值都做url编码
	 */
	public static String buildParam(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value still writes key=, and URLEncoder turns spaces into +: {a: null, b:
				// "x y"} gives a=&b=x+y.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this only turns a checked exception into an unchecked
			// one.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
