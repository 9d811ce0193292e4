/*
 * Connection exception for unauthorized access, carrying only its message.
 */
package com.syrotro.common.exception;

public class UnauthorizedException extends ConnectException {

	public UnauthorizedException(String msg) {
		super(msg);
	}

}
