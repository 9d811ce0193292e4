package com.syrotro.ui.initialize;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.export.AuthenticatorBase;
import com.syrotro.common.export.AuthenticatorV5;
import com.syrotro.common.export.FusionRemoteDaoBase;
import com.syrotro.common.ui.base.CommonDialogFragment;
import com.syrotro.common.ui.base.InitializeFragmentCallback;
import com.syrotro.common.ui.base.ProgressDialogFragment;
import com.syrotro.common.utils.Log;
import com.syrotro.sync.Synchronizer;

import java.util.ArrayList;

/**
 * 初期設定で同期とエクスポートを選ぶ画面のフラグメント。<br>
 * Next saves the choices. With sync chosen it gets the token and runs the first sync under a
 * progress dialog; then the nickname dialog follows, and closing it ends the setup.
 */
public class InitializeSyncExportFragment extends InitializeFragment
		implements View.OnClickListener, InitializeFragmentCallback,
		AuthenticatorBase.GotTokenListener {

	private static final String TAG = InitializeSyncExportFragment.class
			.getSimpleName();

	/**
	 * List positions of the choices.
	 */
	private static final int POSITION_USE_SYNC = 0;
	private static final int POSITION_SEND_GOOGLE_DOCS = 1;
	private static final int POSITION_SAVE_AS_CALENDAR = 2;

	private static final int REQ_CODE_PROGRESS = 0;

	private ListView mLvChoice;
	private AuthenticatorV5 mAuth;
	@SuppressWarnings("unused")
	private final InitializeSyncExportFragment self = this;

	public static InitializeSyncExportFragment newInstance(Bundle b) {
		InitializeSyncExportFragment f = new InitializeSyncExportFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = prepareViews(inflater, container);

		updateView();

		return root;
	}

	/**
	 * Same frame as the Google account step: title, description, the list of choices, Back and
	 * Next.
	 */
	private View prepareViews(LayoutInflater inflater, ViewGroup container) {
		View root;

		root = inflater.inflate(R.layout.initialize_google_account_fragment,
				container, false);

		mTvTitle = (TextView) root.findViewById(R.id.title_text);
		mTvTitle.setText(R.string.title_sync_export);
		mTvDescription = (TextView) root.findViewById(R.id.description_text);
		mTvDescription.setText(R.string.description_sync_export);
		mLvChoice = (ListView) root.findViewById(R.id.list);
		mBtnNext = (Button) root.findViewById(R.id.next);
		mBtnNext.setOnClickListener(this);
		mBtnBack = (Button) root.findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);

		return root;
	}

	/**
	 * Every choice needs the Google account, so without an email the list takes no taps.
	 */
	private void updateView() {
		ArrayList<String> entries = new ArrayList<String>();
		entries.add(mContext.getString(R.string.initialize_use_sync));
		entries.add(mContext.getString(R.string.initialize_send_google_docs));
		entries.add(mContext.getString(R.string.initialize_save_as_calendar));

		mLvChoice.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_multiple_choice, entries));
		mLvChoice.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mLvChoice.setItemChecked(POSITION_USE_SYNC, mSettings.getUseSync());
		mLvChoice.setItemChecked(POSITION_SEND_GOOGLE_DOCS, mSettings.getSendGoogleDocs());
		mLvChoice.setItemChecked(POSITION_SAVE_AS_CALENDAR, mSettings.getSendGoogleCalendar());
		mLvChoice.setEnabled(mSettings.getGoogleEmail().length() > 0);
	}

	@Override
	public void onClick(View v) {
		// Back returns to the previous setup screen on the back stack.
		if (v == mBtnBack) {
			getSherlockActivity().getSupportFragmentManager()
					.popBackStack();
		}
		if (v == mBtnNext) {
			saveChoices();
		}
	}

	private void saveChoices() {
		boolean enableEmail = mSettings.getGoogleEmail().length() > 0;
		boolean useSync = enableEmail && mLvChoice.isItemChecked(POSITION_USE_SYNC);

		mSettings.setSendGoogleDocs(enableEmail
				&& mLvChoice.isItemChecked(POSITION_SEND_GOOGLE_DOCS));
		mSettings.setSendGoogleCalendar(enableEmail
				&& mLvChoice.isItemChecked(POSITION_SAVE_AS_CALENDAR));
		mSettings.setUseSync(useSync);

		if (useSync) {
			startOAuth2();
		} else {
			showEditNicknameDialog();
		}
	}

	/**
	 * The Fusion Tables token comes from the account on the device, as in the sync settings.
	 */
	private void startOAuth2() {
		mAuth = new AuthenticatorV5(getSherlockActivity());
		mAuth.setOnGotTokenListener(this);
		mAuth.getAuthToken(mSettings.getGoogleEmail(), "", FusionRemoteDaoBase.AUTH_TOKEN_TYPE);
	}

	@Override
	public void onGotToken(String token) {
		mSettings.setGoogleOAuth2AccessToken(token);
		try {
			Synchronizer.IConnectSynchronizer sync = Synchronizer.getInstance(mContext);

			// The first sync takes a while; the dialog follows its progress broadcasts and calls
			// finishProgress at the end.
			Bundle args = new Bundle();
			args.putString(CommonDialogFragment.KEY_MESSAGE, String.format(
					mContext.getString(R.string.message_connect_init_progress), "?", "?", "?"));
			ProgressDialogFragment f = ProgressDialogFragment.newInstance(this,
					REQ_CODE_PROGRESS, args);
			f.setCancelable(false);
			f.show(getSherlockActivity().getSupportFragmentManager(), "progress");

			sync.init();
		} catch (NoAccountFoundException e) {
			Log.e("SmartTraining", "", e);
			finishProgress(false);
		}
	}

	/**
	 * Without a token sync stays off and the setup goes on.
	 */
	@Override
	public void onOperationCanceled(String authTokenType) {
		mSettings.setUseSync(false);
		showEditNicknameDialog();
	}

	/**
	 * A failed first sync leaves sync switched off.
	 */
	@Override
	public void finishProgress(boolean isSuccess) {
		if (!isSuccess) {
			mSettings.setUseSync(false);
		}
		showEditNicknameDialog();
	}

	/**
	 * The nickname is the last step. The dialog goes on the back stack, so its dismissal pops it;
	 * when the stack is back at its size before the dialog, the setup activity finishes.
	 */
	private void showEditNicknameDialog() {
		final FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
		final int count = fm.getBackStackEntryCount();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() <= count) {
					fm.removeOnBackStackChangedListener(this);
					getSherlockActivity().finish();
				}
			}
		});

		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);
		InitializeEditNicknameDialogFragment f = InitializeEditNicknameDialogFragment
				.newInstance(new Bundle());
		f.show(ft, "nickname");
	}
}
