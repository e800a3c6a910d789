package com.ixlero.sdk.exception;

/**
 * DataException subtype that only passes its code through, so callers can catch this case on its
 * own.
 */
public class PaymentMoneyException extends DataException {

	private static final long serialVersionUID = 1L;

	public PaymentMoneyException(int code) {
		super(code);
	}
}
