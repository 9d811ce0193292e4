/*
 * Base for the upload exporters: it keeps the context, the account email read from preferences,
 * the notification manager and the current training. Login goes through one of two authenticators,
 * chosen by whether the platform is Eclair or later, either blocking or with a callback to
 * onGotToken. onGotToken forwards a non-empty token to the single registered LoginFinishListener.
 * Subclasses set service and UPLOAD_SERVICE, register a listener, and use the notification helpers
 * and refreshToken around their upload.
 */
package com.syrotro.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.exception.TokenCouldNotGetException;
import com.syrotro.common.export.AuthenticatorBase;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.UIUtils;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.history.HistoryActivity;

public class UploadGoogleBase implements AuthenticatorBase.GotTokenListener {
	/**
	 * Result codes passed from upload tasks to their result toasts.
	 */
	public static final int RES_SUCCESS = 0;
	public static final int RES_LOGIN_FAIL = 1;
	public static final int RES_UPLOAD_FAIL = 2;
	public static final int RES_UNABLE_UPLOAD = 3;
	public static final int RES_MOVED = 4;

	protected Context context;
	protected UnitConverter uc;
	protected String email = "";
	protected String passwd ="";
	protected String service = "";
	protected TrainingData trainingData;
	protected String UPLOAD_SERVICE;
	protected NotificationManager notify;
	private LoginFinishListener listener;

	public UploadGoogleBase(Context context){
		this.context = context;

		this.uc = new UnitConverter(this.context, GeneralSettings.getInstance(this.context).getUnitSystem());
		// The account comes from the shared preference google_docs_account, empty if unset, and
		// the password stays empty.
		this.email = PreferenceManager.getDefaultSharedPreferences(context).getString("google_docs_account", "");
		this.passwd = "";

		this.notify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posting again with the same id replaces the earlier notification. Tapping it opens the
	 * history screen.
	 */
	protected void setUploadNotify(int notifyId, String message) {
		Intent intent = new Intent(this.context, HistoryActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification n = new Notification.Builder(this.context).setSmallIcon(android.R.drawable.stat_sys_upload).setTicker(message).setWhen(System.currentTimeMillis())
				.setContentTitle(this.context.getString(R.string.no_i18n_app_name)).setContentText(message).setContentIntent(pIntent).build();
		this.notify.notify(notifyId, n);
	}

	protected void unSetUploadNotify(int notifyId) {
		this.notify.cancel(notifyId);
	}

	public String clientLoginBlocking(String email, String passwd, String service) throws Exception {
		String s;

		// An empty account throws TokenCouldNotGetException carrying that email instead of asking
		// for a token.
		if(email.length() == 0) {
			throw new TokenCouldNotGetException(email);
		}

		// From Eclair on, null is sent in place of the password.
		if(UIUtils.isEclairOrLater()){
			AuthenticatorForIsEclairOrLater aAuth = new AuthenticatorForIsEclairOrLater(this.context);
			s = aAuth.blockingGetAuthToken(email, null, service);
		}else{
			AuthenticatorBeforeEclair lAuth = new AuthenticatorBeforeEclair(this.context);
			s = lAuth.blockingGetAuthToken(email, passwd, service);
		}

		return s;
	}

	public void clientLoginNonBlocking(String email, String passwd, String service) {
		// With no account, only a toast asks for one, and no listener callback follows.
		if(email.length() == 0) {
			Toast.makeText(this.context, R.string.google_account_set_email, Toast.LENGTH_LONG).show();
		}else{
			if(UIUtils.isEclairOrLater()){
				AuthenticatorForIsEclairOrLater aAuth = new AuthenticatorForIsEclairOrLater(this.context);
				aAuth.setOnGotTokenListener(this);
				aAuth.getAuthToken(email, null, service);
			}else{
				AuthenticatorBeforeEclair lAuth = new AuthenticatorBeforeEclair(this.context);
				lAuth.setOnGotTokenListener(this);
				lAuth.getAuthToken(email, passwd, service);
			}
		}
	}

	public void onGotToken(String token) {
		// A null or empty token ends with a login-failure toast prefixed by UPLOAD_SERVICE and no
		// listener call.
		if(token == null || token.length() == 0){
			Toast.makeText(this.context, this.UPLOAD_SERVICE + this.context.getResources().getString(R.string.upload_result_login_fail), Toast.LENGTH_LONG).show();
			return;
		}else{
			if(listener != null) {
				listener.onLogined(token, this.service);
			}
		}
	}

	public void onOperationCanceled(String service) {
		if(listener != null) {
			listener.onOperationCanceled(service);
		}
	}

	/**
	 * Only one listener is kept, and a later call replaces it.
	 */
	public void setOnLoginFinishListener(LoginFinishListener listener) {
		this.listener = listener;
	}

	public interface LoginFinishListener {
		public void onLogined(String token, String service);
		public void onOperationCanceled(String service);
	}

	public void tryLogin(){
		// Does nothing before Eclair.
		if(UIUtils.isEclairOrLater()){
			this.clientLoginNonBlocking(this.email, this.passwd, this.service);
		}
	}

	protected void refreshToken(String token){
		// Before Eclair the token is left as it is.
		if(UIUtils.isEclairOrLater()){
			AuthenticatorForIsEclairOrLater aAuth = new AuthenticatorForIsEclairOrLater(this.context);
			aAuth.refreshToken(token);
		}
	}
}
