/*
 * Numeric-entry dialog with a text field and +/- step buttons. The arguments supply the initial
 * value, unit label, step, input type and target kind. For target 5 the stored value is converted
 * through UnitConverter into the display unit before it is shown and converted back on OK. OK
 * reports target 4 as code 1 with the raw number, and target 5 as code 2 with the converted
 * number. Other targets report nothing.
 */
package com.syrotro.ui.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.settings.GeneralSettings;

public class TargetFloatDialogFragment extends TargetCommonDialogFragment
implements View.OnClickListener, android.content.DialogInterface.OnClickListener
{
	private static final String TAG = TargetFloatDialogFragment.class.getSimpleName();
	private final TargetFloatDialogFragment self = this;

	/**
	 * Created in onCreateDialog, which must run before onClick uses it for target 5.
	 */
	private UnitConverter mUc;

	protected EditText mEdit;
	protected TextView mUnit;
	protected Button mBtnInc;
	protected Button mBtnDec;
	/**
	 * Default step until the arguments replace it; a missing KEY_DIG reads as 0 from
	 * Bundle.getInt, and the buttons then step by 0.
	 */
	protected int mDig = 1;
	protected int mTarget;
	/** The stored value the dialog opened with. */
	protected int mValue;

	// 増減値(dig)
	public static final int DIG_1 = 1;
	public static final int DIG_1000 = 1000;

	public static final String KEY_VALUE = "key_value";
	public static final String KEY_UNIT = "key_unit";
	public static final String KEY_DIG = "key_dig";
	public static final String KEY_INPUT_TYPE = "key_input_type";
	public static final String KEY_TARGET = "key_target";

	public static TargetFloatDialogFragment newInstance(Bundle b) {
		TargetFloatDialogFragment f = new TargetFloatDialogFragment();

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
	    View root = getSherlockActivity().getLayoutInflater().inflate(R.layout.target_float_dialog_fragment, null, false);
	    mEdit = (EditText) root.findViewById(R.id.target_float_dialog_fragment_et);
	    mUnit = (TextView) root.findViewById(R.id.target_float_dialog_fragment_unit);
	    mBtnInc = (Button) root.findViewById(R.id.target_float_dialog_fragment_inc);
	    mBtnInc.setOnClickListener(this);
	    mBtnDec = (Button) root.findViewById(R.id.target_float_dialog_fragment_dec);
	    mBtnDec.setOnClickListener(this);

	    // 単位換算クラス
	    mUc = new UnitConverter(getSherlockActivity(), GeneralSettings.getInstance(mContext).getUnitSystem());

	    if(args != null)
	    {
	    	mTarget = args.getInt(KEY_TARGET);
	    	int value = args.getInt(KEY_VALUE);
	    	mValue = value;
	    	// For distance the shown number is the converted value cut by intValue, e.g. a
	    	// converted 3.9 shows as 3.
	    	if(mTarget == 5)
	    	{
	    		float v = mUc.getViewDistance(value);
	    		value = Float.valueOf(v).intValue();
	    	}
	    	String strValue = String.valueOf(value);
	    	Log.d("SmartTraining", "strValue " + strValue);
		    mEdit.setText(strValue);

		    mEdit.setInputType(args.getInt(KEY_INPUT_TYPE));
		    mUnit.setText(args.getString(KEY_UNIT));

		    mDig = args.getInt(KEY_DIG);
		    mBtnInc.setText("+" + mDig);
		    mBtnDec.setText("-" + mDig);
    	}


		// ダイアログの生成
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    // OK is the only button, and it calls onClick(DialogInterface, which); closing the dialog
	    // any other way reports nothing.
	    builder.setPositiveButton(android.R.string.ok, this);
	    builder.setView(root);

		return builder.create();

	}
	/**
	 * Text that is not an integer leaves value at 0, and 0 is what gets reported.
	 */
	public void onClick(DialogInterface dialog, int which) {

    	if(mChangeTargetListener != null)
    	{
    		if(mTarget == 4)
    		{
    	    	int value = 0;
    			try
    			{
	    			value = Integer.parseInt(mEdit.getText().toString());
    			}
    			catch(NumberFormatException e)
    			{

    			}
    			mChangeTargetListener.onChangeTarget(1, value);
    		}
    		// For example, if mValue converts to 3.9 and the field still shows 3, mValue is sent
    		// unchanged instead of converting 3 back.
    		if(mTarget == 5)
    		{
    	    	int value = 0;
    			try
    			{
	    			value = Integer.parseInt(mEdit.getText().toString());
    			}
    			catch(NumberFormatException e)
    			{

    			}
    			// Converts back from the displayed unit, the reverse of getViewDistance in
    			// onCreateDialog. The number shown there is cut, so while it is unchanged the
    			// stored value is kept.
    			value = value == (int) mUc.getViewDistance(mValue) ? mValue : mUc.getValueDistance(value);
    			Log.d("SmartTraining", "value " + value);
    			mChangeTargetListener.onChangeTarget(2, value);
    		}
    	}

	}
	/**
	 * Text that is not a number counts as 0 before stepping; decrementing clamps at 0 and
	 * incrementing has no upper bound.
	 */
	public void onClick(View v) {
		if(mBtnInc == v) {
        	int value = 0;
			try
			{
				value = Integer.parseInt(mEdit.getText().toString());
			}
			catch(NumberFormatException e)
			{

			}
			value += mDig;
			mEdit.setText(String.valueOf(value));
		}
		else if(mBtnDec == v) {
        	int value = 0;
			try
			{
				value = Integer.parseInt(mEdit.getText().toString());
			}
			catch(NumberFormatException e)
			{

			}
			value -= mDig;
			if(value < 0)
			{
				value = 0;
			}
			mEdit.setText(String.valueOf(value));
		}

	}

}
