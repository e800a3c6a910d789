/*
 * Response handler that delivers callbacks by posting Runnables to the Looper of the thread that
 * created it, instead of using the library's message path.
 */
package com.ixlero.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 请求回调，使用android-async-http的实现：成功时onSuccess(String)，失败时onFailure(Throwable)
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private final Handler poster;

	public AsyncHttpResponseHandler() {
		super();
		// Null when the handler is created on a thread without a Looper; such handlers fall back
		// to the library's own sendMessage.
		poster = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
	}

	@Override
	protected void sendMessage(final Message msg) {
		// android-async-http只以弱引用持有回调，回调可能在消息处理前被回收，所以由Runnable持有它直到处理完
		if (getUseSynchronousMode() || poster == null) {
			super.sendMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			poster.post(new Runnable() {
				@Override
				public void run() {
					handleMessage(msg);
				}
			});
		}
	}
}
