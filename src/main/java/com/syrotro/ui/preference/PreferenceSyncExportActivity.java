/*
 * Drives a preference screen for account, sync and sharing options. onCreate binds each preference
 * to this activity as a click or change listener, then enables dependent items from the stored
 * settings. Turning sync on asks for confirmation and gets an OAuth2 token, either through
 * AuthenticatorV5 on ICS and later or through OAuth2Activity started for a result. onGotToken then
 * shows a non-cancelable spinner, registers progressReceiver and starts the Synchronizer's init;
 * broadcasts update the spinner until a finish or error state closes it. Login cancellations from
 * the upload helpers come back through onOperationCanceled, which unchecks the matching
 * preference. The screen also shows and clears the size of a folder on external storage.
 */
package com.syrotro.ui.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.export.AuthenticatorBase;
import com.syrotro.common.export.AuthenticatorV5;
import com.syrotro.common.oauth2.OAuth2Activity;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.Log;
import com.syrotro.common.utils.UIUtils;
import com.syrotro.export.UploadCal;
import com.syrotro.export.UploadDocs;
import com.syrotro.export.UploadFusion;
import com.syrotro.export.UploadGoogleBase;
import com.syrotro.settings.Define;
import com.syrotro.sync.Synchronizer;

import java.io.File;

/**
 * Serves as the listener for its own preferences, for upload logins, for the status callback set
 * in onCreate and for token results, so every callback works on the same fields below.
 */
public class PreferenceSyncExportActivity extends DietPreferenceActivity implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
        UploadGoogleBase.LoginFinishListener, OnStatusChangeListener, AuthenticatorBase.GotTokenListener {

    private static final String TAG = PreferenceSyncExportActivity.class.getSimpleName();

    /**
     * Clicking it opens the account dialog; its summary mirrors the stored Google email and is
     * refreshed in onSharedPreferenceChanged.
     */
    private Preference googleEmailPref;
    private CheckBoxPreference useSync;
    private CheckBoxPreference sendGoogleDocsPref;
    private CheckBoxPreference sendGoogleCalPref;
    private EditTextPreference sendCommentPref;
    private CheckBoxPreference sendDurationPref;
    private CheckBoxPreference sendAddressPref;
    private CheckBoxPreference sendWeightPref;
    private CheckBoxPreference sendRallyPref;
    private CheckBoxPreference sendOtherApps;
    private CheckBoxPreference sendFacebook;
    private CheckBoxPreference sendMixiVoice;

    private CheckBoxPreference saveAccSdcardPref;
    private Preference clearSdcardPref;
    /**
     * Lets the anonymous dialog and listener classes reach the activity, where a plain this would
     * mean the inner object.
     */
    private final PreferenceSyncExportActivity self = this;

    // ICS以降のトークン取得用
    private AuthenticatorV5 mAuth;

    // 初回同期の進捗表示用
    private ProgressDialog mProgressInitConnect;
    /**
     * Built once in onCreate but registered only in onGotToken. mReceiverRegistered records that,
     * so unregisterProgressReceiver can be reached from a state broadcast, from the failure path
     * and from onDestroy without unregistering twice.
     */
    private SyncProgressReceiver progressReceiver;
    private boolean mReceiverRegistered;

    /* (非 Javadoc)
     * @see com.syrotro.ui.preference.DietPreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_sync_export_activity);

        // Each key looked up here must exist in the XML loaded above; a missing key yields null,
        // and the listener call on the next line would then throw.
        googleEmailPref = getPreferenceScreen().findPreference("google_docs_account");
        googleEmailPref.setOnPreferenceClickListener(this);
        // サマリーはemail
        googleEmailPref.setSummary(mSettings.getGoogleEmail());

        useSync = (CheckBoxPreference )getPreferenceScreen().findPreference(
                "pref_key_use_sync");
        useSync.setOnPreferenceClickListener(this);

        sendGoogleDocsPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_google_docs");
        sendGoogleDocsPref.setOnPreferenceChangeListener(this);

        sendGoogleCalPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "pref_key_save_as_calendar");
        sendGoogleCalPref.setOnPreferenceChangeListener(this);

        // Must run after useSync and both Google checkboxes are looked up, since it sets their
        // enabled state; an empty stored email disables all three.
        updateDependancyWithEmailAndSendToService(mSettings.getGoogleEmail());

        sendCommentPref = (EditTextPreference) getPreferenceScreen().findPreference(
                "send_comment");
        sendCommentPref.setOnPreferenceChangeListener(this);

        sendDurationPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_duration");
        sendDurationPref.setOnPreferenceChangeListener(this);

        sendAddressPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_address");
        sendAddressPref.setOnPreferenceChangeListener(this);

        sendWeightPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_weight");
        sendWeightPref.setOnPreferenceChangeListener(this);

        sendRallyPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_app_rally");
        sendRallyPref.setOnPreferenceChangeListener(this);

        sendOtherApps = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send");
        sendOtherApps.setOnPreferenceChangeListener(this);

        sendFacebook = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_facebook");
        sendFacebook.setOnPreferenceChangeListener(this);

        sendMixiVoice = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "send_mixi_voice");
        // The sendMixiVoice checkbox stays disabled below Froyo, though its change listener is
        // still set.
        sendMixiVoice.setEnabled(UIUtils.isFroyoOrLater());
        sendMixiVoice.setOnPreferenceChangeListener(this);

        // Seeds the enabled state of the five content preferences from the three stored share
        // flags; onPreferenceChange keeps it current afterwards.
        boolean doSendOtherApps = mSettings.getSend();
        boolean doSendFacebook = mSettings.getSendFacebook();
        boolean doSendMixiVoice = mSettings.getSendMixiVoice();
        updateDependancySend(doSendOtherApps, doSendFacebook, doSendMixiVoice);

        // SDカードに保存
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // onPreferenceClick builds the same path again for clearing, so the two strings must stay
        // identical for the summary and the deletion to refer to one folder.
        path += "/smarttraining/";
        saveAccSdcardPref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "pref_key_save_acc_sdcard");
        saveAccSdcardPref.setSummary(path);

        clearSdcardPref = getPreferenceScreen().findPreference(
                "pref_key_clear_sdcard");
        File dir = new File(path);
        clearSdcardPref.setSummary(getDirectorySize(dir));
        clearSdcardPref.setOnPreferenceClickListener(this);

        setOnStatusChangeListener(this);
        // Broadcasts are ignored until onGotToken has created the dialog. State 1 updates the
        // message, 2 reports completion and 3 reports an error; any other value, including the
        // default 0 when key_state is missing, changes nothing.
        progressReceiver = new SyncProgressReceiver(new SyncProgressReceiver.OnProgressListener() {
            public void onProgressReceived(Intent intent) {
                if (mProgressInitConnect != null) {
                    int state = intent.getIntExtra("key_state", 0);
                    String target = intent.getStringExtra("key_target_data");
                    int total = intent.getIntExtra("key_total", 0);
                    int progress = intent.getIntExtra("key_progress", 0);
                    if (state == 1) {
                        // For a target T with progress 3 and total 10, the format string receives
                        // T, "3" and "10" in that order, all as strings.
                        String message = String.format(getString(R.string.message_connect_init_progress),
                                target, String.valueOf(progress), String.valueOf(total));
                        mProgressInitConnect.setMessage(message);
                    }
                    else if (state == 2) {
                        // Unregistering first means no later broadcast reaches a dialog that is
                        // being dismissed.
                        unregisterProgressReceiver();
                        mProgressInitConnect.dismiss();
                        new MessageDialog(self, 2, 
                            1, R.string.message_connect_on_title,
                            R.string.message_connect_finish_description) {
                            @Override
                            public void onPositiveButton() {
                                // Confirming the finish dialog ends the whole process with exit
                                // status -1.
                                System.exit(-1);
                            }
                            @Override
                            public void onNegativeButton() {
                            }
                        };
                        // Tells the calling activity that settings changed, whether or not the
                        // user confirms the dialog.
                        setResult(Define.RESULT_UPDATE);
                    }
                    else if (state == 3) {
                        unregisterProgressReceiver();
                        mProgressInitConnect.dismiss();
                        new MessageDialog(self, 2,
                            0, R.string.message_connect_on_title,
                            R.string.message_connect_error_description) {
                            @Override
                            public void onPositiveButton() {
                            }
                            @Override
                            public void onNegativeButton() {
                            }
                        };
                        // After an error, only the checkbox is unchecked here; the stored flag is
                        // not touched on this path.
                        useSync.setChecked(false);
                        setResult(Define.RESULT_UPDATE);
                    }
                }
            }
        });
    }

    /* (非 Javadoc)
     * @see com.syrotro.ui.preference.OnStatusChangeListener#onStatusChanged(int)
     */
    @Override
    public void onStatusChanged(int status) {
        // Status 0 enables saving to the SD card, and any other status disables it.
        boolean enable = (status == 0) ? true : false;
        saveAccSdcardPref.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        // Runs before super so that a receiver left registered by an unfinished sync does not
        // outlive the activity.
        unregisterProgressReceiver();
        super.onDestroy();
    }

    private void unregisterProgressReceiver() {
        if (mReceiverRegistered) {
            unregisterReceiver(progressReceiver);
            mReceiverRegistered = false;
        }
    }

    /* (非 Javadoc)
     * @see com.syrotro.ui.preference.DietPreferenceActivity#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base class handles the change first; only the account key needs extra work here.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Email設定変更
        if (key.equals("google_docs_account")) {
            // サマリーはemail
            googleEmailPref.setSummary(mSettings.getGoogleEmail());
        }
    }

    /* (非 Javadoc)
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // These are separate ifs, not an else-if chain, but each compares against a different
        // preference, so one click triggers at most one action group. The two useSync tests split
        // on mSettings.getUseSync(): if it is true the user must confirm, and if it is false sync
        // is turned off.
        if (preference == googleEmailPref) {
            showEditEmailDialog();
        }

        // Connect
        if (preference == useSync && mSettings.getUseSync()) {
            boolean doUseConnect = mSettings.getUseSync();
            if (doUseConnect) {
                new MessageDialog(this, 1, 0,
                    R.string.message_connect_on_title, R.string.message_connect_on_description) {
                    @Override
                    public void onPositiveButton() {
                        // Confirming starts token retrieval; declining resets both the stored flag
                        // and the checkbox so they stay in step.
                        startOAuth2();
                    }
                    @Override
                    public void onNegativeButton() {
                        mSettings.setUseSync(false);
                        useSync.setChecked(false);
                    }
                };
            }
        }
        // Turning sync off needs no confirmation and only resets the flag and the box.
        if (preference == useSync && !mSettings.getUseSync()) {
            mSettings.setUseSync(false);
            useSync.setChecked(false);
        }

        // SDカードのクリア
        if (preference == clearSdcardPref) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += "/smarttraining/";
            File dir = new File(path);
            // Deletes the folder itself along with its contents, so the recomputed summary is
            // usually empty, because listFiles on a missing directory returns null.
            deleteFile(dir);
            Toast.makeText(this, getResources().getString(R.string.message_delete_file) 
                    + "[" + path + "]", Toast.LENGTH_LONG).show();
            clearSdcardPref.setSummary(getDirectorySize(dir));
        }
        // Returning false lets the default click handling go on, so the checkbox toggle still
        // takes effect.
        return false;
    }

    private void startOAuth2() {
        // From ICS on, the token comes from the device account through AuthenticatorV5 and is
        // reported through onGotToken. Earlier versions use a web flow whose result is handled in
        // onActivityResult.
        if (UIUtils.isIcsOrLater()) {
            String accountName = mSettings.getGoogleEmail();
            // FusionTables (Googleマップ互換）スコープ認証
            String authTokenType = "oauth2:https://www.googleapis.com/auth/fusiontables";
            mAuth = new AuthenticatorV5(self);
            mAuth.setOnGotTokenListener(this);
            // The callback registered on the line above receives the token; a cancelled request
            // arrives through onOperationCanceled instead.
            mAuth.getAuthToken(accountName, "", authTokenType);
        }
        else {
            // ICSより前はWeb画面でのOAuth2認証
            Intent i = new Intent(self, OAuth2Activity.class);
            i.putExtra("key_client_id", 
                "YOUR_CLIENT_ID");
            i.putExtra("key_client_secret", "YOUR_CLIENT_SECRET");
            i.putExtra("key_scope", "https://www.googleapis.com/auth/fusiontables");
            // Request code 10 must match the check in onActivityResult, or the token from the web
            // flow is never processed.
            self.startActivityForResult(i, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class call above.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // The refresh token is stored first, then onGotToken stores the access token and
                // starts the first sync.
                String token = data.getStringExtra("key_access_token");
                String refreshToken = data.getStringExtra("key_refresh_token");
                mSettings.setGoogleOAuth2RefreshToken(refreshToken);
                onGotToken(token);
            } else {
                // An empty service name matches neither export branch in onOperationCanceled, so
                // sync is switched off there.
                onOperationCanceled("");
            }
        }
    }

    /* (非 Javadoc)
     * @see com.syrotro.common.export.AuthenticatorBase.GotTokenListener#onGotToken(java.lang.String)
     */
    @Override
    public void onGotToken(String token) {
        // Stores the token, then shows progress and starts the synchronizer. The same path runs
        // for both token sources, so it must not assume which thread or flow produced the token.
        try {
            mSettings.setGoogleOAuth2AccessToken(token);

            // 初回同期に時間がかかるので、進捗の受信者を立てる．
            mProgressInitConnect = new ProgressDialog(self);
            mProgressInitConnect.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String message = String.format(self.getString(R.string.message_connect_init_progress), 
                    "?", "?", "?");
            mProgressInitConnect.setMessage(message);
            // With cancel disabled, only a state 2 or 3 broadcast or the failure path below can
            // close the dialog.
            mProgressInitConnect.setCancelable(false);
            mProgressInitConnect.show();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
            // Registered before init is called, so broadcasts sent as soon as sync starts are not
            // missed.
            registerReceiver(progressReceiver, filter);
            mReceiverRegistered = true;

            Synchronizer.IConnectSynchronizer sync = Synchronizer.getInstance(self);
            sync.init();
        }
        catch (NoAccountFoundException ex) {
            // A missing account is logged, the progress is closed and sync is switched off.
            Log.e("SmartTraining", "", ex);
            if (mProgressInitConnect != null) {
                mProgressInitConnect.dismiss();
            }
            unregisterProgressReceiver();
            mSettings.setUseSync(false);
            useSync.setChecked(false);
        }
    }


    /**
     * sendGoogleXXXPrefで共用する updateDependancy (google_docs_accountのemailから認証できているか)
     * @param email
     */
    private void updateDependancyWithEmailAndSendToService(String email) {
        // Any non-empty email enables the Google options. Below Eclair, sync stays disabled
        // whatever the email is.
        boolean enableEmail = (email.length() > 0) ? true : false;
        if (!UIUtils.isEclairOrLater()) {
            useSync.setEnabled(false);
        }
        else {
            useSync.setEnabled(enableEmail);
        }
        sendGoogleCalPref.setEnabled(enableEmail);
        sendGoogleDocsPref.setEnabled(enableEmail);
    }
    
    /**
     * その他共有プリファレンスupdate
     * @param doSendOtherApps
     * @param doSendFacebook
     * @param doSendMixiVoice
     */
    private void updateDependancySend(boolean doSendOtherApps, boolean doSendFacebook, boolean doSendMixiVoice) {
        // True if any of the three share targets is on. For example, (false, true, false) enables
        // all five content preferences, and (false, false, false) disables them all.
        boolean enable = (doSendOtherApps || doSendFacebook || doSendMixiVoice) ? true : false;
        
        sendCommentPref.setEnabled(enable);
        sendDurationPref.setEnabled(enable);
        sendAddressPref.setEnabled(enable);
        sendWeightPref.setEnabled(enable);
        sendRallyPref.setEnabled(enable);
    }

    /* (非 Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // When the listener returns false, the preference rejects the new value. Every preference
        // registered with this listener is matched below, so each change is accepted.
        boolean result = false;
        if (preference == sendGoogleDocsPref) {
            // Checking the box starts a login, and a cancelled login unchecks it again through
            // onOperationCanceled. Unchecking needs no login.
            if ((Boolean) newValue) {
                // チェックON/Docs
                UploadDocs uploadD = new UploadDocs(this);
                uploadD.setOnLoginFinishListener(self);
                uploadD.tryLogin();
            }
            result = true;
        }
        else if (preference == sendGoogleCalPref) {
            if ((Boolean) newValue) {
                // チェックON/Calender
                UploadCal uploadC = new UploadCal(this);
                uploadC.setOnLoginFinishListener(self);
                uploadC.tryLogin();
            }
            result = true;
        }
        else if (preference == sendOtherApps) {
            // The changed flag must come from newValue, because the stored setting still holds the
            // old value while this listener runs. The other two flags are read from storage.
            boolean doSendOtherApps = (Boolean) newValue;
            boolean doSendFacebook = mSettings.getSendFacebook();
            boolean doSendMixiVoice = mSettings.getSendMixiVoice();
            this.updateDependancySend(doSendOtherApps, doSendFacebook, doSendMixiVoice);
            result = true;
        }
        else if (preference == sendFacebook) {
            boolean doSendOtherApps = mSettings.getSend();
            boolean doSendFacebook = (Boolean) newValue;
            boolean doSendMixiVoice = mSettings.getSendMixiVoice();
            this.updateDependancySend(doSendOtherApps, doSendFacebook, doSendMixiVoice);
            result = true;
        }
        else if (preference == sendMixiVoice) {
            boolean doSendOtherApps = mSettings.getSend();
            boolean doSendFacebook = mSettings.getSendFacebook();
            boolean doSendMixiVoice = (Boolean) newValue;
            this.updateDependancySend(doSendOtherApps, doSendFacebook, doSendMixiVoice);
            result = true;
        }
        else {
            // 送信内容のサンプルを表示
            String strSendComment = mSettings.getSendComment(
                    getResources().getString(R.string.schedule_title));
            Boolean bSendDuration = mSettings.getIncludeDuration();
            Boolean bSendAddress = mSettings.getIncludeAddress();
            Boolean bSendRally = mSettings.getIncludeRally();
            Boolean bSendWeight = mSettings.getIncludeWeight();

            if (preference == sendCommentPref) {
                strSendComment = (String) newValue;
                showSendSampleToast(strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);
                result = true;
            }
            else if (preference == sendAddressPref) {
                bSendAddress = (Boolean) newValue;
                showSendSampleToast(strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);
                result = true;
            }
            else if (preference == sendWeightPref) {
                bSendWeight = (Boolean) newValue;
                showSendSampleToast(strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);
                result = true;
            }
            else if (preference == sendDurationPref) {
                bSendDuration = (Boolean) newValue;
                showSendSampleToast(strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);
                result = true;
            }
            else if (preference == sendRallyPref) {
                bSendRally = (Boolean) newValue;
                showSendSampleToast(strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);
                result = true;
            }
        }
        return result;
    }

    private void showEditEmailDialog() {
        // Captured before the dialog opens so that onDismiss can tell whether the account actually
        // changed.
        final String oldAccount = mSettings.getGoogleEmail();
        // android 2.0以上の場合はSystem参照によるEmailリスト選択
        if (UIUtils.isEclairOrLater()) {
            SelectAccountDialog sad = new SelectAccountDialog(this);
            sad.create();
            sad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After the dialog closes, each enabled Google export logs in again, so its
                    // session follows whatever account is now stored.
                    if (mSettings.getSendGoogleMaps()) { // FusionTable送信
                        UploadFusion uploadF = new UploadFusion(self);
                        uploadF.tryLogin();
                    }

                    if (mSettings.getSendGoogleCalendar()) { // カレンダー送信
                        UploadCal uploadC = new UploadCal(self);
                        uploadC.tryLogin();
                    }

                    if (mSettings.getSendGoogleDocs()) { // スプレッドシート送信
                        UploadDocs uploadD = new UploadDocs(self);
                        uploadD.tryLogin();
                    }

                    // Email変更 + COnnect表示(Alertにて)
                    if (mSettings.getUseSync()) {
                        final String newAccount = mSettings.getGoogleEmail();
                        // The comparison ignores case, so choosing the same address with different
                        // capitals does not ask to reconnect.
                        if ( !(newAccount.equalsIgnoreCase(oldAccount)) ) {
                            new MessageDialog(self, 1, 0,
                                R.string.message_connect_on_title, R.string.message_connect_on_description) {
                                @Override
                                public void onPositiveButton() {
                                    startOAuth2();
                                }
                                @Override
                                public void onNegativeButton() {
                                    mSettings.setUseSync(false);
                                    useSync.setChecked(false);
                                }
                            };
                        }
                    }
                    // Runs whether or not the account changed, since clearing or setting an email
                    // changes which options are usable.
                    updateDependancyWithEmailAndSendToService(mSettings.getGoogleEmail());
                }
            });
            sad.show();
        }
        else { // Emailを直接入力
            // Before Eclair, the address is typed in directly, and only the enabled states are
            // refreshed afterwards.
            EditGoogleEmailDialog eged = new EditGoogleEmailDialog(this);
            eged.create();
            eged.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateDependancyWithEmailAndSendToService(mSettings.getGoogleEmail());
                }
            });
            eged.show();
        }
    }

    /* (非 Javadoc)
     * @see com.syrotro.export.UploadGoogleBase.LoginFinishListener#onLogined(java.lang.String, java.lang.String)
     */
    @Override
    public void onLogined(String token, String service) {
    }

    /* (非 Javadoc)
     * @see com.syrotro.export.UploadGoogleBase.LoginFinishListener#onOperationCanceled(java.lang.String)
     */
    @Override
    public void onOperationCanceled(String service) {
        // Service names map to preferences here: "writely" to Docs and "cl" to Calendar. Any other
        // name is the sync token's request, and switches sync off.
        if (service.equalsIgnoreCase("writely")) {
            sendGoogleDocsPref.setChecked(false);
        }
        else if (service.equalsIgnoreCase("cl")) {
            sendGoogleCalPref.setChecked(false);
        }
        else {
            mSettings.setUseSync(false);
            useSync.setChecked(false);
        }
    }
    
    /**
     * Adds up only the regular files directly inside dir, not the contents of subfolders, and
     * truncates to whole KB: files of 1536 and 700 bytes give 2236 / 1024 = 2 KB. Returns "" when
     * dir is missing or cannot be listed. If an exception occurs, it returns whatever text was
     * built before the failure.
     */
    private String getDirectorySize(File dir) {
        long size = 0;
        String mes = "";
        try {
            File[] files = dir.listFiles();
            if (files == null) 
                return "";
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    size += files[i].length();
                }
            }
            mes += "size : " + (size / 1024) + " KB / ";
    
	        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
	        // Block size is cast to long before the multiply, so large volumes do not overflow int
	        // before the division to KB.
	        mes += "available : " + (((long) statFs.getBlockSize() * statFs.getAvailableBlocks()) / 1024) + "KB";
        }
        catch (Exception ex) {
            Log.e("SmartTraining", "", ex);
        }
        return mes;
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. Stops at the first failure and returns false, leaving any remaining
     * entries in place.
     */
    private static boolean deleteFile(File dirOrFile) {
        if (dirOrFile.isDirectory()) {
            String[] children = dirOrFile.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dirOrFile, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dirOrFile.delete();
    }

    /**
     * Builds a preview of a shared post. The comment comes first, then address, duration unit,
     * weight and rally in fixed order, then the hashtag. Duration always adds one of two sample
     * strings, minutes when true and hours when false. With comment "Run", address off, duration
     * on, weight on and rally off, the toast reads "Run", the minute sample, the weight sample and
     * then #SmartTraining.
     */
    private void showSendSampleToast(String strSendComment, Boolean bSendAddress,
        Boolean bSendDuration, Boolean bSendRally, Boolean bSendWeight) {
        StringBuilder sb = new StringBuilder();
        sb.append(strSendComment);
        if (bSendAddress) {
            sb.append(" " + getResources().getString(R.string.sample_address));
        }
        if (bSendDuration) {
            sb.append(" " + getResources().getString(R.string.sample_training_data_minute));
        }
        else {
            sb.append(" " + getResources().getString(R.string.sample_training_data_hour));
        }
        if (bSendWeight) {
            sb.append(" " + getResources().getString(R.string.sample_weight));
        }
        if (bSendRally) {
            sb.append(" " + getResources().getString(R.string.sample_rally_data));
        }
        sb.append(" #SmartTraining");
        Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
    }
}
