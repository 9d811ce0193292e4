/*
 * Message dialog with yes/no, OK/cancel, OK-only or cancel-only buttons, built from its arguments
 * bundle. A click goes to the Callbacks interface of the target fragment if it implements it,
 * otherwise to that of the hosting activity. The call passes the fragment's tag and the same
 * arguments bundle, so the receiver can tell dialogs apart and read extra values. With neither
 * receiver, the click only logs a warning.
 */
package com.syrotro.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.R;
import com.syrotro.common.utils.Log;

/**
 * a DialogFragment that displays simple message dialog.
 */
public class MessageDialogFragment extends DietDialogFragment {
	/** tag for log. */
	private static final String TAG = MessageDialogFragment.class.getSimpleName();
	
	// key
	/** key for answer type. */
	public static final String KEY_ANSWER_TYPE	= "key_answer_type";
	/** key for icon type. */
	public static final String KEY_ICON_TYPE	= "key_icon_type";

	// type of dialog icon.
	/** icon type alert. */
	public static final int ICON_TYPE_ALERT		= 0;
	/** icon type info. */
	public static final int ICON_TYPE_INFO		= 1;
	
	// type of answer button.
	/** answer type YES / NO. */
	public static final int ANSWER_TYPE_YESNO		= 0;
	/** answer type OK / CANCEL. */
	public static final int ANSWER_TYPE_OKCANCEL	= 1;
	/** answer type OK. */
	public static final int ANSWER_TYPE_OK			= 2;
	/** answer type CANCEL. */
	public static final int ANSWER_TYPE_CANCEL		= 3;
	
	/** self. */
	private final MessageDialogFragment self = this;
	
	/** create instance. */
	static public MessageDialogFragment newInstance(Bundle b) {
		MessageDialogFragment f = new MessageDialogFragment();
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
		
		// Returning null lets the AlertDialog from onCreateDialog supply the view; only the title
		// is set here.
		return null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		
		String message = "";
		
		// default icon type.
		int iconType = ICON_TYPE_INFO;
		// default answer type.
		int answerType = ANSWER_TYPE_OK;
		// The info icon and OK-only defaults apply only when there are no arguments at all. A
		// bundle missing the keys gets 0 from getInt, which means ICON_TYPE_ALERT and
		// ANSWER_TYPE_YESNO.
		if (args != null) {
			message = args.getString(KEY_MESSAGE);

			iconType = args.getInt(KEY_ICON_TYPE);
			answerType = args.getInt(KEY_ANSWER_TYPE);
		}
		
		// mContext was set from the activity in DietDialogFragment.onCreate, which runs before
		// this method.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// setting icon.
		if (iconType == ICON_TYPE_ALERT) {
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		} else {
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}
		
		// listener.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// get callback object.
				Callbacks callback = null;
				// The target fragment comes first, so a dialog shown for a fragment reports there
				// even when the activity also implements Callbacks.
				if (self.getTargetFragment() != null
						&& self.getTargetFragment() instanceof Callbacks) {
					callback = (Callbacks)getTargetFragment();
				} else if (getActivity() instanceof Callbacks) {
					callback = (Callbacks)getActivity();
				} else {
					Log.w(TAG, "no callback. do not action.");
					return;
				}
				
				// callback for the clicked button.
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					callback.onPositiveButtonClicked(self.getTag(), args);
					self.dismiss();
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					callback.onNegativeButtonClicked(self.getTag(), args);
					self.dismiss();
					break;
				default:
					// Only the two button kinds this listener is attached to reach here, so any
					// other value is rejected outright.
					throw new IllegalArgumentException("unknown which : " + which);
				}
			}						
		};
		
		// answer type.
		switch (answerType) {
		case ANSWER_TYPE_YESNO:
			builder.setPositiveButton(R.string.yes, listener);
			builder.setNegativeButton(R.string.no, listener);
			break;
		case ANSWER_TYPE_OKCANCEL:
			builder.setPositiveButton(R.string.ok, listener);
			builder.setNegativeButton(R.string.cancel, listener);
			break;
		case ANSWER_TYPE_OK:
			builder.setPositiveButton(R.string.ok, listener);
			break;
		case ANSWER_TYPE_CANCEL:
			builder.setNegativeButton(R.string.cancel, listener);
			break;
		}
		
		// When args exist but lack KEY_MESSAGE, message is null here; the empty default covers
		// only a missing bundle.
		builder.setMessage(message);
		
		return builder.create();
	}
}
