/*
 * Dialog with a message, one text field and a unit label, all filled from the arguments bundle. On
 * OK it parses the field and reports the number to mEditResultListener under a result code picked
 * by the KEY_TAG argument. Tags 4 and 6 take whole numbers and report codes 1 and 3. Tag 5 goes
 * through UnitConverter and reports code 2 as a float. Empty or unparseable input closes the
 * dialog without any report.
 */
package com.syrotro.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.ui.train.TargetCommonDialogFragment;

public class EditDialogFragment extends TargetCommonDialogFragment 
	implements DialogInterface.OnClickListener {
	
	private static final String TAG = EditDialogFragment.class.getSimpleName();

	/** key for message. */
	public static final String KEY_MESSAGE	= "key_message";
	/** key for value. */
	public static final String KEY_VALUE	= "key_value";
	/** key for unit. */
	public static final String KEY_UNIT		= "key_unit";
	/** key for tag. */
	public static final String KEY_TAG		= "key_tag";
	/** key for input type. */
	public static final String KEY_INPUT_TYPE = "key_input_type";
	
	/** message widget. */
	private TextView mText;
	/** edit widget. */
	private EditText mEdit;
	/** unit widget. */
	private TextView mUnit;
	
	/** tag for clicked object. */
	private int mTag;

	/** self object. */
	private final EditDialogFragment self = this;
	
	/** create instance. */
	public static EditDialogFragment newInstance(Bundle b) {
		EditDialogFragment f = new EditDialogFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NORMAL, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		if (args != null) {
			// title
			getDialog().setTitle(args.getString(KEY_TITLE));
		}
		
		// Returning null leaves the dialog from onCreateDialog as the whole content; this method
		// only sets its title.
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.edit_dialog_fragment, null, false);
		mText = (TextView) root.findViewById(R.id.edit_dialog_fragment_text);
		mEdit = (EditText) root.findViewById(R.id.edit_dialog_fragment_edit);
		mUnit = (TextView) root.findViewById(R.id.edit_dialog_fragment_unit);
		
		if (args != null) {
			mText.setText(args.getString(KEY_MESSAGE));
			mEdit.setText(args.getString(KEY_VALUE));
			mEdit.setInputType(args.getInt(KEY_INPUT_TYPE));
			
			String unitName = args.getString(KEY_UNIT);
			mUnit.setText(unitName);

			// With no arguments or no KEY_TAG, mTag stays 0 and matches none of the tags in
			// onClick, so OK reports nothing.
			mTag = args.getInt(KEY_TAG);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(android.R.string.ok, this);
		// A null listener lets Cancel just dismiss the dialog without calling the result listener.
		builder.setNegativeButton(android.R.string.cancel, null);
		
		builder.setView(root);
		
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// each tag maps to the result code passed to the listener.
		if (mEditResultListener != null) {
			// The three checks are separate ifs, but mTag holds a single value, so at most one
			// branch runs per click.
			if (mTag == 6) {
				int newValue = 0;
				try {
					// Empty or non-numeric text reports nothing, e.g. "12a".
					newValue = Integer.parseInt(mEdit.getText().toString());
				} catch (NumberFormatException nfe) {
					return;
					
				}
				
				mEditResultListener.onEditResult(3, newValue);
			}
			
			if (mTag == 5) {
				// Parsing and its failure handling are left to UnitConverter. An empty field
				// reports nothing.
				if (mEdit.getText().toString().trim().length() == 0) {
					return;
				}
				// Unlike the int tags, whitespace-only text is rejected by the trim check above
				// before conversion.
				float newValue = UnitConverter.convertStringToFloat(mEdit.getText().toString());
				mEditResultListener.onEditResult(2, newValue);
			}
			
			if (mTag == 4) {
				int newValue = 0;
				try {
					// parseInt does not trim, so " 12" or "12 " return without a report. Text
					// beyond the int range, such as "3000000000", returns the same way.
					newValue = Integer.parseInt(mEdit.getText().toString());
				} catch (NumberFormatException nfe) {
					return;
					
				}
				
				mEditResultListener.onEditResult(1, newValue);
			}
		}
	}
}
