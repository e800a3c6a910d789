/*
 * Checked exception that carries an integer error code, which also appears in the message as "data
 * error <code>".
 */
package com.ixlero.sdk.exception;

/**
 * 数据验证异常，code为错误码
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public DataException(int code) {
		super("data error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
