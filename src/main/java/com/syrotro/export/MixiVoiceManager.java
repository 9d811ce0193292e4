/*
 * Wraps a mixi SDK container for posting a status to the voice endpoint. The constructor builds
 * the container and initialises it with the context. If the container is null or init fails, it
 * calls onFinishSend immediately; on init failure it also shows a toast and opens the mixi app's
 * store page. authorize, isAuthorized and authorizeCallback forward to the container. send posts
 * the status, and every outcome of the post ends in the abstract onFinishSend that subclasses
 * implement.
 */
package com.syrotro.export;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.syrotro.R;

import java.util.HashMap;
import java.util.Map;

import jp.mixi.android.sdk.CallbackListener;
import jp.mixi.android.sdk.Config;
import jp.mixi.android.sdk.ErrorInfo;
import jp.mixi.android.sdk.HttpMethod;
import jp.mixi.android.sdk.MixiContainer;
import jp.mixi.android.sdk.MixiContainerFactory;

public abstract class MixiVoiceManager {
	private static final String	TAG = MixiVoiceManager.class.getSimpleName();
	private final MixiVoiceManager self = this;

	/**
	 * Stays null when the factory returns none; only close checks for that.
	 */
	private MixiContainer mContainer;
	private Context context;

	public MixiVoiceManager(Context context) {
		this.context = context;

		Config config = new Config();
		config.clientId = "YOUR_MIXI_CLIENT_ID";
		config.selector = 2;
		mContainer = MixiContainerFactory.getContainer(config);
		if (mContainer == null) {
			// Runs the subclass's onFinishSend from inside this constructor, before the subclass's
			// own fields are initialised.
			self.onFinishSend();
			return;
		}

		// The context must be a ContextWrapper, otherwise this cast throws.
		if (!mContainer.init((ContextWrapper) context)) {
			Toast.makeText(context, R.string.message_need_mixi, Toast.LENGTH_LONG).show();
			Uri uri = Uri.parse("market://search?q=pname:jp.mixi");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The web store page is the fallback when no activity handles the market link; if
				// that also fails, the exception propagates.
				uri = Uri.parse("https://market.android.com/details?id=jp.mixi");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
			self.onFinishSend();
		}
	}

	public void authorize(Activity activity, String permission[], int requestCode, CallbackListener callback) {
		mContainer.authorize(activity, permission, requestCode, callback);
	}

	/**
	 * The status text goes in the "status" parameter; the result arrives through
	 * MixiVoiceStatusCallbackListener.
	 */
	public void send(String statuses) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", statuses);
		mContainer.send("/voice/statuses/update", HttpMethod.POST, params,
				new com.syrotro.export.MixiVoiceManager.MixiVoiceStatusCallbackListener());
	}

	/**
	 * @return true:ログイン済み, false:未ログイン
	 */
	public boolean isAuthorized() {
		return mContainer.isAuthorized();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		mContainer.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Uses the context passed in, not the one stored by the constructor.
	 */
	public void close(Context context){
		if (mContainer != null) {
			mContainer.close((ContextWrapper) context);
		}
	}

	/**
	 * Each of the four outcomes calls onFinishSend; success and the two error cases also show a
	 * toast, while cancel does not.
	 */
	class MixiVoiceStatusCallbackListener implements CallbackListener {
		@Override
		public void onComplete(Bundle values) {
			Toast.makeText(context, R.string.message_success_send_mixi_voice, Toast.LENGTH_LONG).show();
			self.onFinishSend();
		}

		@Override
		public void onCancel() {
			self.onFinishSend();
		}

		@Override
		public void onFatal(ErrorInfo e) {
			Toast.makeText(context, R.string.message_fail_send_mixi_voice, Toast.LENGTH_LONG).show();
			self.onFinishSend();
		}

		@Override
		public void onError(ErrorInfo e) {
			Toast.makeText(context, R.string.message_fail_send_mixi_voice, Toast.LENGTH_LONG).show();
			self.onFinishSend();
		}
	}

	/**
	 * Called when sending ends, or at once from the constructor when the container cannot be used.
	 */
	public abstract void onFinishSend();
}
