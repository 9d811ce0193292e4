/*
 * Connection exception for a missing account, carrying only its message.
 */
package com.syrotro.common.exception;

/**
 * アカウント未検出例外クラス
 */
public class NoAccountFoundException extends ConnectException {

    public NoAccountFoundException(String msg) {
		super(msg);
	}

}
