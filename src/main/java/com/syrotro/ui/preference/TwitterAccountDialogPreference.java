/*
 * Shows a dialog for entering the rally Twitter account name, filled in from GeneralSettings and
 * saved back only when the dialog closes with a positive result. A test button opens the account's
 * profile page, built from the current text, in a viewer app.
 */
package com.syrotro.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

/**
 * Twitterアカウント入力画面のDialogPreference
 */
public class TwitterAccountDialogPreference extends DialogPreference
	implements View.OnClickListener {

	private Context context;
	private GeneralSettings settings;
	private EditText edtTwitter;
	private Button btnTest;
	
	public TwitterAccountDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwitterAccountDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		settings = GeneralSettings.getInstance(context);
	}

	@Override
	protected View onCreateDialogView() {
		// A new view is inflated each time the dialog opens, and edtTwitter and btnTest are
		// reassigned to it, so onDialogClosed and onClick act on the current dialog.
		LinearLayout v = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.twitter_account_dialog, null);
		
		// Twitterアカウントの文字列の入力欄
		edtTwitter = (EditText)v.findViewById(R.id.twitter_account_dialog_twitter);
		edtTwitter.setText(settings.getRallyTwitter());
		// テストボタン
		btnTest = (Button)v.findViewById(R.id.twitter_account_dialog_test);
		btnTest.setOnClickListener(this);
		// 文字列長を50文字に制限する
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(50);
		// setFilters replaces any filters from the layout, leaving only the 50-character limit.
		edtTwitter.setFilters(filterArray);
		return v;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		if (positiveResult) {
			// A cancelled dialog leaves the stored account unchanged; the setting is written
			// before the superclass handles the close.
			settings.setRallyTwitter(edtTwitter.getEditableText().toString());
		}
		
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onClick(View v) {
		if (v == btnTest) {
			String val = edtTwitter.getEditableText().toString();
			// The text is appended to the profile base address as typed, so an empty field opens
			// the base page.
			Uri uri = Uri.parse("http://twitter.jp/" + val);
			Intent i = new Intent("android.intent.action.VIEW", uri);
			context.startActivity(i);
		}
	}

}
