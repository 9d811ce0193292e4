/*
 * Keeps the app's user settings in the default SharedPreferences store and exposes them through
 * one shared object with a typed getter and setter per key. Each setter commits immediately, so a
 * value is persisted before the call returns. getInstance must run before any instance method,
 * because it binds the static store and context, and it also makes sure a rally UUID exists.
 * Several values are stored as numeric strings and parsed on read: measure mode, unit system,
 * theme, distance-notify type and location service. While registered, the instance itself listens
 * for changes and forwards four rally profile keys to Synchronizer. Flags such as cadence or
 * footpod use are derived from the training type together with the measure mode.
 */
package com.syrotro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.chart.ChartDataSet;
import com.syrotro.common.utils.EnumUtils;
import com.syrotro.common.utils.Log;
import com.syrotro.data.TrainingType;
import com.syrotro.sync.Synchronizer;
import com.syrotro.utils.ComFunc;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

/**
 * Implements the preference change listener so that the single instance can register itself on its
 * own store and react to rally profile edits, wherever in the app those edits are made.
 */
public class GeneralSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Boolean flags that decide what is shared after a session. Each one is read by its own getter
	 * with its own default: most default to false, while getIncludeRally and getSendRally default
	 * to true.
	 */
	public static final String PREF_KEY_SEND = "send";
	public final static String PREF_KEY_SEND_ADDRESS = "send_address";
	public final static String PREF_KEY_SEND_DURATION = "send_duration";
	public final static String PREF_KEY_SEND_APP_RALLY = "send_app_rally";
	public final static String PREF_KEY_SEND_WEIGHT = "send_weight";
	public final static String PREF_KEY_SEND_GOOGLE_MAPS = "send_google_maps";
	public final static String PREF_KEY_SEND_GOOGLE_DOCS = "send_google_docs";
	/**
	 * Holds the account name stored by setGoogleEmail; getGoogleEmail returns an empty string
	 * while it is unset.
	 */
	public final static String PREF_KEY_GOOGLE_EMAIL = "google_docs_account";
	public final static String PREF_KEY_SEND_MIXI_VOICE = "send_mixi_voice";
	public final static String PREF_KEY_SEND_FACEBOOK = "send_facebook";
	public final static String PREF_KEY_SEND_RALLY = "send_rally";
	/**
	 * getInstance fills this key with a random UUID whenever it is found empty, so after the first
	 * successful call it normally holds a value.
	 */
	public final static String PREF_KEY_RALLY_UUID = "pref_key_rally_uuid";
	/**
	 * The user-name and twitter keys, together with the facebook user-name and favourite keys, are
	 * the only keys onSharedPreferenceChanged forwards to Synchronizer.
	 */
	public final static String PREF_KEY_RALLY_UNAME = "pref_key_rally_uname";
	public final static String PREF_KEY_RALLY_TWITTER = "pref_key_rally_twitter";
	
	
	/**
	 * Stores the theme as a decimal string; getScreenThemeRid and getScreenThemeName recognise "0"
	 * through "4".
	 */
	public final static String PREF_KEY_SCREEN_THEME = "pref_key_screen_theme";
	
	/**
	 * The private keys below can only be reached through this class's own accessors, or through
	 * the generic getString, getInt, setString, setInt and setFloat with the literal key.
	 */
	private final static String PREF_KEY_INITIALIZED = "pref_key_initialized";
	private final static String PREF_KEY_PREVENT_SLEEP = "pref_key_prevent_sleep";
	
	/**
	 * Five table-id strings, each defaulting to an empty string; clearFtTableIds blanks all of
	 * them at once.
	 */
	private final static String PREF_KEY_FT_TABLE_ID_T_TRAIN = "pref_key_ft_table_id_t_train";
	private final static String PREF_KEY_FT_TABLE_ID_T_WEIGHT = "pref_key_ft_table_id_t_weight";
	private final static String PREF_KEY_FT_TABLE_ID_T_RALLY = "pref_key_ft_table_id_t_rally";
	private final static String PREF_KEY_FT_TABLE_ID_T_PREFERENCE = "pref_key_ft_table_id_t_preference";
	private final static String PREF_KEY_FT_TABLE_ID_T_LOCATION = "pref_key_ft_table_id_t_location";
	
	
	/**
	 * Three timer values stored as longs that read back as 0 until they are first set.
	 */
	private final static String PREF_KEY_MEASURE_TIMER_STARTTIME = "pref_key_measure_timer_starttime";
	private final static String PREF_KEY_MEASURE_TIMER_SUSPENDTIME = "pref_key_measure_timer_suspendtime";
	private final static String PREF_KEY_MEASURE_TIMER_LOSSTIME = "pref_key_measure_timer_losstime";
	
	public final static String PREF_KEY_AUTOSTOP_WHEN_LOW_BATTERY = "pref_key_autostop_when_low_battery";
	/**
	 * Holds the ordinal of LocationServiceType written as a string, not as an int.
	 */
	public final static String PREF_KEY_LOCATION_SERVICE = "pref_key_location_service";
	
	public final static String PREF_KEY_RALLY_POSITION = "pref_key_rally_position";
	public final static String PREF_KEY_WHICH_RALLY_INDEX = "pref_key_which_rally_index";
	
	/**
	 * Prefix only; getKeyRallyClearedNum appends a rally id to it, which gives one counter key per
	 * rally.
	 */
	private final static String PREF_KEY_RALLY_CLEARED_NUM_BASE = "pref_key_rally_cleared_num_";
	
	/**
	 * Keys ending in _F are written with putFloat. Reading them with getInt or getString would
	 * make SharedPreferences throw ClassCastException.
	 */
	public final static String PREF_KEY_STEP_LENGTH_F = "pref_key_step_length_f";
	public final static String SHARED_PREFERENCE = "com.syrotro_preferences";
    public final static String PREF_KEY_GOOGLE_PLAY = "pref_key_google_play";
	public final static String PREF_KEY_TEST_AUTH = "test_auth";

	public final static String PREF_KEY_GOT_ACC_WHILE_SCREEN_OFF = "pref_key_got_acc_while_screen_off";
	public final static String PREF_KEY_APPWIDGET_VIEW_STATE = "pref_key_appwidget_view_state";
	
	public final static String PREF_KEY_SAVE_ACC_SDCARD = "pref_key_save_acc_sdcard";
	public final static String PREF_KEY_SYNC_EXPORT = "pref_key_sync_export";
	public final static String PREF_KEY_CLEAR_SDCARD = "pref_key_clear_sdcard";
	public final static String PREF_KEY_CALIBRATION_ACC = "pref_key_calibration_acc";
	public final static String PREF_KEY_ACC_SENSITIVITY = "key_acc_sensitivity2";
	/**
	 * Stored as a string code, with a default of "T1", and turned into an int by
	 * TrainingType.getTrainingType.
	 */
	public final static String PREF_KEY_TRAINING_TYPE = "training_type";
	public final static String PREF_KEY_WORD_TYPE = "pref_key_word_type";
	public final static String PREF_KEY_SEARCH_TYPE = "pref_key_search_type";
	public final static String PREF_KEY_SEARCH_WORD = "pref_key_search_word";
	/**
	 * Favourite rallies, saved as one string; this is one of the four keys that are synced on
	 * change.
	 */
	public final static String PREF_KEY_RALLY_FAV = "pref_key_rally_fav";
	public final static String PREF_KEY_RALLY_TRAIN_TYPE = "pref_key_rally_train_type";
	public final static String PREF_KEY_RALLY_UCOMMENT = "pref_key_rally_ucomment";
	public final static String PREF_KEY_FACEBOOK_USERNAME = "pref_key_facebook_username";
	/**
	 * Weight is kept as a formatted string rather than a float, so all reads go through
	 * UnitConverter.convertStringToFloat.
	 */
	public final static String PREF_KEY_WEIGHT = "weight";
	/**
	 * Read through ComFunc.getIntegerFromStringValue with the default "I30".
	 */
	public final static String PREF_KEY_INTERVAL = "key_interval";
	public final static String PREF_KEY_USE_ORIENTATION = "use_orientation";
	public final static String PREF_KEY_ABOUT = "pref_key_about";
	public final static String PREF_KEY_HIDE_ADS = "pref_key_hide_ads";
	public final static String PREF_KEY_REMOVE_AD = "pref_key_remove_ad";
	public final static String PREF_KEY_RESTORE = "pref_key_restore";
	public final static String PREF_KEY_DATE_OLD_FOR_DISTANCE = "pref_key_date_old_for_distance";
	public final static String PREF_KEY_NUM_NOTIFY_FOR_DISTANCE = "pref_key_num_notify_for_distance";
	public final static String PREF_KEY_OVER_TARGET_NOTIFIED = "pref_key_over_target_notified";
	public final static String PREF_KEY_TARGET_VALUE_DURATION = "pref_key_target_value_duration";
	public final static String PREF_KEY_TARGET_VALUE_DISTANCE = "pref_key_target_value_distance";
	public final static String PREF_KEY_TARGET_VALUE_STEPS = "pref_key_target_value_steps";
	public final static String PREF_KEY_TARGET_VALUE_CALORIES = "pref_key_target_value_calories";
	public final static String PREF_KEY_TARGET_TYPE = "pref_key_target_type";
	public final static String PREF_KEY_GET_RALLY = "get_rally";
	public final static String PREF_KEY_RESET_RALLY = "reset_rally";
	public final static String PREF_KEY_SELECT_RALLY = "select_rally";
	public final static String PREF_KEY_USE_SYNC = "pref_key_use_sync";
	public final static String PREF_KEY_LAST_TIMESTAMP_SHAKE = "pref_key_last_timestamp_shake";
	public final static String PREF_KEY_LAST_DISTANCE_SHAKE = "pref_key_last_distance_shake";
	public final static String PREF_KEY_PRIVACY_POLICY = "pref_key_privacy_policy";

	public final static String PREF_KEY_USE_HRM = "pref_key_use_hrm";
	public final static String PREF_KEY_RALLY = "pref_key_rally";
	public final static String PREF_KEY_MIXI_VOICE = "mixi_voice";
	public final static String PREF_KEY_FACEBOOK_NEWSFEED = "facebook_newsfeed";
	public final static String PREF_KEY_TRANSLATE = "pref_key_translate";
	public final static String PREF_KEY_PLACE_MASK = "place_mask";
	public final static String PREF_KEY_TRAIN_GRAPH_X_AXIS = "pref_key_train_graph_x_axis";
	public final static String PREF_KEY_WHEEL_CIRCUMFERENCE_F = "pref_key_wheel_circumference_f";
	/**
	 * Unit system and measure mode are stored as numeric strings and parsed with Integer.valueOf,
	 * so a non-numeric value throws NumberFormatException on read.
	 */
	public final static String PREF_KEY_UNIT_SYSTEM = "pref_key_unit_system";
	public final static String PREF_KEY_MEASURE = "pref_key_measure";
	public final static String PREF_KEY_MEASURE_MODE = "pref_key_measure_mode";
	public final static String PREF_KEY_SCREEN_DIM_LOCK = "pref_key_screen_dim_lock";
	public final static String PREF_KEY_GPS_ACCURACY_FILTER_M = "pref_key_gps_accuracy_filter_m";
	public final static String PREF_KEY_NOTIFY = "pref_key_notify";
	/**
	 * The notification getters use these same literal strings directly rather than the constants,
	 * so renaming a constant alone would leave those getters on the old key.
	 */
	public final static String PREF_KEY_NOTIF_LED = "notif_led";
	public final static String PREF_KEY_NOTIF_RINGTONE = "notif_ringtone";
	public final static String PREF_KEY_NOTIF_SOUND = "notif_sound";
	public final static String PREF_KEY_NOTIF_VIBRATE = "notif_vibrate";
	public final static String PREF_KEY_BACKUP = "pref_key_backup";
	public final static String PREF_KEY_BACKUP_RESTORE = "pref_key_backup_restore";
	public final static String PREF_KEY_NOTIFY_DISTANCE_USE = "pref_key_notify_distance_use";
	/**
	 * Distance-notify type and interval are set from ints but stored as strings.
	 */
	public final static String PREF_KEY_NOTIFY_DISTANCE_TYPE = "pref_key_notify_distance_type";
	public final static String PREF_KEY_NOTIFY_DISTANCE_INTERVAL = "pref_key_notify_distance_interval";
	public final static String PREF_KEY_NOTIFY_DISTANCE_VOICE = "pref_key_notify_distance_voice";
	public final static String PREF_KEY_NOTIFY_DISTANCE_VIBRATE = "pref_key_notify_distance_vibrate";
	public final static String PREF_KEY_OPEN_SOURCE_LICENSE = "pref_key_open_source_license";
	public final static String PREF_KEY_SAVE_AS_CALENDAR = "pref_key_save_as_calendar";
	private final static String PREF_KEY_TRAIN_ROUTE_MAP_TYPE = "pref_key_train_route_map_type";
	private final static String PREF_KEY_TRAIN_ROUTE_MAP_ROTATE = "pref_key_train_route_map_rotate";

	private final static String PREF_KEY_HISTORY_SUMMARY = "pref_key_history_summary";
	private final static String PREF_KEY_WEIGHT_SUMMARY = "pref_key_weight_summary";
	
	private final static String PREF_KEY_HAS_AUTO_STOPED = "pref_key_auto_stoped";

	private final static String PREF_KEY_MAP_DIREC_MODE = "pref_key_map_direc_mode";
	private final static String PREF_KEY_MAP_LAYER_MODE = "pref_key_map_layer_mode";
	
	private final static String PREF_KEY_LAST_CAMERA_LAT = "pref_key_last_camera_lat";
	private final static String PREF_KEY_LAST_CAMERA_LNG = "pref_key_last_camera_lng";
	private final static String PREF_KEY_LAST_CAMERA_ZOOM = "pref_key_last_camera_zoom";
	
	private final static String PREF_KEY_WATCH_APP_SERVICE_CMD = "pref_key_watch_app_service_cmd";
	
	public final static String PREF_KEY_SEND_COMMENT = "send_comment";
	
	/**
	 * Both tokens default to an empty string until a setter stores them.
	 */
	private final static String PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN = "pref_key_google_oauth2_access_token";
	private final static String PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN = "pref_key_google_oauth2_refresh_token";
	
	// 表示パネル種別
	public static final String PREF_KEY_DISP_TYPE_VIEW_PANEL_1 = "pref_key_disp_type_view_panel_1";
    public static final String PREF_KEY_SHOWING_DISPLAY_LIVEWARE = "pref_key_showing_display_liveware";   // 表示中のliveware拡張表示 
	
	private final static String PREF_KEY_SHOW_HISTORY_COUNTS = "pref_key_show_history_counts";
	private final static String PREF_KEY_SHOW_HISTORY_DISTANCE = "pref_key_show_history_distance";
	private final static String PREF_KEY_SHOW_HISTORY_DURATION = "pref_key_show_history_duration";
	public final static String PREF_KEY_SHOW_TRAIN_ALTITUDE = "pref_key_show_train_altitude";
	public final static String PREF_KEY_SHOW_TRAIN_SPEED = "pref_key_show_train_speed";
	public final static String PREF_KEY_SHOW_TRAIN_HEART_RATE = "pref_key_show_train_heart_rate";
	public final static String PREF_KEY_SHOW_TRAIN_CADENCE = "pref_key_show_train_cadence";
    /**
     * Each sensor-id key holds the decimal text of a Short; text that does not parse reads back as
     * null.
     */
    public final static String PREF_KEY_SENSOR_ID_SDM = "pref_key_sensor_id_sdm";
    public final static String PREF_KEY_SENSOR_ID_HRM = "pref_key_sensor_id_hrm";
    public final static String PREF_KEY_SENSOR_ID_CBSC = "pref_key_sensor_id_cbsc";
    public final static String PREF_KEY_CATEGORY_ANT = "pref_key_category_ant";
    
    public final static String PREF_KEY_PEBBLE_TOP = "pref_key_pebble_top";
    public final static String PREF_KEY_INSTALL_WATCHAPP = "pref_key_install_watchapp";
    public final static String PREF_KEY_INSTALL_PEBBLE = "pref_key_install_pebble";
    
	/**
	 * These are the values getMeasureMode parses out of the measure-mode string.
	 * getUseAccelermeter, getUseCadence, getUseFootpod and getUsePedometer compare against them.
	 */
	public final static int MEASURE_MODE_GPS_PEDO = 0;
	public final static int MEASURE_MODE_GPS_STEP = 1;
	public final static int MEASURE_MODE_LEN_PEDO = 2;
	public final static int MEASURE_MODE_ANT_SENSOR = 3;
	
	/**
	 * These strings are the values the theme mappers compare with. setScreenTheme writes
	 * Integer.toString(theme), so the int 2 is stored as "2" and reads back as the dark theme.
	 */
	public final static String SCREEN_THEME_LIGHT = "0";
	public final static String SCREEN_THEME_CHERRY = "1";
	public final static String SCREEN_THEME_DARK = "2";
	public final static String SCREEN_THEME_FRESH = "3";
	public final static String SCREEN_THEME_COTTON = "4";
	
	public static final int SUMMARY_DAY = 0;
	public static final int SUMMARY_MONTH = 1;
	public static final int SUMMARY_YEAR = 2;

	/**
	 * Search types produced by getSearchTypeFromRid from a radio-button view id.
	 */
	public static final int SEARCH_TYPE_WORD = 0;
	public static final int SEARCH_TYPE_FAVORITE = 1;
	public static final int SEARCH_TYPE_NEIGHBOR = 2;
	
	/**
	 * Word types produced by getWordTypeFromRid from a radio-button view id.
	 */
	public final static int WORD_TYPE_NICKNAME = 0;
	public final static int WORD_TYPE_TWITTER = 1;
	public final static int WORD_TYPE_FACEBOOK = 2;

    public final static int X_AXIS_TIME = 0;
    public final static int X_AXIS_DIST = 1;
	
	/**
	 * Defaults used by getRouteMapLayerMode and getRouteMapDirecMode when nothing has been stored.
	 */
	public final static int MAP_LAYER_MODE_MAP = 0;
	public final static int MAP_LAYER_MODE_PIC = 1;
	public final static int MAP_DIREC_MODE_NORTH_UP = 0;
	public final static int MAP_DIREC_MODE_HEAD_UP = 1;

	private final GeneralSettings self = this;
	/**
	 * Replaced on every getInstance call. onSharedPreferenceChanged uses it to reach Synchronizer,
	 * and getLocationServiceString uses it to load string arrays.
	 */
	private static Context context;
	/**
	 * Every instance method reads and writes through this static field, so until getInstance has
	 * run once it is null, and any accessor throws NullPointerException.
	 */
	private static SharedPreferences settings;

	private final static String TAG = GeneralSettings.class.getSimpleName();

	public enum TimeSummary {
		NONE_TIME,
		NONE_DIST,
		DAY,
		MONTH,
		YEAR;
	};

	public enum XAxis {
		TIME,
		DIST;
	};

	private GeneralSettings() {
		// インスタンス化ができないようにする
	}

	/**
	 * Created eagerly when the class loads, with an empty constructor. All callers share this one
	 * object whatever context they pass in.
	 */
	private static GeneralSettings instance = new GeneralSettings();
	
	/**
	 * Rebinds the static store and context to the given context on every call, then ensures a
	 * rally UUID is present before handing out the shared instance.
	 */
	public static GeneralSettings getInstance(Context _context) {
		settings = PreferenceManager.getDefaultSharedPreferences(_context);
		context = _context;

		// RallyUuid が未設定なら UUID を生成して保存する。
		// 例外が発生した場合は警告ログを出して続行する。
		try {
			// The check runs on every call but only writes when the stored UUID is empty or
			// missing. Once a UUID is written it is kept across later calls and restarts.
			if (instance.getRallyUuid().equals("")) {
				String uuid = UUID.randomUUID().toString();
				instance.setRallyUuid(uuid);
			}
		} catch (Exception e) {
			Log.w("SmartTraining", "fail to generate RallyUuid");
		}
		
		return instance;
	}
	
	// 渡されたリスナに加え、ラリー関連の設定を同期するため本クラス自身も登録する
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		settings.registerOnSharedPreferenceChangeListener(listener);
		// Registering this instance again on each call lets the rally keys reach Synchronizer
		// while any caller's listener is attached.
		settings.registerOnSharedPreferenceChangeListener(this);	// 本クラスのリスナを登録しておく
	}
	/**
	 * Removes only the listener that was passed in; this instance's own registration stays in
	 * place, so rally keys keep syncing afterwards.
	 */
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		settings.unregisterOnSharedPreferenceChangeListener(listener);	// 登録解除
	}
	
	/**
	 * The default "0" is MEASURE_MODE_GPS_PEDO. The value is parsed from a string, so a stored
	 * non-numeric string throws NumberFormatException here and in every method that calls this
	 * one.
	 */
	public int getMeasureMode() {
		return Integer.valueOf(settings.getString(PREF_KEY_MEASURE_MODE, "0"));
	}

	/**
	 * トレーニングタイプを取得する
	 * @return
	 */
	public int getTrainingType() {
		// The int that comes back is what getUseCadence and getUseFootpod compare with 0, 1, 3, 4
		// and 5.
		String strTrainingType = settings.getString(PREF_KEY_TRAINING_TYPE, "T1");
		return TrainingType.getTrainingType(strTrainingType);
	}

	public void setTrainingType(String type) {
		settings.edit().putString(PREF_KEY_TRAINING_TYPE, type).commit();
	}

	/**
	 * Maps the favourite and neighbour radio-button ids to their search types; any other id,
	 * including the word-search button, falls through to SEARCH_TYPE_WORD.
	 */
	public static int getSearchTypeFromRid(int rid) {
		int searchType = SEARCH_TYPE_WORD;
		switch (rid) {
		case R.id.rally_user_search_rdb_search_favorite:
			searchType = SEARCH_TYPE_FAVORITE;
			break;
		case R.id.rally_user_search_rdb_search_neighbor:
			searchType = SEARCH_TYPE_NEIGHBOR;
			break;
		}

		return searchType;
	}
	
	/**
	 * Maps the twitter and facebook radio-button ids to their word types; any other id gives
	 * WORD_TYPE_NICKNAME.
	 */
	public static int getWordTypeFromRid(int rid) {
		int wordType = WORD_TYPE_NICKNAME;
		switch (rid) {
		case R.id.rally_user_search_rdb_twitter:
			wordType = WORD_TYPE_TWITTER;
			break;
		case R.id.rally_user_search_rdb_facebook:
			wordType = WORD_TYPE_FACEBOOK;
			break;
		}

		return wordType;
	}
	
	public void setPreventSleep(boolean preventSleep) {
		settings.edit().putBoolean(PREF_KEY_PREVENT_SLEEP, preventSleep).commit();
	}
	public boolean getPrefentSleep() {
		return settings.getBoolean(PREF_KEY_PREVENT_SLEEP, false);
	}

	/**
	 * String.valueOf on a null Short stores the text "null". The getter then fails to parse it and
	 * returns null, so clearing the id with null round-trips as null.
	 */
	public void setSensorIdSdm(Short sensorId) {
		settings.edit().putString(PREF_KEY_SENSOR_ID_SDM, String.valueOf(sensorId)).commit();
	}
		
	public Short getSensorIdSdm() {
		Short ret = null;
		
		try {
			// An empty default, "null", or a number outside the short range such as "40000" all
			// throw NumberFormatException, which leaves ret as null.
			ret = Short.parseShort(settings.getString(PREF_KEY_SENSOR_ID_SDM, ""));
		} catch (NumberFormatException e) {
			// 未設定
		}
		
		return ret;
	}
	

	/**
	 * Same string round-trip as the SDM sensor id: a null or unparseable stored value reads back
	 * as null.
	 */
	public void setSensorIdHrm(Short sensorId) {
		settings.edit().putString(PREF_KEY_SENSOR_ID_HRM, String.valueOf(sensorId)).commit();
	}
		
	public Short getSensorIdHrm() {
		Short ret = null;
		
		try {
			ret = Short.parseShort(settings.getString(PREF_KEY_SENSOR_ID_HRM, ""));
		} catch (NumberFormatException e) {
			// 未設定
		}
		
		return ret;
	}	
	

	/**
	 * Same string round-trip as the other sensor ids, under its own key.
	 */
	public void setSensorIdCbsc(Short sensorId) {
		settings.edit().putString(PREF_KEY_SENSOR_ID_CBSC, String.valueOf(sensorId)).commit();
	}		
		
	public Short getSensorIdCbsc() {
		Short ret = null;
		
		try {
			ret = Short.parseShort(settings.getString(PREF_KEY_SENSOR_ID_CBSC, ""));
		} catch (NumberFormatException e) {
			// 未設定
		}
		
		return ret;
	}

	public boolean getUseOrientation() {
		return settings.getBoolean(PREF_KEY_USE_ORIENTATION, true);
	}

	/**
	 * 加速度センサーを利用するか<br>
	 * GPS＋歩数計、またはANTセンサーの場合は利用しない
	 * @return
	 */
	public boolean getUseAccelermeter() {
		// Returns false only for modes 1 (GPS with step sensor) and 3 (ANT). Modes 0 and 2, or any
		// other parsed number, give true; for example mode 2 returns true.
		int mode = getMeasureMode();
		return ((mode == MEASURE_MODE_GPS_STEP) || (mode == MEASURE_MODE_ANT_SENSOR) ? false : true);
	}

	public float getStepLength() {
		// Read and written as a float with a default of 70; setStepLength replaces it unchecked.
		return settings.getFloat(PREF_KEY_STEP_LENGTH_F, 70);
	}
	public void setStepLength(float value) {
		settings.edit().putFloat(PREF_KEY_STEP_LENGTH_F, value).commit();
	}

	/**
	 * Returns 0 instead of throwing when the stored string cannot be converted. A bad value
	 * therefore shows up as a weight of 0, while an unset key gives 70.
	 */
	public float getWeight() {
		float ret = 0;

		String strWeight = settings.getString(PREF_KEY_WEIGHT, "70");
		try {
			ret = UnitConverter.convertStringToFloat(strWeight);
		} catch (Exception e) {
			// 何もしない
		}

		return ret;
	}
	
	public void setWeight(float weight) {
		// Formats the float with the pattern "0.0" before storing it, which keeps the string form
		// that getWeight expects.
		String val = UnitConverter.convertFloatToString("0.0", weight);
		settings.edit().putString(PREF_KEY_WEIGHT, val).commit();
	}

	public boolean getSendFacebook() {
		return settings.getBoolean(PREF_KEY_SEND_FACEBOOK, false);
	}
	
	public void setSendFacebook(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SEND_FACEBOOK, value).commit();
	}

	public boolean getSendMixiVoice() {
		return settings.getBoolean(PREF_KEY_SEND_MIXI_VOICE, false);
	}
	
	public void setSendMixiVoice(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SEND_MIXI_VOICE, value).commit();
	}
	
	/**
	 * The caller supplies the fallback, so an unset comment comes back as whatever text the caller
	 * passes in.
	 */
	public String getSendComment(String defaultValue) {
		return settings.getString(PREF_KEY_SEND_COMMENT, defaultValue);
	}

	public boolean getIncludeAddress() {
		return settings.getBoolean(PREF_KEY_SEND_ADDRESS, false);
	}
	
	public boolean getIncludeDuration() {
		return settings.getBoolean(PREF_KEY_SEND_DURATION, false);
	}

	public boolean getIncludeRally() {
		// Unlike the other include flags, this one defaults to true.
		return settings.getBoolean(PREF_KEY_SEND_APP_RALLY, true);
	}

	public boolean getIncludeWeight() {
		return settings.getBoolean(PREF_KEY_SEND_WEIGHT, false);
	}

	public boolean getSend() {
		return settings.getBoolean(PREF_KEY_SEND, false);
	}
	
	public void setSend(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SEND, value).commit();
	}
	
	public int getGpsInterval() {
		// The same helper that getRallyId uses turns the prefixed string into an int.
		String strInterval = settings.getString(PREF_KEY_INTERVAL, "I30"); // 値は先頭に"I"が付いた形式
		return ComFunc.getIntegerFromStringValue(strInterval);
	}

	public int getGpsAccuracyFilterM() {
		return settings.getInt(PREF_KEY_GPS_ACCURACY_FILTER_M, 50000000);
	}

	/**
	 * Defaults to true, so auto-stop on low battery is on until the user turns it off.
	 */
	public boolean getAutoStop() {
		return settings.getBoolean(PREF_KEY_AUTOSTOP_WHEN_LOW_BATTERY, true);
	}

	public boolean getNotifyVibrate() {
		return settings.getBoolean("notif_vibrate", true);
	}
	
	public boolean getNotifyLed() {
		return settings.getBoolean("notif_led", false);
	}
	
	public boolean getNotifySound() {
		return settings.getBoolean("notif_sound", false);
	}
	
	public String getNotifyRingtone() {
		return settings.getString("notif_ringtone", "content://settings/system/notification_sound"); // system notification sound
	}

	public boolean getSendGoogleMaps() {
		return settings.getBoolean(PREF_KEY_SEND_GOOGLE_MAPS, false);
	}

	public boolean getSendGoogleDocs() {
		return settings.getBoolean(PREF_KEY_SEND_GOOGLE_DOCS, false);
	}
	
	public void setSendGoogleDocs(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SEND_GOOGLE_DOCS, value).commit();
	}
	
	/**
	 * The calendar flag lives under PREF_KEY_SAVE_AS_CALENDAR rather than under a send_ key.
	 */
	public boolean getSendGoogleCalendar() {
		return settings.getBoolean(PREF_KEY_SAVE_AS_CALENDAR, false);
	}
	
	public void setSendGoogleCalendar(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SAVE_AS_CALENDAR, value).commit();
	}

	public boolean getSendRally() {
		return settings.getBoolean(PREF_KEY_SEND_RALLY, true);
	}
	
	public void setSendRally(boolean value) {
		settings.edit().putBoolean(PREF_KEY_SEND_RALLY, value).commit();
	}
	
	/**
	 * The caller's default string goes through the same conversion as a stored value, so it must
	 * use the same string format.
	 */
	public int getRallyId(String defaultValue) {
		String rallyId = settings.getString(PREF_KEY_SELECT_RALLY, defaultValue);
		return ComFunc.getIntegerFromStringValue(rallyId);
	}
	
	public void setRallyId(String value) {
		settings.edit().putString(PREF_KEY_SELECT_RALLY, value).commit();
	}
	
	public int getWhichRallyIndex() {
		return settings.getInt(PREF_KEY_WHICH_RALLY_INDEX, 0);
	}
	
	public void setWhichRallyIndex(int whichRally) {
		settings.edit().putInt(PREF_KEY_WHICH_RALLY_INDEX, whichRally).commit();
	}
	
	public int getRallyPosition() {
		return settings.getInt(PREF_KEY_RALLY_POSITION, 0);
	}
	
	public void setRallyPosition(int position) {
		settings.edit().putInt(PREF_KEY_RALLY_POSITION, position).commit();
	}
	
	/**
	 * Parses the stored string. setNotifyDistanceType writes String.valueOf, so storing 2 gives
	 * "2", which reads back as 2.
	 */
	public int getNotifyDistanceType() {
		String strType = settings.getString(PREF_KEY_NOTIFY_DISTANCE_TYPE, "0");
		return Integer.parseInt(strType);
	}
	
	public void setNotifyDistanceType(int value) {
		settings.edit().putString(PREF_KEY_NOTIFY_DISTANCE_TYPE, String.valueOf(value)).commit();
	}
	
	public boolean getNotifyDistanceUse() {
		return settings.getBoolean(PREF_KEY_NOTIFY_DISTANCE_USE, true);
	}
	
	public boolean getNotifyDistanceVibrate() {
		return settings.getBoolean(PREF_KEY_NOTIFY_DISTANCE_VIBRATE, true);
	}
	
	public boolean getNotifyDistanceVoice() {
		return settings.getBoolean(PREF_KEY_NOTIFY_DISTANCE_VOICE, true);
	}
	
	/**
	 * Returns the raw string even though the setter takes an int; callers parse it themselves.
	 */
	public String getNotifyDistanceInterval() {
		return settings.getString(PREF_KEY_NOTIFY_DISTANCE_INTERVAL, "1");
	}

	public void setNotifyDistanceInterval(int value) {
		settings.edit().putString(PREF_KEY_NOTIFY_DISTANCE_INTERVAL, String.valueOf(value)).commit();
	}
	
	public float getCalibrationAcc() {
		// The default calibration value is 10.5 until setCalibrationAcc stores another one.
		return settings.getFloat(PREF_KEY_CALIBRATION_ACC, (float) 10.5);
	}
	
	public void setCalibrationAcc(float acc) {
		settings.edit().putFloat(PREF_KEY_CALIBRATION_ACC, acc).commit();
	}
	
	public void setAppWidgetViewState(int viewState) {
		settings.edit().putInt(PREF_KEY_APPWIDGET_VIEW_STATE, viewState).commit();
	}
	public int getAppWidgetViewState() {
		return settings.getInt(PREF_KEY_APPWIDGET_VIEW_STATE, 0);
	}
	
	public String getRallyUserName() {
		return settings.getString(PREF_KEY_RALLY_UNAME, "");
	}

	public String getRallyUuid() {
		// Returns an empty string only until getInstance has stored a UUID.
		return settings.getString(PREF_KEY_RALLY_UUID, "");
	}
	
	public String getRallyUserComment() {
		return settings.getString(PREF_KEY_RALLY_UCOMMENT, "");
	}
	
	public String getRallyTwitter() {
		return settings.getString(PREF_KEY_RALLY_TWITTER, "");
	}
	
	public String getRallyFacebookUserName() {
		return settings.getString(PREF_KEY_FACEBOOK_USERNAME, "");
	}

	public void setRallyUuid(String uId) {
		settings.edit().putString(PREF_KEY_RALLY_UUID, uId).commit();
	}
	
	public void setRallyUserName(String uName) {
		settings.edit().putString(PREF_KEY_RALLY_UNAME, uName).commit();
	}
	
	public void setRallyUserComment(String uComment) {
		settings.edit().putString(PREF_KEY_RALLY_UCOMMENT, uComment).commit();
	}

	public void setRallyTwitter(String twitter) {
		// trim() is called on the argument, so passing null throws NullPointerException before
		// anything is written.
		settings.edit().putString(PREF_KEY_RALLY_TWITTER, twitter.trim()).commit(); // twitterの不要な空白除去
	}
	
	public void setRallyFacebookUserName(String facebook) {
		settings.edit().putString(PREF_KEY_FACEBOOK_USERNAME, facebook.trim()).commit(); // 不要な空白除去
	}
	
	public String getRallyFavorite() {
		return settings.getString(PREF_KEY_RALLY_FAV, "");
	}
	
	public void setRallyFavorite(String fav) {
		settings.edit().putString(PREF_KEY_RALLY_FAV, fav).commit();
	}

	/**
	 * 単位系を取得する
	 * @return
	 */
	public int getUnitSystem() {
		return Integer.valueOf(settings.getString(PREF_KEY_UNIT_SYSTEM, "0"));
	}
	
	public int getRallyTrainType() {
		// Returns -1 when the value has never been set.
		return settings.getInt(PREF_KEY_RALLY_TRAIN_TYPE, -1);
	}
	
	public void setRallyTrainType(int trainType) {
		settings.edit().putInt(PREF_KEY_RALLY_TRAIN_TYPE, trainType).commit();
	}
	
	public int getSearchType() {
		// The default is a radio-button view id rather than a SEARCH_TYPE constant. setSearchType
		// stores whatever int it is given, so getSearchTypeFromRid can turn the stored value into
		// a search type.
		return settings.getInt(PREF_KEY_SEARCH_TYPE, R.id.rally_user_search_rdb_search_neighbor);
	}
	
	public void setSearchType(int searchType) {
		settings.edit().putInt(PREF_KEY_SEARCH_TYPE, searchType).commit();
	}
	
	public int getWordType() {
		// Like the search type, the default is a view id: the search dialog checks it and
		// RallySimpleDB.getItems switches on it.
		return settings.getInt(PREF_KEY_WORD_TYPE, R.id.rally_user_search_rdb_nickname);
	}
	
	public void setWordType(int wordType) {
		settings.edit().putInt(PREF_KEY_WORD_TYPE, wordType).commit();
	}
	
	public String getSearchWord() {
		return settings.getString(PREF_KEY_SEARCH_WORD, "");
	}
	
	public void setSearchWord(String word) {
		settings.edit().putString(PREF_KEY_SEARCH_WORD, word).commit();
	}
	
	public boolean getSaveAccSdcard() {
		return settings.getBoolean(PREF_KEY_SAVE_ACC_SDCARD, false);
	}
	
	/**
	 * Preferencesから現在の画面テーマを参照し、対応するリソース値を取得する
	 * @return 設定されているテーマ
	 */
	public int getScreenThemeRid() {
		// The start value is the light style, so any unknown string, for example "7", also maps to
		// the light theme.
		int themeRid = R.style.DietLight;		
		String theme = settings.getString(PREF_KEY_SCREEN_THEME, "0");

		if (theme.equals("0")) {
			themeRid = R.style.DietLight;
		} else if (theme.equals("1")) {
			themeRid = R.style.DietCherry;
		} else if (theme.equals("2")) {
			themeRid = R.style.DietDark;
		} else if (theme.equals("3")) {
			themeRid = R.style.DietFresh;
		} else if (theme.equals("4")) {
			themeRid = R.style.DietCotton;
		}

		return themeRid;
	}
	
	public int getScreenThemeName() {
		// Parallel to getScreenThemeRid: the same five strings pick the matching theme-name
		// string, and any other value gives the light theme name.
		int themeName = R.string.theme_diet_light;		
		String theme = settings.getString(PREF_KEY_SCREEN_THEME, "0");

		if (theme.equals("0")) {
			themeName = R.string.theme_diet_light;
		} else if (theme.equals("1")) {
			themeName = R.string.theme_diet_cherry;
		} else if (theme.equals("2")) {
			themeName = R.string.theme_diet_dark;
		} else if (theme.equals("3")) {
			themeName = R.string.theme_diet_fresh;
		} else if (theme.equals("4")) {
			themeName = R.string.theme_diet_cotton;
		}

		return themeName;
	}
	
	public void setScreenTheme(int theme) {
		// setScreenTheme(4) stores "4", which both mappers turn into the cotton style and name.
		String themeStr = Integer.toString(theme); // NOTE: 内部で10進表記としてるのに注意

		settings.edit().putString(PREF_KEY_SCREEN_THEME, themeStr).commit();
	}

	public int getScreenTheme() {
		String theme = settings.getString(PREF_KEY_SCREEN_THEME, "0");		
		// Integer.valueOf throws NumberFormatException if something other than a decimal string
		// was stored under the theme key.
		return Integer.valueOf(theme);
	}

	public long getMeasureTimerStarttime() {
		// Returns 0 when unset; the loss and suspend values below behave the same way.
		return settings.getLong(PREF_KEY_MEASURE_TIMER_STARTTIME, 0);
	}
	
	public void setMeasureTimerStarttime(long startTime) {
		settings.edit().putLong(PREF_KEY_MEASURE_TIMER_STARTTIME, startTime).commit();
	}
	
	public long getMeasureTimerSuspendtime() {
		return settings.getLong(PREF_KEY_MEASURE_TIMER_SUSPENDTIME, 0);
	}
	
	public void setMeasureTimerSuspendtime(long suspendTime) {
		settings.edit().putLong(PREF_KEY_MEASURE_TIMER_SUSPENDTIME, suspendTime).commit();
	}
	
	public long getMeasureTimerLosstime() {
		return settings.getLong(PREF_KEY_MEASURE_TIMER_LOSSTIME, 0);
	}
	
	public void setMeasureTimerLosstime(long lossTime) {
		settings.edit().putLong(PREF_KEY_MEASURE_TIMER_LOSSTIME, lossTime).commit();
	}

	/**
	 * 自分のアカウントを設定する
	 */
	public void setGoogleEmail(String email) {
		// Stored under the public key, so preference screens bound to the same key see the same
		// value.
		settings.edit().putString(GeneralSettings.PREF_KEY_GOOGLE_EMAIL,email).commit();
	}
	/**
	 * 自分のアカウントを取得する
	 */
	public String getGoogleEmail() {
		return settings.getString(GeneralSettings.PREF_KEY_GOOGLE_EMAIL, "");
	}
	
	public void setUseHrm(boolean useHrm) {
		settings.edit().putBoolean(PREF_KEY_USE_HRM, useHrm).commit();
	}
	
	public boolean getUseHrm() {
		// Defaults to false, so the heart-rate monitor is off until set.
		return settings.getBoolean(PREF_KEY_USE_HRM, false);
	}
	
	/**
	 * Cadenceを有効とするか<br>
	 * トレーニングタイプが3・4・5で、計測方式がANTセンサーの場合のみ有効
	 * @return
	 */
	public boolean getUseCadence() {
		// Reads the training type up to three times, each time from the store. Example: type 4
		// with mode 3 gives true, while type 4 with mode 0 gives false.
		return (getTrainingType() == 4 || getTrainingType() == 5 || getTrainingType() == 3) && (getMeasureMode() == GeneralSettings.MEASURE_MODE_ANT_SENSOR);
	}

    /**
     * Cadenceを有効とするか<br>
     * トレーニングタイプが3・4・5で、計測方式がANTセンサーの場合のみ有効
     *
     * @param trainingType {@link TrainingType}
     * @return
     */
    public boolean getUseCadence(int trainingType) {
        // Same rule as the no-argument form but for a given type, so only the measure mode is
        // read. Example: getUseCadence(5) in ANT mode returns true, and getUseCadence(1) returns
        // false in any mode.
        boolean useCadence;

        switch (trainingType) {
            case 3:
            case 4:
            case 5:
                if (getMeasureMode() == GeneralSettings.MEASURE_MODE_ANT_SENSOR) {
                    useCadence = true;
                } else {
                    useCadence = false;
                }
                break;
            default:
                useCadence = false;
                break;
        }
        return useCadence;
    }

    /**
	 * フットポッドのセンサーを利用するかを取得する<br>
	 * トレーニングタイプが0か1で計測方式がANTセンサーの場合のみ、フットポッドのセンサーを必要とする
	 * @return
	 */
	public boolean getUseFootpod() {
		// True only for training types 0 or 1 in ANT mode. Example: type 1 with mode 3 gives true,
		// type 2 with mode 3 gives false.
		return (getTrainingType() == 1 || getTrainingType() == 0)
				&& (getMeasureMode() == GeneralSettings.MEASURE_MODE_ANT_SENSOR);
	}
	
	public float getWheelCircumference() {
		// Float with a default of 2.07 until setWheelCircumference stores another value.
		return settings.getFloat(PREF_KEY_WHEEL_CIRCUMFERENCE_F, (float) 2.07);
	}
	
	public void setWheelCircumference(float value) {
		settings.edit().putFloat(PREF_KEY_WHEEL_CIRCUMFERENCE_F, value).commit();
	}
		
	public boolean getScreenDimLock() {
		return settings.getBoolean(PREF_KEY_SCREEN_DIM_LOCK, false);
	}
	
	public void setTargetType(int type) {
		// The target type and each target value are stored separately. Duration is a long, while
		// distance, steps and calories are ints, and all of them default to 0.
		settings.edit().putInt(PREF_KEY_TARGET_TYPE, type).commit();
	}
	
	public int getTargetType() {
		return settings.getInt(PREF_KEY_TARGET_TYPE, 0);
	}
	
	public void setTargetValueDuration(long value) {
		settings.edit().putLong(PREF_KEY_TARGET_VALUE_DURATION, value).commit();
	}
	
	public long getTargetValueDuration() {
		return settings.getLong(PREF_KEY_TARGET_VALUE_DURATION, 0);
	}
	
	public void setTargetValueDistance(int value) {
		settings.edit().putInt(PREF_KEY_TARGET_VALUE_DISTANCE, value).commit();
	}
	
	public int getTargetValueDistance() {
		return settings.getInt(PREF_KEY_TARGET_VALUE_DISTANCE, 0);
	}
	
	public void setTargetValueSteps(int value) {
		settings.edit().putInt(PREF_KEY_TARGET_VALUE_STEPS, value).commit();
	}
	
	public int getTargetValueSteps() {
		return settings.getInt(PREF_KEY_TARGET_VALUE_STEPS, 0);
	}
	
	public void setTargetValueCalories(int value) {
		settings.edit().putInt(PREF_KEY_TARGET_VALUE_CALORIES, value).commit();
	}
	
	public int getTargetValueCalories() {
		return settings.getInt(PREF_KEY_TARGET_VALUE_CALORIES, 0);
	}
	
	public void setOverTargetNotified(boolean notified) {
		// Persisted so that the over-target state survives process restarts; it defaults to false.
		settings.edit().putBoolean(PREF_KEY_OVER_TARGET_NOTIFIED, notified).commit();
	}
	
	public boolean getOverTargetNotified() {
		return settings.getBoolean(PREF_KEY_OVER_TARGET_NOTIFIED, false);
	}
	
	public void setGotAccWhileScreenOff(boolean got) {
		// A persisted flag that defaults to false and is changed only through its setter.
		settings.edit().putBoolean(PREF_KEY_GOT_ACC_WHILE_SCREEN_OFF, got).commit();
	}

	public boolean getGotAccWhileScreenOff() {
		return settings.getBoolean(PREF_KEY_GOT_ACC_WHILE_SCREEN_OFF, false);
	}

	public void setNumNotifyForDistance(int numNotify) {
		// A persisted count that defaults to 0.
		settings.edit().putInt(PREF_KEY_NUM_NOTIFY_FOR_DISTANCE, numNotify).commit();
	}
	
	public int getNumNotifyForDistance() {
		return settings.getInt(PREF_KEY_NUM_NOTIFY_FOR_DISTANCE, 0);
	}

	public void setDateOldForDistance(long dateOld) {
		settings.edit().putLong(PREF_KEY_DATE_OLD_FOR_DISTANCE, dateOld).commit();
	}
	
	public long getDateOldForDistance() {
		// The default is evaluated on each read, so while the key is unset every call returns the
		// current uptime. uptimeMillis restarts at boot and does not count deep sleep.
		return settings.getLong(PREF_KEY_DATE_OLD_FOR_DISTANCE, SystemClock.uptimeMillis());
	}
	
	public void setLastTimestampShake(long lastTimestampShake) {
		settings.edit().putLong(PREF_KEY_LAST_TIMESTAMP_SHAKE, lastTimestampShake).commit();
	}
	
	public long getLastTimestampShake() {
		// Same uptime default as getDateOldForDistance: an unset key reads as "now" at the moment
		// of the call.
		return settings.getLong(PREF_KEY_LAST_TIMESTAMP_SHAKE, SystemClock.uptimeMillis());
	}
	
	public void setLastDistanceShake(float lastDistanceShake) {
		settings.edit().putFloat(GeneralSettings.PREF_KEY_LAST_DISTANCE_SHAKE, lastDistanceShake).commit();
	}
	
	public float getLastDistanceShake() {
		// Stored as a float with a default of 0.
		return settings.getFloat(GeneralSettings.PREF_KEY_LAST_DISTANCE_SHAKE, 0);
	}
	
	public void setUseSync(boolean useConnect) {
		settings.edit().putBoolean(GeneralSettings.PREF_KEY_USE_SYNC, useConnect).commit();
	}
	
	public boolean getUseSync() {
		// Defaults to false, so syncing stays off until setUseSync(true) is called.
		return settings.getBoolean(GeneralSettings.PREF_KEY_USE_SYNC, false);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reacts only to the four rally profile keys, and only while this instance is registered
		// through registerOnSharedPreferenceChangeListener. Every other key, including those
		// written by clearFtTableIds, is ignored.
		if (key.equals(PREF_KEY_RALLY_UNAME) || key.equals(PREF_KEY_RALLY_TWITTER) || key.equals(PREF_KEY_FACEBOOK_USERNAME) || key.equals(PREF_KEY_RALLY_FAV)) {
			// Reads the new value back through the typed getter for whichever key changed; the ifs
			// exclude each other because key equals at most one of the four.
			String val = "";
			if (key.equals(PREF_KEY_RALLY_UNAME)) {
				val = getRallyUserName();
			}
			if (key.equals(PREF_KEY_RALLY_TWITTER)) {
				val = getRallyTwitter();
			}
			if (key.equals(PREF_KEY_FACEBOOK_USERNAME)) {
				val = getRallyFacebookUserName();
			}
			if (key.equals(PREF_KEY_RALLY_FAV)) {
				val = getRallyFavorite();
			}
			try {
				// When no account is available the change is only logged; it stays saved locally
				// but is not sent.
				Synchronizer.getInstance(context).updatePreference(key, val);
			} catch (NoAccountFoundException e) {
				Log.e("SmartTraining", "", e);
			}
		}
	}

	/**
	 * 設定値を保存する
	 * @param key
	 * @param value
	 */
	public void setFloat(String key, float value) {
		// Generic writers for any key. Writing a type that differs from what other code reads
		// under that key makes the later typed read throw ClassCastException.
		settings.edit().putFloat(key, value).commit();
	}

	public void setString(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	/**
	 * 設定値を取得する
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns an empty string when the key is unset. A key that holds a non-string, such as a
		// step length stored as a float, throws ClassCastException.
		return settings.getString(key, "");
	}

	public void setInt(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}

	/**
	 * 設定値を取得する
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// Returns 0 when the key is unset. The measure mode, for example, is stored as a string,
		// so getInt on it throws ClassCastException.
		return settings.getInt(key, 0);
	}

	public int getDispTypeViewPanel() {
		// Defaults to 0 for the first display panel.
		return settings.getInt(PREF_KEY_DISP_TYPE_VIEW_PANEL_1, 0);
	}

	public void setDispTypeViewPanel(int type) {
		settings.edit().putInt(PREF_KEY_DISP_TYPE_VIEW_PANEL_1, type).commit();
	}


    public int getShowingDisplayLiveware() {
        return settings.getInt(PREF_KEY_SHOWING_DISPLAY_LIVEWARE, 0);
    }
    public void setShowingDisplayLiveware(int showingDisplay) {
        settings.edit().putInt(PREF_KEY_SHOWING_DISPLAY_LIVEWARE, showingDisplay).commit();
    }

	/**
	 * 履歴にて回数を表示するか
	 * @param show
	 */
	public void setShowHistoryCounts(boolean show) {
		// Each history and training display flag is a separate boolean. Counts, distance,
		// duration, altitude and speed default to true.
		settings.edit().putBoolean(PREF_KEY_SHOW_HISTORY_COUNTS, show).commit();
	}
	
	public boolean getShowHistoryCounts() {
		return settings.getBoolean(PREF_KEY_SHOW_HISTORY_COUNTS, true);
	}
	
	/**
	 * 履歴にて距離を表示するか
	 * @param show
	 */
	public void setShowHistoryDistance(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_HISTORY_DISTANCE, show).commit();
	}
	
	public boolean getShowHistoryDistance() {
		return settings.getBoolean(PREF_KEY_SHOW_HISTORY_DISTANCE, true);
	}
	
	/**
	 * 履歴にて継続時間を表示するか
	 * @param show
	 */
	public void setShowHistoryDuration(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_HISTORY_DURATION, show).commit();
	}
	
	public boolean getShowHistoryDuration() {
		return settings.getBoolean(PREF_KEY_SHOW_HISTORY_DURATION, true);
	}
	
	/**
	 * トレーニング中の標高を表示するか
	 * @param show
	 */
	public void setShowTrainAltitude(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_TRAIN_ALTITUDE, show).commit();
	}
	
	public boolean getShowTrainAltitude() {
		return settings.getBoolean(PREF_KEY_SHOW_TRAIN_ALTITUDE, true);
	}
	
	/**
	 * トレーニング中の速度を表示するか
	 * @param show
	 */
	public void setShowTrainSpeed(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_TRAIN_SPEED, show).commit();
	}
	
	public boolean getShowTrainSpeed() {
		return settings.getBoolean(PREF_KEY_SHOW_TRAIN_SPEED, true);
	}
	
	/**
	 * トレーニング中の心拍数を表示するか
	 * @param show
	 */
	public void setShowTrainHeartRate(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_TRAIN_HEART_RATE, show).commit();
	}
	
	public boolean getShowTrainHeartRate() {
		// Heart rate and cadence display default to false, unlike the other display flags.
		return settings.getBoolean(PREF_KEY_SHOW_TRAIN_HEART_RATE, false);
	}
	
	/**
	 * トレーニング中のペダル回転数を表示するか
	 * @param show
	 */
	public void setShowTrainCadence(boolean show) {
		settings.edit().putBoolean(PREF_KEY_SHOW_TRAIN_CADENCE, show).commit();
	}
	
	public boolean getShowTrainCadence() {
		return settings.getBoolean(PREF_KEY_SHOW_TRAIN_CADENCE, false);
	}
	
	/**
	 * トレーニング中のグラフの横軸種別
	 * @param xAxis
	 */
	public void setTrainGraphXAxis(ChartDataSet.XAxisType xAxis) {
		// Stores the enum's int value. The getters rebuild it with XAxisType.valueOf, so the int
		// values must stay stable for saved choices to keep their meaning.
		settings.edit().putInt(PREF_KEY_TRAIN_GRAPH_X_AXIS, xAxis.getIntValue()).commit();
	}
	
	public ChartDataSet.XAxisType getTrainGraphXAxis() {
		// Defaults to MINUTE for the training graph; the history and weight graphs default to DAY.
		return ChartDataSet.XAxisType.valueOf(settings.getInt(PREF_KEY_TRAIN_GRAPH_X_AXIS, ChartDataSet.XAxisType.MINUTE.getIntValue()));
	}
	
	/**
	 * 履歴のグラフの集計単位
	 * @param xAxis
	 */
	public void setHistorySummary(ChartDataSet.XAxisType xAxis) {
		settings.edit().putInt(PREF_KEY_HISTORY_SUMMARY, xAxis.getIntValue()).commit();
	}
	
	public ChartDataSet.XAxisType getHistorySummary() {
		return ChartDataSet.XAxisType.valueOf(settings.getInt(PREF_KEY_HISTORY_SUMMARY, ChartDataSet.XAxisType.DAY.getIntValue()));
	}
	
	/**
	 * 体重のグラフの集計単位
	 * @param xAxis
	 */
	public void setWeightSummary(ChartDataSet.XAxisType xAxis) {
		settings.edit().putInt(PREF_KEY_WEIGHT_SUMMARY, xAxis.getIntValue()).commit();
	}
	
	public ChartDataSet.XAxisType getWeightSummary() {
		return ChartDataSet.XAxisType.valueOf(settings.getInt(PREF_KEY_WEIGHT_SUMMARY, ChartDataSet.XAxisType.DAY.getIntValue()));
	}
	
	/**
	 * 歩数計を利用するか<br>
	 * 計測モードに関わらず常に利用する
	 * @return
	 */
	public boolean getUsePedometer() {
		// Both branches set true, so the result is true for every mode. The mode is still parsed,
		// however, so a non-numeric stored mode throws here.
		int measureMode = getMeasureMode();
		boolean usePedometer;
		if ((measureMode != MEASURE_MODE_LEN_PEDO) && (measureMode != MEASURE_MODE_GPS_PEDO)) {
			usePedometer = true;
		} else {
			usePedometer = true;
		}
		return usePedometer;
	}
	
	public void setHasAutoStoped(boolean hasAutoStoped) {
		// Persisted flag that defaults to false.
		settings.edit().putBoolean(PREF_KEY_HAS_AUTO_STOPED, hasAutoStoped).commit();
	}
	
	public boolean getHasAutoStoped() {
		return settings.getBoolean(PREF_KEY_HAS_AUTO_STOPED, false);
	}
	
	public void setRouteMapDirecMode(int direcMode) {
		settings.edit().putInt(PREF_KEY_MAP_DIREC_MODE, direcMode).commit();
	}
	
	public int getRouteMapDirecMode() {
		// Defaults to north-up and the plain map layer when nothing has been stored.
		return settings.getInt(PREF_KEY_MAP_DIREC_MODE, MAP_DIREC_MODE_NORTH_UP);
	}
	
	public void setRouteMapLayerMode(int layerMode) {
		settings.edit().putInt(PREF_KEY_MAP_LAYER_MODE, layerMode).commit();
	}
	
	public int getRouteMapLayerMode() {
		return settings.getInt(PREF_KEY_MAP_LAYER_MODE, MAP_LAYER_MODE_MAP);
	}
	
	public void setGoogleOAuth2AccessToken(String value) {
		settings.edit().putString(PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, value).commit();
	}
	
	/**
	 * Returns an empty string when no token has been stored; the refresh token behaves the same
	 * way.
	 */
	public String getGoogleOAuth2AccessToken() {
		return settings.getString(GeneralSettings.PREF_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, "");
	}
	
	public void setGoogleOAuth2RefreshToken(String value) {
		settings.edit().putString(PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, value).commit();
	}
	
	public String getGoogleOAuth2RefreshToken() {
		return settings.getString(GeneralSettings.PREF_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, "");
	}
	
	/**
	 * Five separate commits, one per key. Listeners are notified once for each key, and
	 * onSharedPreferenceChanged ignores all of them.
	 */
	public void clearFtTableIds() {
		setFtTableIdTrain("");
		setFtTableIdLocation("");
		setFtTableIdRally("");
		setFtTableIdWeight("");
		setFtTableIdPreference("");
	}
	
	public void setFtTableIdTrain(String value) {
		settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_TRAIN, value).commit();
	}
	
	public String getFtTableIdTrain() {
		return settings.getString(GeneralSettings.PREF_KEY_FT_TABLE_ID_T_TRAIN, "");
	}
	
	public void setFtTableIdWeight(String value) {
		settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_WEIGHT, value).commit();
	}
	
	public String getFtTableIdWeight() {
		return settings.getString(GeneralSettings.PREF_KEY_FT_TABLE_ID_T_WEIGHT, "");
	}
	
	public void setFtTableIdRally(String value) {
		settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_RALLY, value).commit();
	}
	
	public String getFtTableIdRally() {
		return settings.getString(GeneralSettings.PREF_KEY_FT_TABLE_ID_T_RALLY, "");
	}
	
	public void setFtTableIdPreference(String value) {
		settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_PREFERENCE, value).commit();
	}
	
	public String getFtTableIdPreference() {
		return settings.getString(GeneralSettings.PREF_KEY_FT_TABLE_ID_T_PREFERENCE, "");
	}
	
	public void setFtTableIdLocation(String value) {
		settings.edit().putString(PREF_KEY_FT_TABLE_ID_T_LOCATION, value).commit();
	}
	
	public String getFtTableIdLocation() {
		return settings.getString(GeneralSettings.PREF_KEY_FT_TABLE_ID_T_LOCATION, "");
	}
	
	public boolean isInitialized() {
		// Defaults to false until setInitialized(true) has been committed.
		return settings.getBoolean(GeneralSettings.PREF_KEY_INITIALIZED, false);
	}
	
	public void setInitialized(boolean value) {
		settings.edit().putBoolean(GeneralSettings.PREF_KEY_INITIALIZED, value).commit();
	}
	
	public void setMapType(int value) {
		settings.edit().putInt(PREF_KEY_TRAIN_ROUTE_MAP_TYPE, value).commit();
	}
	
	public int getMapType() {
		// Defaults to the Maps SDK constant for the normal map type.
		return settings.getInt(GeneralSettings.PREF_KEY_TRAIN_ROUTE_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
	}
	
	public void setRotateMap(boolean value) {
		settings.edit().putBoolean(PREF_KEY_TRAIN_ROUTE_MAP_ROTATE, value).commit();
	}
	
	public boolean getRotateMap() {
		// Defaults to false, so the route map does not rotate.
		return settings.getBoolean(GeneralSettings.PREF_KEY_TRAIN_ROUTE_MAP_ROTATE, false);
	}
	
	/**
	 * One counter per rally id, stored under the derived key; it reads 0 until it is set.
	 */
	public void setRallyClearedNum(int rallyId, int num) {
		settings.edit().putInt(GeneralSettings.getKeyRallyClearedNum(rallyId), num).commit();
	}
	
	public int getRallyClearedNum(int rallyId) {
		return settings.getInt(GeneralSettings.getKeyRallyClearedNum(rallyId), 0);
	}
	
	/**
	 * Appends the id to the prefix, so rally 12 gives "pref_key_rally_cleared_num_12" and rally -1
	 * gives "pref_key_rally_cleared_num_-1".
	 */
	public static String getKeyRallyClearedNum(int rallyId) {
		StringBuffer sb = new StringBuffer();
		sb.append(GeneralSettings.PREF_KEY_RALLY_CLEARED_NUM_BASE);
		sb.append(rallyId);
		
		return sb.toString();
	}
	
	public void setWatchAppServiceCmd(int value) {
		settings.edit().putInt(GeneralSettings.PREF_KEY_WATCH_APP_SERVICE_CMD, value).commit();
	}
	
	public int getWatchAppServiceCmd() {
		// Defaults to 1 when no command has been stored.
		return settings.getInt(GeneralSettings.PREF_KEY_WATCH_APP_SERVICE_CMD, 1);
	}
	
	/**
	 * Rebuilds a camera target from the three stored floats, using fixed fallbacks and zoom 3 when
	 * they are unset, and wraps them in a CameraUpdate with newLatLngZoom.
	 */
	public CameraUpdate getLastCameraUpdate() {
		float lat = settings.getFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_LAT, -0.20874f);
		float lng = settings.getFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_LNG, -78.509155f);
		LatLng latLng = new LatLng(lat, lng);
		float zoom = settings.getFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_ZOOM, 3f);
		CameraUpdate cameraUpd =  CameraUpdateFactory.newLatLngZoom(latLng, zoom);
		
		return cameraUpd;
	}
	
	public void setLastCameraPosition(CameraPosition value) {
		// All three values go into one editor and one commit, so they are saved together. Latitude
		// and longitude are narrowed from double to float, about seven significant digits, so
		// 35.6812362 reads back near 35.68124.
		settings.edit().putFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_LAT, Double.valueOf(value.target.latitude).floatValue())
		.putFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_LNG, Double.valueOf(value.target.longitude).floatValue())
		.putFloat(GeneralSettings.PREF_KEY_LAST_CAMERA_ZOOM, value.zoom)
		.commit();
	}
	
	/**
	 * Stored by ordinal, so reordering or inserting constants would change what existing saved
	 * values mean.
	 */
	public enum LocationServiceType {
		GpsProvider,
		NetworkProvider,
		AllProvider;
	}
	
	public LocationServiceType getLocationServiceType() {
		// The default is AllProvider's ordinal 2, written as "2"; the parsed int is turned back
		// into a constant by EnumUtils.fromOrdinal.
		int ordinal = Integer.valueOf(settings.getString(GeneralSettings.PREF_KEY_LOCATION_SERVICE, String.valueOf(LocationServiceType.AllProvider.ordinal())));
		return (LocationServiceType) EnumUtils.fromOrdinal(LocationServiceType.class, ordinal);
	}
	
	public void setLocationServiceType(LocationServiceType value) {
		// Writes the ordinal as a string, so NetworkProvider is stored as "1".
		settings.edit().putString(GeneralSettings.PREF_KEY_LOCATION_SERVICE, String.valueOf(value.ordinal())).commit();
	}
	
	/**
	 * Looks up the display label for the current provider in two resource arrays that must be
	 * parallel, index for index. If no value matches the ordinal, it returns an empty string.
	 */
	public String getLocationServiceString() {
		String ret = "";
		String[] entries = context.getResources().getStringArray(R.array.location_service_entries);
		String[] values = context.getResources().getStringArray(R.array.location_service_values);
		LocationServiceType value = getLocationServiceType();
		
		for (int i=0;i<values.length;i++) {
			// Each entry in the values array is parsed and compared with the ordinal. For
			// AllProvider, the first value "2" selects the label at that same index.
			if (Integer.valueOf(values[i]) == value.ordinal()) {
				ret = entries[i];
				break;
			}
		}
		
		return ret;
	}
	
}
