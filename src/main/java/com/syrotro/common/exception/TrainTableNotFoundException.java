/*
 * Connection exception for a missing training table; each construction logs a fixed warning, not
 * the message.
 */
package com.syrotro.common.exception;

import com.syrotro.common.utils.Log;

/**
 * トレーニングテーブル未検出例外
 */
public class TrainTableNotFoundException extends ConnectException{

    public TrainTableNotFoundException(String str) {
		super(str);
		Log.w("DietCommon", "TrainTableNotFoundException");
	}
}
