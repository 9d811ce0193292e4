/*
 * Lets the user choose which Google account on the device the settings should use during setup.
 * Two parallel lists are built from the same account query: display entries with a "choose later"
 * label in front, and stored values with an empty string in that slot. The row matching the saved
 * email is checked, and a tap writes the value at the tapped position to the settings. Back pops
 * the fragment back stack, and Next adds the sync export fragment through the activity callback.
 */
package com.syrotro.ui.initialize;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.R;

import java.util.ArrayList;

/**
 * 初期設定で使用する Google アカウントを選択する画面のフラグメント。
 */
public class InitializeGoogleAccountFragment extends InitializeFragment
		implements View.OnClickListener {

	private static final String TAG = InitializeGoogleAccountFragment.class
			.getSimpleName();
	private ListView mLvAccount;
	@SuppressWarnings("unused")
	private final InitializeGoogleAccountFragment self = this;

	public static InitializeGoogleAccountFragment newInstance(Bundle b) {
		InitializeGoogleAccountFragment f = new InitializeGoogleAccountFragment();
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

	private View prepareViews(LayoutInflater inflater, ViewGroup container) {
		View root;

		root = inflater.inflate(R.layout.initialize_google_account_fragment,
				container, false);

		mTvTitle = (TextView) root.findViewById(R.id.title_text);
		mTvTitle.setText(R.string.title_google_account);
		mTvDescription = (TextView) root.findViewById(R.id.description_text);
		mTvDescription.setText(R.string.description_google_account);
		mLvAccount = (ListView) root.findViewById(R.id.list);
		mBtnNext = (Button) root.findViewById(R.id.next);
		mBtnNext.setOnClickListener(this);
		mBtnBack = (Button) root.findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);

		return root;
	}

	private void updateView() {
		// Both lists share indexes: with two accounts A and B, entries is [choose later, A, B] and
		// values is ["", A, B], so tapping row 2 stores B and tapping row 0 stores the empty
		// string.
		final ArrayList<String> entries = getAccountsEntries();
		final ArrayList<String> values = getAccountsValues();

		// アカウントの中に現在の設定のEmailがあるか確認し、その位置にあわせる
		int selectedIdx = 0;
		String email = mSettings.getGoogleEmail();
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).equals(email)) {
				selectedIdx = i;
				break;
			}
		}

		mLvAccount.setAdapter(new ArrayAdapter(mContext,
				android.R.layout.simple_list_item_single_choice, entries));
		mLvAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checking a row only marks it in the list; the settings change only when the user taps an
		// item.
		mLvAccount.setItemChecked(selectedIdx, true);
		mLvAccount
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mSettings.setGoogleEmail(values.get(position));
					}

				});
	}

	private ArrayList<String> getAccountsEntries() {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(mContext.getString(R.string.choose_later));

		// The account manager is queried once here and again in getAccountsValues, so both lists
		// assume the accounts do not change between the two calls.
		Account[] aArray = getAccountsFromOs();
		for (int i = 0; i < aArray.length; i++) {
			ret.add(aArray[i].name);
		}

		return ret;
	}

	private ArrayList<String> getAccountsValues() {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("");

		Account[] aArray = getAccountsFromOs();
		for (int i = 0; i < aArray.length; i++) {
			ret.add(aArray[i].name);
		}

		return ret;
	}

	private Account[] getAccountsFromOs() {
		AccountManager am = AccountManager.get(mContext);
		// Only accounts of type "com.google" are listed; with none on the device, both lists hold
		// just the "choose later" slot.
		Account[] aArray = am.getAccountsByType("com.google");

		return aArray;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			getSherlockActivity().getSupportFragmentManager()
					.popBackStack();
		}
		if (v == mBtnNext) {
			showSyncExportFragment();
		}
	}

	private void showSyncExportFragment() {
		InitializeSyncExportFragment syncExportFragment = InitializeSyncExportFragment
				.newInstance(new Bundle());
		// The next screen is added through the host activity's callback instead of this fragment's
		// own transaction, so the host decides how it is added.
		mActivityCallback.OnAddFragmentCallback(syncExportFragment, false, true);
	}
}
