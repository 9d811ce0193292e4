/*
 * Time-entry dialog: a 24-hour TimePicker preset from the hour and minute arguments. On OK it
 * turns the picked time into a long through ComFunc.getTime and reports it to
 * mChangeTargetListener with target code 0.
 */
package com.syrotro.ui.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.syrotro.R;
import com.syrotro.utils.ComFunc;

public class TargetTimePickerDialogFragment extends TargetCommonDialogFragment
implements DialogInterface.OnClickListener
{
	private static final String TAG = TargetTimePickerDialogFragment.class.getSimpleName();
	private final TargetTimePickerDialogFragment self = this;

	private TimePicker mTimePicker;

	// bundle 文字列
	public static final String KEY_HOUR = "key_hour";
	public static final String KEY_MINUTE = "key_minute";

	public static TargetTimePickerDialogFragment newInstance(Bundle b) {
		TargetTimePickerDialogFragment f = new TargetTimePickerDialogFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ダイアログ表示のタイプを設定(ここは常に固定)
		final int style = STYLE_NORMAL;
		final int theme = 0;								// テーマを指定しない
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// タイトルの設定
		Bundle args = getArguments();
		if(args != null)
		{
			getDialog().setTitle(args.getString(KEY_TITLE));
    	}

		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		// View の生成
	    View root = getSherlockActivity().getLayoutInflater().inflate(R.layout.target_timepicker_dialog_fragment, null, false);
		mTimePicker = (TimePicker) root.findViewById(R.id.target_timepicker_dialog_fragment_tp);
		// 24-hour mode, so hours run 0 to 23 with no AM/PM choice.
		mTimePicker.setIs24HourView(true);

		if(args != null)
	    {
	    	// Missing keys read as 0 from Bundle.getInt, so the picker then starts at 00:00.
	    	int hour = args.getInt(KEY_HOUR);
	    	int minute = args.getInt(KEY_MINUTE);
		    mTimePicker.setCurrentHour(hour);
		    mTimePicker.setCurrentMinute(minute);
    	}

	    // ダイアログの生成
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    // Only OK is offered; closing the dialog any other way reports nothing.
	    builder.setPositiveButton(android.R.string.ok, this);
	    builder.setView(root);

		return builder.create();
	}

	/**
	 * AlertDialog buttons dismiss the dialog themselves, so this method only reports the value,
	 * and only when a listener is set.
	 */
	public void onClick(DialogInterface dialog, int which) {
    	if(mChangeTargetListener != null)
    	{
    		long value = ComFunc.getTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
    		mChangeTargetListener.onChangeTarget(0, value);
    	}
	}


}
