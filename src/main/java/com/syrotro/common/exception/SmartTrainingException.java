/*
 * Checked root exception of this hierarchy, carrying only a message string.
 */
package com.syrotro.common.exception;

/**
 * 例外クラス
 */
public class SmartTrainingException extends Exception {

	public SmartTrainingException(String msg) {
		super(msg);
	}

}
