package com.avos.avoscloud;

/**
 * Stand-in for the sign-in cloud's error: the code that app.account.ErrorMessages maps.
 */
public class AVException extends Exception {
	final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
