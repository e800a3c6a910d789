/*
 * Turns raw response bytes into a JSONObject and passes it down the overload chains. Subclasses
 * override whichever onSuccess or onFailure form suits them, and non-object or unparsable bodies
 * are turned into failures.
 */
package com.ixlero.sdk.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json请求回调。SDK的接口以AsyncHttpResponseHandler接收它，所以它继承本包的AsyncHttpResponseHandler，
 * 回调与android-async-http的JsonHttpResponseHandler相同：
 * 成功 onSuccess(int, Header[], JSONObject) → onSuccess(int, JSONObject) → onSuccess(JSONObject)，
 * 失败 onFailure(Throwable, JSONObject)（没有json内容时为null） → onFailure(Throwable)
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public JsonHttpResponseHandler() {
		super();
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(statusCode, response);
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
		onFailure(e);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// new String decodes the bytes with the platform default charset.
		String content = responseBody == null ? null : new String(responseBody);
		try {
			// A blank body parses to null, which is not a JSONObject and is reported as
			// "Unexpected response type null". A body like [1,2] parses to a JSONArray and is
			// reported as a failure too.
			Object json = parse(content);
			if (json instanceof JSONObject) {
				onSuccess(statusCode, headers, (JSONObject) json);
			} else {
				// The cast on null picks this class's JSONObject overload over the library's other
				// onFailure signatures.
				onFailure(new JSONException("Unexpected response type " + content), (JSONObject) null);
			}
		} catch (JSONException e) {
			onFailure(e, (JSONObject) null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		JSONObject errorResponse = null;
		try {
			// The error body is parsed only to pass on a server message; a body that is not a JSON
			// object leaves errorResponse null.
			Object json = parse(responseBody == null ? null : new String(responseBody));
			if (json instanceof JSONObject) {
				errorResponse = (JSONObject) json;
			}
		} catch (JSONException e) {
			// 失败内容不是json
		}
		onFailure(error, errorResponse);
	}

	private static Object parse(String content) throws JSONException {
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		// Trimming lets bodies with surrounding whitespace parse. nextValue reads only the first
		// value, so any trailing text is not checked.
		return new JSONTokener(content.trim()).nextValue();
	}
}
