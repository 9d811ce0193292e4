/*
 * Calorie-entry dialog that reuses the count field and step buttons of TargetFloatDialogFragment
 * with its own layout, and adds a single-choice food list. The +/- buttons change the item count.
 * Tapping a food row reports that food's calories times the count with target code 3, then closes.
 * onCreate must build mAdapter before onCreateDialog passes it to the builder.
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

public class TargetCaloriesDialogFragment extends TargetFloatDialogFragment
implements View.OnClickListener
{
	private static final String TAG = TargetCaloriesDialogFragment.class.getSimpleName();
	private final TargetCaloriesDialogFragment self = this;

	private FoodListAdapter mAdapter;


	/**
	 * Hides the parent's static factory but keeps its return type; newInstance_2 gives the
	 * concrete type.
	 */
	public static TargetFloatDialogFragment newInstance(Bundle b) {
		return newInstance_2(b);
	}
	public static TargetCaloriesDialogFragment newInstance_2(Bundle b) {
		TargetCaloriesDialogFragment f = new TargetCaloriesDialogFragment();
		f.setArguments(b);

		return f;
	}

	/**
	 * super.onCreate runs first because the common base sets mContext there, and the adapter below
	 * needs it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ダイアログ表示のタイプを設定(ここは常に固定)
		final int style = STYLE_NORMAL;
		final int theme = 0;								// テーマを指定しない
		setStyle(style, theme);

		// 食べ物用アダプター
		mAdapter = new FoodListAdapter(mContext);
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

		// Returning null leaves the content to the dialog from onCreateDialog; only the title is
		// set here.
		return null;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		// View の生成
	    View root = getSherlockActivity().getLayoutInflater().inflate(R.layout.target_calories_dialog_fragment, null, false);
	    mEdit = (EditText) root.findViewById(R.id.target_calories_dialog_fragment_et);
	    mUnit = (TextView) root.findViewById(R.id.target_calories_dialog_fragment_unit);
	    mBtnInc = (Button) root.findViewById(R.id.target_calories_dialog_fragment_inc);
	    mBtnInc.setOnClickListener(this);
	    mBtnDec = (Button) root.findViewById(R.id.target_calories_dialog_fragment_dec);
	    mBtnDec.setOnClickListener(this);
	    if(args != null)
	    {
		    mEdit.setText(args.getString(KEY_VALUE));
		    mEdit.setInputType(args.getInt(KEY_INPUT_TYPE));
		    mUnit.setText(args.getString(KEY_UNIT));

		    mDig = args.getInt(KEY_DIG);
		    // The step labels follow mDig, e.g. 1000 gives "+1000" and "-1000".
		    mBtnInc.setText("+" + mDig);
		    mBtnDec.setText("-" + mDig);
    	}

		// ダイアログの生成
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setView(root);
	    // Item 0 starts checked. There is no OK button, so tapping any row calls
	    // onClick(DialogInterface, which) with which set to that row's position.
	    builder.setSingleChoiceItems(mAdapter, 0, this);

		return builder.create();
	}
	/**
	 * Text that is not an integer returns early, so the dialog stays open; with no listener set it
	 * simply dismisses.
	 */
	public void onClick(DialogInterface dialog, int which) {

    	if(mChangeTargetListener != null)
    	{
    		int items;
    		try {
    			items = Integer.parseInt(mEdit.getText().toString());
    		} catch (NumberFormatException e) {
    			// Keep the dialog open so the count can be corrected
    			return;
    		}
    		mChangeTargetListener.onChangeTarget(3, calcValue(which, items));
    	}
    	dismiss();

	}

	/**
	 * Total kcal for the chosen food, e.g. 250 kcal × 3 items = 750.
	 */
	public int calcValue(int position, int items) {
		// 1品ごとの推定kcal
		int cals = mAdapter.getValue(position);
		return cals * items;
	}
	/**
	 * Text that is not a number counts as 0. Decrementing clamps at 0, so "0" minus 1 stays "0";
	 * incrementing has no upper bound.
	 */
	public void onClick(View v) {
		if(mBtnInc == v) {
			int value = parseCount();
			value += mDig;
			mEdit.setText(String.valueOf(value));
		}
		else if(mBtnDec == v) {
			int value = parseCount();
			value -= mDig;
			if(value < 0)
			{
				value = 0;
			}
			mEdit.setText(String.valueOf(value));
		}

	}
	private int parseCount() {
		try {
			return Integer.parseInt(mEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
