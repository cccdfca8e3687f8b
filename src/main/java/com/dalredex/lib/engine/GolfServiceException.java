package com.dalredex.lib.engine;

/***
 * This exception type is thrown when the service reports an error; its message comes from the
 * service (or a fixed text for UNKNOWN) and is meant for the user.
 */
public class GolfServiceException extends GolfException {

	/**
	 * A null code is allowed.
	 */
	public enum ErrorCode {
		UNKNOWN, GENERAL, DATE_OUT_OF_RANGE, RESOURCE_UNAVAILABLE, CUSTOMER_AUTH_INVALID
	}

	private static final long serialVersionUID = -3318474093621455620L;

	private ErrorCode errorCode;

	/**
	 * errorCode is not checked; with null, getErrorCode returns null and isCustomerAuthErrorCode
	 * false.
	 */
	public GolfServiceException(ErrorCode errorCode, String message) {

		super(message);

		this.errorCode = errorCode;

	}

	public ErrorCode getErrorCode() {

		return errorCode;

	}

	/**
	 * True when the customer must log in again.
	 */
	public boolean isCustomerAuthErrorCode() {

		// A null errorCode gives false.
		return errorCode == ErrorCode.CUSTOMER_AUTH_INVALID;

	}

}
