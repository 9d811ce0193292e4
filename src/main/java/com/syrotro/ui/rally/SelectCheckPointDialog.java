/*
 * Shows a single-choice dialog of rally checkpoints backed by RallyCheckPointAdapter, with the
 * first row preselected and a cancel button. The constructor only stores its inputs; create builds
 * the dialog and must run before show.
 */
package com.syrotro.ui.rally;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.R;
import com.syrotro.data.CheckPointData;
import com.syrotro.data.RallyData;

import java.util.LinkedList;

/**
 * チェックポイント選択ダイアログ.
 */
public class SelectCheckPointDialog {
	/** コンテキスト. */
	private Context mContext;
	/** ダイアログ. */
	private AlertDialog dialog;
	/** リスナー. */
	private DialogInterface.OnClickListener mListener;

	/** ラリーデータ. */
	private RallyData mRallyData;
	/** チェックポイントデータ. */
	private LinkedList<CheckPointData> mRallies;
	/** 現在距離. */
	private int mNowDistance;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param rallyData ラリーデータ
	 * @param rallies チェックポイントリスト
	 * @param nowDistance 現在距離
	 * @param listener リスナー
	 */
	public SelectCheckPointDialog(Context context, RallyData rallyData, LinkedList<CheckPointData> rallies, int nowDistance, DialogInterface.OnClickListener listener) {
		mContext = context;
		mRallyData = rallyData;
		mRallies = rallies;
		mNowDistance = nowDistance;
		mListener = listener;
	}

	/**
	 * ダイアログを生成.
	 */
	public void create() {
		// チェックポイント選択ダイアログ
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setTitle(R.string.dialog_title_check_point);
		// The adapter limits rows to the checkpoints up to the first one beyond the current
		// distance, so the listener's which index is a position within that shortened list.
		RallyCheckPointAdapter adapter = new RallyCheckPointAdapter(mContext, mRallyData, mRallies, mNowDistance);
		// Row 0 starts checked, and the caller's listener gets the tapped position and decides
		// whether to dismiss.
		ad.setSingleChoiceItems(adapter, 0, mListener);
		ad.setNegativeButton(mContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = ad.create();
	}

	/**
	 * ダイアログを表示.
	 */
	public void show() {
		dialog.show();
	}
}
