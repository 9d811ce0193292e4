/*
 * Connection exception whose message is also stored as the unauthorized token. The token can later
 * be replaced through its setter without changing getMessage(), and each construction logs a fixed
 * error line.
 */
package com.syrotro.common.exception;

import com.syrotro.common.utils.Log;

/**
 * 認証されていないリクエストの例外。対象のトークンを保持する。
 */
public class UnauthorizedRequestException extends ConnectException {

	private String unauthorizedToken;

	public UnauthorizedRequestException(String str) {
		super(str);
		setUnauthorizedToken(str);
		Log.e("DietCommon", "UnauthorizedRequestException");
	}

	public String getUnauthorizedToken() {
		return unauthorizedToken;
	}

	public void setUnauthorizedToken(String unauthorizedToken) {
		this.unauthorizedToken = unauthorizedToken;
	}

}
