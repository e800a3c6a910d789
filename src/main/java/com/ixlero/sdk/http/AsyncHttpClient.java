/*
 * Thin subclass of the android-async-http client. It adds a query-string helper and a GET that
 * accepts a null response handler.
 */
package com.ixlero.sdk.http;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 异步http客户端，使用android-async-http的实现
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}

	/**
	 * 拼接带参数的url
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		// The true flag tells the library to encode the URL when it builds the string.
		return getUrlWithQueryString(true, url, params);
	}

	/**
	 * 不关心结果的请求（如统计）可以传null作为回调
	 */
	@Override
	public RequestHandle get(String url, com.loopj.android.http.RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (responseHandler == null) {
			// A plain handler stands in for null, so the response is received and ignored.
			responseHandler = new AsyncHttpResponseHandler();
		}
		return super.get(url, params, responseHandler);
	}
}
