/*
 * Obtains Google account tokens through the platform AccountManager, either asynchronously with
 * results routed through a callback to the inherited listener, or synchronously via
 * blockingGetAuthToken. Both paths first resolve the account name to a com.google Account, and
 * that lookup throws when no such account exists. refreshToken invalidates a cached token so that
 * the next request fetches a new one.
 */
package com.syrotro.common.export;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syrotro.common.utils.Log;

import java.io.IOException;

/**
 * AccountManager を利用して認証
 *
 */
public class AuthenticatorV5 extends AuthenticatorBase {

    private static final String TAG = AuthenticatorV5.class.getSimpleName();
	/**
	 * Google アカウント用
	 */
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    private final AuthenticatorV5 self = this;

	/**
	 * Getting the Account Manager
	 */
	private AccountManager mAm;

	/**
	 * Token type of the latest request
	 */
	private String mAuthTokenType;

	public AuthenticatorV5(Context context) {
		super(context);

		// One AccountManager per instance, bound to the context given at construction; every token
		// call below goes through it.
		mAm = AccountManager.get(context);
	}

	@Override
	public void getAuthToken(String accountName, String passwd, String authTokenType) {
		Account account = getAccount(accountName);
		// Stored so the callback can report which token type failed; a second request made before
		// the first callback arrives overwrites it.
		mAuthTokenType = authTokenType;

		// Activity から呼ばれた場合のみ Activity を渡して取得する
		boolean fromAnswerActivity = true;
		try {
			// The cast is only a probe: it succeeds when the context is an Activity and throws
			// ClassCastException for any other context, such as a Service.
			Activity activity = (Activity) context;
		} catch (ClassCastException e) {
			fromAnswerActivity = false;
			Log.w("DietCommon", "The Context is not Activity. Called from Service.");
		}

		if(fromAnswerActivity) {
			// The Activity variant lets AccountManager start any needed consent screen itself;
			// with a null handler the callback runs on the main thread.
			mAm.getAuthToken(account, authTokenType, null, (Activity)context, mAmCallback, null);
		} else {
			// Without an Activity, notifyAuthFailure true makes AccountManager post a notification
			// when the user must act, and the result bundle then holds no token.
			mAm.getAuthToken(account, authTokenType, true, mAmCallback, null);
		}

	}

	/**
	 * AccountManager からのコールバック
	 */
	AccountManagerCallback<Bundle> mAmCallback = new AccountManagerCallback<Bundle>() {
		// Runs with listener unchecked, so it must be set. Every failure reports the token
		// type of the latest request.
		@Override
		public void run(AccountManagerFuture<Bundle> arg) {
			try {
				Bundle bundle = arg.getResult();
				// Yields null when the bundle carries no KEY_AUTHTOKEN, and that null is still
				// passed on to onGotToken.
				String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				listener.onGotToken(token);
			} catch (OperationCanceledException e) {
				Log.e("DietCommon", "", e);
				listener.onOperationCanceled(mAuthTokenType);
			} catch (AuthenticatorException e) {
				Log.e("DietCommon", "", e);
				listener.onOperationCanceled(mAuthTokenType);
			} catch (IOException e) {
				Log.e("DietCommon", "", e);
				listener.onOperationCanceled(mAuthTokenType);
			}
		}
	};

	/**
	 * トークンを取得(ブロッキング)<br>
	 *
	 * @param accountName
	 * @param passwd (使用しない)
	 * @param authTokenType
	 * @return トークン
	 * @throws OperationCanceledException
	 * @throws AuthenticatorException
	 * @throws IOException
	 */
	public String blockingGetAuthToken(String accountName, String passwd, String authTokenType) throws OperationCanceledException, AuthenticatorException, IOException {
		Account account = getAccount(accountName);

		// Must not run on the main thread; it waits for AccountManager and throws the declared
		// exceptions on failure.
		String authToken = mAm.blockingGetAuthToken(account, authTokenType, true);

		// A null token becomes an AuthenticatorException whose message is the account name, so
		// callers never get null back.
		if(authToken == null) {
			throw new AuthenticatorException(accountName);
		}

		return authToken;
	}


	/**
	 * アカウント名を指定して、Accountオブジェクトを取得
	 *
	 * @param accountName
	 * @return Account
	 */
	private Account getAccount(String accountName) {
		Account[] accounts = mAm.getAccountsByType(ACCOUNT_TYPE_GOOGLE);

		// Exact, case-sensitive name match; the first matching account wins.
		for(Account account : accounts) {
			if(account.name.toString().equals(accountName)) {
				return account;
			}
		}

		// Reached when no Google account on the device has this name, including when there are no
		// Google accounts at all.
		throw new IllegalStateException("no account found");
	}

    /**
     * 古いトークンを無効にする。<br>
     *
     * @param token
     */
    public void refreshToken(String token) {
        // Removes the token from AccountManager's cache for the Google account type, so a later
        // getAuthToken or blockingGetAuthToken asks the authenticator for a new one.
        mAm.invalidateAuthToken(ACCOUNT_TYPE_GOOGLE, token);
    }
}
