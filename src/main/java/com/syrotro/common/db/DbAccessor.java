/*
 * Base for context-holding accessors: the protected constructor stores the given Context in a
 * field that subclasses read directly.
 */
package com.syrotro.common.db;

import android.content.Context;

/**
 * データベースのアクセッサクラス
 */
public class DbAccessor {

	private static final String TAG = DbAccessor.class.getSimpleName();
	private final DbAccessor self = this;

	protected Context mContext;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	protected DbAccessor(Context context) {
		super();
		mContext = context;
	}

}
