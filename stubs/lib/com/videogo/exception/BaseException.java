/*
 * Stand-in for com.videogo.exception.BaseException of the Ezviz video cloud SDK (com.videogo).
 * Only the members the app calls, plus the constructor the EzvizAPI stand-in throws it with.
 */
package com.videogo.exception;

public class BaseException extends Exception {

	private final int errorCode;

	public BaseException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
