/*
 * Builds the top settings screen from an XML preference resource, binds each entry by key, and
 * sends taps to sub-screens, the store page, the translation screen, the privacy policy page or an
 * about dialog. onCreate loads the resource and looks up the entries, registering this activity as
 * click listener on all but the two list entries. onPreferenceClick compares the clicked object by
 * reference to choose the target. Theme and unit-system changes arrive through
 * onSharedPreferenceChanged, and onResume refreshes the theme summary; both read mSettings from
 * the superclass.
 */
package com.syrotro.ui.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.syrotro.R;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.Log;
import com.syrotro.utils.ComFunc;

import java.util.ArrayList;

import selrenor.libandrotranslation.TranslationListActivity;

/**
 * 環境設定(メイン)画面
 */
public class PreferenceTopActivity extends DietPreferenceActivity implements Preference.OnPreferenceClickListener {

	/** Intent extra value - mode measure */
	public static final String EXTRA_VALUE_MODE_MEASURE = "measure";
	/** Intent extra value - mode stop */
	public static final String EXTRA_VALUE_MODE_STOP = "stop";
	
	private final PreferenceTopActivity self = this; 
	
	/**
	 * These fields hold the objects found by key in onCreate, so onPreferenceClick can match a
	 * click by reference; the two ListPreference fields get no click listener because they open
	 * their own choice list.
	 */
	private Preference measurePref;			// 計測設定
	private ListPreference screenThemePref;	// 画面テーマ設定
	private Preference notifyPref;			// 通知設定
	private ListPreference unitSystemPref;	// 単位系設定
	private Preference rallyPref;			// ラリー設定
	private Preference syncExportPref;		// 同期/エクスポート設定
	private Preference backupRestorePref;	// バックアップ/リストア設定
	private Preference pebblePref;			// Pebble設定
	private Preference googlePlayPref;		// Google Play設定
	private Preference translatePref;		// 翻訳に参加設定
	private Preference privacyPolicyPref;	// プライバシーポリシー設定
	private Preference openSourcePref;		// オープンソースライセンス設定
	private Preference aboutPref;			// バージョン情報設定

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComFunc.startTracing(this);
        
        // The layout must contain a list view with the id android:id/list, which
        // PreferenceActivity fills with the entries loaded next.
        setContentView(R.layout.preference_top_activity);
        
        //
        // itemの設定
        //
        // XMLからのリソースの取り込み
        addPreferencesFromResource(R.xml.preference_top_activity); 
        
        // 計測設定
        measurePref = getPreferenceScreen().findPreference("pref_key_measure");
        // findPreference returns null when a key is missing from the XML, so every key used here
        // must match the resource or this call throws.
        measurePref.setOnPreferenceClickListener(this);
        // 画面テーマ設定
        screenThemePref = (ListPreference)getPreferenceScreen().findPreference("pref_key_screen_theme");
        // 単位系設定
        unitSystemPref = (ListPreference)getPreferenceScreen().findPreference("pref_key_unit_system");
        // Runs only after unitSystemPref is assigned, since it writes that entry's summary; the
        // theme summary is set in onResume instead.
        updateUnitSystemSummary();
        // 通知設定
        notifyPref = getPreferenceScreen().findPreference("pref_key_notify");
        notifyPref.setOnPreferenceClickListener(this);
        // ラリー設定
        rallyPref = getPreferenceScreen().findPreference("pref_key_rally");
        rallyPref.setOnPreferenceClickListener(this);
        // 同期/エクスポート設定
        syncExportPref = getPreferenceScreen().findPreference("pref_key_sync_export");
        syncExportPref.setOnPreferenceClickListener(this);
        // バックアップ/リストア設定
        backupRestorePref = getPreferenceScreen().findPreference("pref_key_backup_restore");
        backupRestorePref.setOnPreferenceClickListener(this);
        // Pebble設定
        pebblePref = getPreferenceScreen().findPreference("pref_key_pebble_top");
        pebblePref.setOnPreferenceClickListener(this);
        // Google Play設定
        googlePlayPref = getPreferenceScreen().findPreference("pref_key_google_play");
        googlePlayPref.setOnPreferenceClickListener(this);
        // 翻訳に参加設定
        translatePref = getPreferenceScreen().findPreference("pref_key_translate");
        translatePref.setOnPreferenceClickListener(this);
        // プライバシーポリシー設定
        privacyPolicyPref = getPreferenceScreen().findPreference("pref_key_privacy_policy");
        privacyPolicyPref.setOnPreferenceClickListener(this);
        // オープンソースライセンス設定
        openSourcePref = getPreferenceScreen().findPreference("pref_key_open_source_license");
        openSourcePref.setOnPreferenceClickListener(this);
        // バージョン情報設定
        aboutPref = getPreferenceScreen().findPreference("pref_key_about");
        aboutPref.setOnPreferenceClickListener(this);
	}
    
	private void updateUnitSystemSummary() {

		// A unit system of 0 selects the SI label; any other value selects the US label.
		if (mSettings.getUnitSystem() == 0) {
			unitSystemPref.setSummary(R.string.list_item_unit_system_si);
		} else {
			unitSystemPref.setSummary(R.string.list_item_unit_system_us);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The superclass handler runs first; only the theme and unit-system keys get extra
		// handling here, and other keys pass through unchanged.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (key.equals("pref_key_screen_theme")) {
			// Builds a confirmation dialog titled with the theme setting; its positive button ends
			// the process with System.exit and its negative button does nothing, so the stored
			// theme is kept either way.
			new MessageDialog(this,
					0,
					1,
					R.string.preference_title_screen_theme,
					R.string.message_confirm_restart) {

				@Override
				public void onPositiveButton() {
					// System.exit呼び出しでプロセスを強制終了させる
					System.exit(-1);
				}

				@Override
				public void onNegativeButton() {
					
				}
			};
		} else if (key.equals("pref_key_unit_system")) {
			// Refreshes the label right away through mSettings, so it tracks the new value while
			// this screen stays open.
			updateUnitSystemSummary();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference p) {

		// Each branch matches by reference against the fields set in onCreate; every path returns
		// false, so the click is never reported as consumed.
		if (p == measurePref) {
			Intent i = new Intent(this, PreferenceMeasureActivity.class);
			startActivity(i);
		} else if (p == notifyPref) {
			Intent i = new Intent(this, PreferenceNotifyActivity.class);
			startActivity(i);
		} else if (p == rallyPref) {
			Intent i = new Intent(this, PreferenceRallyActivity.class);
			startActivity(i);
		} else if (p == syncExportPref) {
			Intent i = new Intent(this, PreferenceSyncExportActivity.class);
			startActivity(i);
		} else if (p == backupRestorePref) {
			Intent i = new Intent(this, PreferenceBackupRestoreActivity.class);
			startActivity(i);
		} else if (p == pebblePref) {
			Intent i = new Intent(this, PreferencePebbleActivity.class);
			startActivity(i);
		} else if (p == googlePlayPref) {
			// If no app handles the market URI, startActivity throws and the exception is
			// swallowed, so the tap does nothing.
			try {
				// Google Play起動
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.syrotro"));
				startActivity(i);
				return false;
			} catch(Exception e) {
				/* nop */
			}
		} else if (p == translatePref) {
			Intent intent = new Intent(this, TranslationListActivity.class);
			intent.putExtra("INTENT_EXTRA_MAIL_TO", "developer@mail.example");
			intent.putExtra("INTENT_EXTRA_MAIL_APPNAME", getString(R.string.no_i18n_app_name));
			// The list holds name patterns such as no_i18n.+, which matches keys like
			// no_i18n_app_name; the whole list goes to the translation screen as a serializable
			// extra.
			ArrayList<String> ignores = new ArrayList<String>();
			ignores.add("no_i18n.+");
			ignores.add("abs_.+");
			ignores.add("app_name");
			intent.putExtra("INTENT_EXTRA_IGNORE_PATTERNS", ignores);
			startActivity(intent);
		} else if (p == privacyPolicyPref) {
			try {
				// プライバシーポリシーのブラウザ表示
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.no_i18n_privacy_policy_url)));
				startActivity(i); 
				return false;
			} catch(Exception e) {
				/* nop */
			}
		} else if (p == openSourcePref) {
			Intent i = new Intent(this, PreferenceLicenseActivity.class);
			startActivity(i);
		} else if (p == aboutPref) {
			showAbout();
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 画面表示再開のタイミングでサマリの値を更新
		screenThemePref.setSummary(mSettings.getScreenThemeName());
	}

	/**
	 * The package name is fixed as "com.syrotro". If getPackageInfo cannot find it, the error is
	 * logged and no dialog appears.
	 */
	private void showAbout() {
		try {
			String appName = getResources().getString(R.string.no_i18n_app_name);
			final View v;
			// The about layout is inflated without a parent and becomes the dialog body under the
			// title.
			v = LayoutInflater.from(this).inflate(R.layout.about, null);
			PackageInfo pi = getPackageManager().getPackageInfo("com.syrotro",
					PackageManager.GET_META_DATA);
			AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(
					this);
			// The OK listener is empty; pressing it only closes the dialog, which AlertDialog does
			// by default.
			messageDialogBuilder.setPositiveButton(getResources().getString(
					android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			messageDialogBuilder.setIcon(R.drawable.exit);
			// The title is the app name, a space, then versionName from the package info.
			messageDialogBuilder.setTitle(appName + " " + pi.versionName);
			messageDialogBuilder.setView(v);
			messageDialogBuilder.show();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SmartTraining", "", e);
		}
	}
}
