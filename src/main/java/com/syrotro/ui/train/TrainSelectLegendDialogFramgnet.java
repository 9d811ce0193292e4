/*
 * Dialog with four checkboxes that choose which training values (altitude, speed, cadence, heart
 * rate) to show. Each toggle writes its setting at once through GeneralSettings. The OK button
 * only notifies a Callbacks listener, preferring the target fragment over the activity, passes the
 * request code and closes the dialog.
 */
package com.syrotro.ui.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrotro.R;
import com.syrotro.common.utils.Log;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.base.DietDialogFragment;

/**
 * トレーニング画面でレジェンドを選択するためのダイアログフラグメント。
 */
public class TrainSelectLegendDialogFramgnet extends DietDialogFragment {
	@SuppressWarnings("unused")
	private static final String TAG = TrainSelectLegendDialogFramgnet.class.getSimpleName();
	@SuppressWarnings("unused")
	private final TrainSelectLegendDialogFramgnet self = this;
	
	/**
	 * インスタンス取得。
	 * @param targetFragment 実行元Fragment
	 * @param requestCode リクエストコード
	 * @return インスタンス
	 */
	public static TrainSelectLegendDialogFramgnet newInstance(Fragment targetFragment, int requestCode) {
		// The request code given here comes back in the OK callback under key_request_code.
		TrainSelectLegendDialogFramgnet frag = new TrainSelectLegendDialogFramgnet();
		frag.setTargetFragment(targetFragment, requestCode);
		Bundle args = new Bundle();
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Settings must be loaded before getCheckItems reads the initial checkbox states.
		mSettings = GeneralSettings.getInstance(getActivity());

		boolean[] checkedItems = getCheckItems();
		
		// ダイアログ内のボタンに押下時の動作を指定する。
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When neither the target fragment nor the activity implements Callbacks, the
				// click is only logged and no callback runs.
				Callbacks callback = null;
				if (getTargetFragment() != null && 
					getTargetFragment() instanceof Callbacks) {
					callback = (Callbacks)getTargetFragment();
				} else if (getActivity() instanceof Callbacks) {
					callback = (Callbacks)getActivity();
				} else {
					Log.w("SmartTraining", "no callback. do not action.");
					return;
				}

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Bundle b = new Bundle();
					b.putInt("key_request_code", getTargetRequestCode());
					
					// コールバック
					callback.onPositiveButtonClicked(TrainSelectLegendDialogFramgnet.class.getSimpleName(), b);
					
					// ダイアログを閉じる
				    dismiss();
					break;
				default:
					// Only the positive button has this listener, so any other value is rejected
					// with an exception.
					throw new IllegalArgumentException("unknown which : " + which);
				}
			}
		};
		
		AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.menu_item_history_graph_legend)
			.setPositiveButton(android.R.string.ok, listener)
			.setMultiChoiceItems(R
					.array.menu_train_select_legend, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Indexes follow the order of menu_train_select_legend and must match
					// getCheckItems; a change takes effect immediately, even if OK is never
					// pressed.
					if (which == 0) {
						mSettings.setShowTrainAltitude(isChecked);
					}
					if (which == 1) {
						mSettings.setShowTrainSpeed(isChecked);
					}
					if (which == 2) {
						mSettings.setShowTrainCadence(isChecked);
					}
					if (which == 3) {
						mSettings.setShowTrainHeartRate(isChecked);
					}
				}
			}).create();
		
		return ad;
	}
	
	/**
	 * 現在のチェック状態を取得する。
	 * @return チェック状態の配列
	 */
	private boolean[] getCheckItems() {
		// Positions 0 to 3 are altitude, speed, cadence and heart rate, matching the indexes used
		// by the toggle listener.
		boolean[] checkItems = new boolean[4];
		checkItems[0] = mSettings.getShowTrainAltitude();
		checkItems[1] = mSettings.getShowTrainSpeed();
		checkItems[2] = mSettings.getShowTrainCadence();
		checkItems[3] = mSettings.getShowTrainHeartRate();
		
		return checkItems;
	}
}
