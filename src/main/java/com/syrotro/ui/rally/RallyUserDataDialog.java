/*
 * Builds a profile dialog for one rally participant with a favourite toggle and, when present,
 * tappable Twitter and Facebook account names. A tap on the star adds or removes the user id in
 * RallyFavoriteData and redraws the star. A tap on an account starts a view intent for that
 * account's page. The caller creates and shows the dialog from this builder.
 */
package com.syrotro.ui.rally;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.data.RallyUserData;

/**
 * RallyUserDataのプロフィールを表示するダイアログ.
 */
public class RallyUserDataDialog extends AlertDialog.Builder implements View.OnClickListener {
	/** class name. */
	@SuppressWarnings("unused")
	private static final String TAG = RallyUserDataDialog.class.getSimpleName();
	private final RallyUserDataDialog self = this;

	private ImageView favorite;
	private TextView twitter;
	private TextView facebook;
	private RallyUserData data;
	/** コンテキスト. */
	private Context context;
	/** お気に入りデータクラス. */
	private RallyFavoriteData rfd;
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param data 変更RallyUserData
	 */
	public RallyUserDataDialog(Context context, RallyUserData data) {
		super(context);
		this.context = context;
		this.data = data;
		rfd = new RallyFavoriteData(context);
		LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rally_user_data_dialog, null);
		// お気に入り画像
		favorite = (ImageView)v.findViewById(R.id.rally_user_data_dialog_favorite_image);
		favorite.setOnClickListener(this);
		// The star is set here so it already shows the stored favourite state when the dialog
		// opens.
		updateFavorite();
		// twitter
		String twitterAccount = data.getTwitter();
		// The account fields stay null when the name is empty, so onClick then never matches them.
		if (twitterAccount.length() > 0) {
			SpannableString spTwitter = new SpannableString(data.getTwitter());
			spTwitter.setSpan(new UnderlineSpan(), 0, spTwitter.length(), 0);
			twitter = (TextView)v.findViewById(R.id.rally_user_data_dialog_twitter);
			// The name is underlined to look like a link, and taps on it are handled by this
			// class's onClick.
			twitter.setAutoLinkMask(Linkify.ALL);
			twitter.setText(spTwitter);
			twitter.setOnClickListener(this);
		}
		// facebook
		String facebookAccount = data.getFacebook();
		if (facebookAccount.length() > 0) {
			SpannableString spFacebook = new SpannableString(data.getFacebook());
			spFacebook.setSpan(new UnderlineSpan(), 0, spFacebook.length(), 0);
			facebook = (TextView)v.findViewById(R.id.rally_user_data_dialog_facebook);
			facebook.setAutoLinkMask(Linkify.ALL);
			facebook.setText(spFacebook);
			facebook.setOnClickListener(this);
		}
		// ダイアログ
		setTitle(data.getuName());
		setView(v);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// お気に入り
		if (v == favorite) {
			// The stored list is checked on every tap, so repeated taps alternate between add and
			// remove.
			if (rfd.exist(data.getuId())) {
				// 登録済みなら削除
				rfd.remove(data.getuId());
			} else {
				rfd.add(data.getuId());
			}
			// 反映
			updateFavorite();
		}
		// twitter
		if (v == twitter) {
			// The page address is a fixed site prefix joined with the raw account name.
			Uri uri = Uri.parse("http://twitter.jp/"+data.getTwitter());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
		// facebook
		if (v == facebook) {
			Uri uri = Uri.parse("http://www.facebook.com/"+data.getFacebook());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * お気に入りマークを更新する.
	 */
	private void updateFavorite() {
		// The own profile hides the star but keeps its space, because INVISIBLE does not collapse
		// the layout.
		if (data.getMy()) {
			favorite.setVisibility(View.INVISIBLE);
		} else {
			favorite.setVisibility(View.VISIBLE);
			if (rfd.exist(data.getuId())) {
				favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_star_big_on));
			} else {
				favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_star_big_off));
			}
		}
	}
}
