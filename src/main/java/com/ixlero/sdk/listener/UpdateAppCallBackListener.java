package com.ixlero.sdk.listener;

/**
 * 版本更新回调
 */
public interface UpdateAppCallBackListener<T> {

	/**
	 * @param requestCode
	 *            PPSResultCode中的更新状态码
	 * @param dataResult
	 *            结果数据
	 */
	public void asynCallBack(int requestCode, T dataResult);
}
