package com.syrotro.common.exception;

/**
 * トークン取得失敗例外クラス
 */
public class TokenCouldNotGetException extends ConnectException {

	/**
	 * The message is the account whose token could not be had.
	 */
	public TokenCouldNotGetException(String accountName) {
		super(accountName);
	}

}
