/*
 * Subclass of the library's request parameters with no added behavior.
 */
package com.ixlero.sdk.http;

/**
 * 请求参数，使用android-async-http的实现
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}
}
