package com.ixlero.sdk.http;

/**
 * 请求回调，使用android-async-http的实现：成功时onSuccess(String)，失败时onFailure(Throwable)
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}
}
