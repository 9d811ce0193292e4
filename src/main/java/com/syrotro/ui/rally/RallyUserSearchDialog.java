/*
 * Wraps an AlertDialog for choosing how to search rally users: a search type, a word type
 * (nickname, Twitter or Facebook) and a search word. Subclasses implement onSearch, which receives
 * the checked radio button ids and the trimmed word when the search button is pressed. Radio
 * changes show the at-mark prefix only for the Twitter word type. They disable the word controls
 * unless the word search type is checked.
 */
package com.syrotro.ui.rally;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.R;

public abstract class RallyUserSearchDialog implements RadioGroup.OnCheckedChangeListener {
	/** TAG */
	@SuppressWarnings("unused")
	private static final String TAG = RallyUserSearchDialog.class.getSimpleName();
	/** 自身. */
	private final RallyUserSearchDialog self = this;

	private RadioGroup rdgSearchType;
	private RadioGroup rdgWordType;
	private RadioButton rdbNickname;
	private RadioButton rdbTwitter;
	private RadioButton rdbFacebook;
	private TextView tvAtMark;
	private EditText edtWord;
	/**ダイアログ.*/
	private AlertDialog mDialog;
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public RallyUserSearchDialog(Context context, int searchType, int wordType, String word) {
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rally_user_search_dialog, null);
		rdgSearchType = (RadioGroup) v.findViewById(R.id.rally_user_search_rdg_search_type);
		rdgSearchType.setOnCheckedChangeListener(this);
		rdgWordType = (RadioGroup) v.findViewById(R.id.rally_user_search_rdg_word_type);
		rdgWordType.setOnCheckedChangeListener(this);
		rdbNickname = (RadioButton) v.findViewById(R.id.rally_user_search_rdb_nickname);
		rdbTwitter = (RadioButton) v.findViewById(R.id.rally_user_search_rdb_twitter);
		rdbFacebook = (RadioButton) v.findViewById(R.id.rally_user_search_rdb_facebook);
		
		tvAtMark = (TextView) v.findViewById(R.id.rally_user_search_tv_at_mark);
		edtWord = (EditText) v.findViewById(R.id.rally_user_search_edt_word);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.search));
		builder.setView(v);
		
		// Listeners are registered before these checks, so the preset ids run through
		// onCheckedChanged and set the prefix and enabled states just as a user tap would.
		rdgSearchType.check(searchType);
		rdgWordType.check(wordType);
		edtWord.setText(word);

		builder.setPositiveButton(context.getString(R.string.search), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ids, not indices, are passed on, so callers compare them with the layout's
				// button ids.
				int idSearchType = rdgSearchType.getCheckedRadioButtonId();
				int idWordType = rdgWordType.getCheckedRadioButtonId();
				// Surrounding whitespace is trimmed, and an empty word is still passed on.
				String word = edtWord.getEditableText().toString().trim();
				onSearch(idSearchType, idWordType, word);
			}
		});
		mDialog = builder.create();
	}
	
	public abstract void onSearch(int searchType, int wordType, String word);

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == rdgWordType) {
			if (checkedId == R.id.rally_user_search_rdb_twitter) {
				tvAtMark.setVisibility(View.VISIBLE);
			} else {
				tvAtMark.setVisibility(View.GONE);
			}
		} else if (group == rdgSearchType) {
			if (checkedId == R.id.rally_user_search_rdb_search_word) {
				tvAtMark.setEnabled(true);
				edtWord.setEnabled(true);
				// Both the group and each button are toggled, because disabling a RadioGroup does
				// not disable its children.
				rdgWordType.setEnabled(true);
				rdbNickname.setEnabled(true);
				rdbTwitter.setEnabled(true);
				rdbFacebook.setEnabled(true);
			} else {
				tvAtMark.setEnabled(false);
				edtWord.setEnabled(false);
				rdgWordType.setEnabled(false);
				rdbNickname.setEnabled(false);
				rdbTwitter.setEnabled(false);
				rdbFacebook.setEnabled(false);
			}
		}
	}

	/**
	 * ダイアログ表示.
	 */
	public void show() {
		mDialog.show();
	}
}
