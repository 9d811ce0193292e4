/*
 * Message-only exception that serves as parent of the connection-related exceptions.
 */
package com.syrotro.common.exception;

/**
 * コネクション例外クラス
 */
public class ConnectException extends SmartTrainingException {

	public ConnectException(String msg) {
		super(msg);
	}

}
