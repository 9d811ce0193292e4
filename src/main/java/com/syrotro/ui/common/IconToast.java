/*
 * Shows a toast whose view is a single TextView with an icon to the left of the message, styled
 * with the platform toast frame and text colour. Each call builds a new view and toast.
 */
package com.syrotro.ui.common;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class IconToast {
	private Context context;
	
	public IconToast(Context context) {
		this.context = context;
	}
	
	public void showToast(int resourceId, String message, int duration) {
		TextView tv = new TextView(context);
		tv.setText(message);
		// Passing 0 as resourceId gives no left icon; the 8 in the next call is a pixel gap
		// between icon and text.
		tv.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
		tv.setCompoundDrawablePadding(8);
		tv.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.toast_frame));
		tv.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark_nodisable));
		Toast tst = new Toast(context);
		tst.setView(tv);
		tst.setDuration(duration);
		tst.show();
	}
	
	/**
	 * Resolves the string resource, then delegates to the String overload.
	 */
	public void showToast(int resourceId, int mesResourceId, int duration) {
		String message = context.getResources().getString(mesResourceId);
		
		showToast(resourceId, message, duration);
	}
}
