/*
 * Runs the screen for one training session. It takes the mode, the session and a shortcut training
 * type from the launching Intent, builds four pager tabs (the last one only opens
 * TrainRouteMapActivity), and shows start, pause, restart and stop buttons to match the session
 * status. The measuring itself happens in MeasureService, which is started in onCreate, bound in
 * onResume and unbound in onPause. Button clicks call that binder, and the service answers through
 * mServiceCallback, which replaces mTrainingData and refreshes the buttons and fragments.
 * Fragments hand in their callback objects through the onSet...Callback methods. In mode 0 the
 * bind asks for a remote location sync, whose result comes back as a broadcast in
 * onProgressReceived; in mode 1 the active session is taken from the service.
 */
package com.syrotro.ui.train;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.ui.base.ActivityProgressCallback;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.common.utils.GooglePlayHelper;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.db.DietDbHelper;
import com.syrotro.export.UploadCal;
import com.syrotro.export.UploadDocs;
import com.syrotro.export.UploadFusion;
import com.syrotro.kushikatsu.KushikatsuHelper;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.sync.Synchronizer;
import com.syrotro.tts.N2TtsUtil;
import com.syrotro.ui.base.DietDialogFragment;
import com.syrotro.ui.base.DietPagerFragmentActivity;
import com.syrotro.ui.base.MessageDialogFragment;
import com.syrotro.ui.common.TabsAdapter;
import com.syrotro.utils.ComFunc;

import java.util.ArrayList;
import java.util.Locale;

public class TrainActivity extends DietPagerFragmentActivity implements
		View.OnClickListener, View.OnLongClickListener, ActionBar.OnNavigationListener,
		OptionsMenuSelectedListener, ViewPager.OnPageChangeListener, ActionBar.TabListener,
		TargetCommonDialogFragment.OnEditResultListener, TrainActivityCallback, ActivityProgressCallback,
		DietDialogFragment.Callbacks,
		TargetCommonDialogFragment.OnChangeTargetListener,
		SyncProgressReceiver.OnProgressListener {

	private final static String TAG = TrainActivity.class.getSimpleName();

	/**
	 * Alias of this, used where a Context is needed inside listener and fragment-creation code.
	 */
	private final TrainActivity self = this;

	public static final int RESULT_ADDED = RESULT_FIRST_USER + 0;

	/**
	 * The message "what" that autoStopMeasure posts to mHandler, so the auto-stop UI work runs
	 * through the handler rather than in the binder callback.
	 */
	protected final static int CALLBACK_AUTOSTOP = 6;

	/**
	 * Dialog tags; onPositiveButtonClicked compares against these to tell which dialog was
	 * confirmed.
	 */
	private final static String TAG_LOW_BATTERY_MESSAGE = "LowBatteryMessage";
	private final static String TAG_UNFORTUNATE_MESSAGE = "UnfortunateMessage";

	/**
	 * Request codes that onActivityResult switches on; each must stay distinct.
	 */
	private final static int REQUEST_CODE_TTS_CHECK_CODE = 2;

	private final static int REQUEST_CODE_KUSHIKATSU = 3;
	/**
	 * Static, so it is shared by every instance of this activity. onCreate overwrites it from the
	 * KEY_SHORTCUT extra, which yields 0 when the extra is absent. It is read only when a session
	 * is auto-started in onServiceConnected.
	 */
	private static int mTrainingTypeFromShortcut = 1;
	private static final String TAG_INSTALL_KUSHIKATSU = "InstallKushikatsuMessage";

	private UnitConverter mUc;

	/**
	 * Mode 0 hides the control buttons and shows ads. Any other value shows the controls, and mode
	 * 1 additionally pulls the active session from the service.
	 */
	private int mMode;
	private TrainingData mTrainingData;
	/**
	 * When true, the first service connection starts measuring by itself; the flag is then cleared
	 * so later rebinds do not start again.
	 */
	private boolean mNowMeasure;

	private DietDbHelper mDbh;

	private LinearLayout mControlContainer;
	private Button mBtnStart;
	private Button mBtnPause;
	private Button mBtnRestart;
	private Button mBtnStop;

	/**
	 * Binder to MeasureService. It is null until onServiceConnected and again after a disconnect,
	 * so click handlers check it before every call.
	 */
	private IMeasureService mDietServiceBind = null;

	private SyncProgressReceiver progressReceiver;

	/**
	 * Registered by the fragments themselves through the onSet...Callback methods; any of them may
	 * still be null when the service starts pushing updates.
	 */
	private TrainControlFragmentCallback mTrainControlFragmentCallback;
	private TrainChartFragmentCallback mTrainGraphFragmentCallback;
	private TrainDetailFragmentCallback mTrainDetailFragmentCallback;
	private TrainMenuFragmentCallback mTrainMenuFragmentCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.train_activity);

		// Starts with the indeterminate spinner hidden; it is shown later only while a sync is
		// running.
		showProgress(false);

		mTrainingData = new TrainingData();
		mUc = new UnitConverter(this, mSettings.getUnitSystem());
		mDbh = new DietDbHelper(mContext);

		if (mSettings.getNotifyDistanceUse()) {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")
					&& !GooglePlayHelper.isPackageInstalled(this,
							"jp.kddilabs.n2tts")) {
				// 日本語環境かつN2TTSがない場合
				N2TtsUtil.getErrorDialog(this);
			} else {
				// 他
				Intent checkIntent = new Intent();
				// The result comes back in onActivityResult under REQUEST_CODE_TTS_CHECK_CODE, and
				// any outcome other than a pass opens the TTS data installer.
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				startActivityForResult(checkIntent,
						REQUEST_CODE_TTS_CHECK_CODE);
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Intentから各種情報を取得
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a launch without MODE runs in mode 0, and a
		// missing key_training_id skips the database load below.
		setMode(bundle.getInt("MODE"));
		mNowMeasure = bundle.getBoolean("key_measure_now");
		// The session is chosen in this order: a parcelled TrainingData from the Intent, then a
		// database row when key_training_id is non-zero, and otherwise the empty TrainingData
		// created above.
		TrainingData tmpTrainingData = bundle.getParcelable("TRAINING_DATA");
		if (tmpTrainingData != null) {
			mTrainingData = tmpTrainingData;
		}
		int trainingId = bundle.getInt("key_training_id");
		if (tmpTrainingData == null && trainingId != 0) {
			mTrainingData = mDbh.getTrainingData(trainingId);
		}
		mTrainingTypeFromShortcut = bundle.getInt("KEY_SHORTCUT");

		// isGpsEnable also shows a settings prompt when location is off. In that case the screen
		// is put into mode 1 so the control buttons are visible.
		if (mNowMeasure && !isGpsEnable()) {
			setMode(1);
		}

		// View変数の初期化
		mViewPager = (ViewPager) findViewById(R.id.train_activity_pager);
		mTabContainer = (ViewGroup) findViewById(R.id.train_activity_tab_container);
		mScrollView = (HorizontalScrollView) findViewById(R.id.train_activity_tab_scrollview);

		mControlContainer = (LinearLayout) findViewById(R.id.train_activity_control_container);

		mBtnStart = (Button) findViewById(R.id.train_activity_button_start);
		mBtnStart.setOnClickListener(this);
		mBtnStart.setOnLongClickListener(this);

		mBtnPause = (Button) findViewById(R.id.train_activity_button_pause);
		mBtnPause.setOnClickListener(this);

		mBtnRestart = (Button) findViewById(R.id.train_activity_button_restart);
		mBtnRestart.setOnClickListener(this);

		mBtnStop = (Button) findViewById(R.id.train_activity_button_stop);
		mBtnStop.setOnClickListener(this);

		// タブ作成時にFragmentを設定
		if (savedInstanceState == null) {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			Fragment menuFragment = fm.findFragmentByTag("menuFragment");
			if (menuFragment == null) {
				menuFragment = new TrainMenuFragment();

				Bundle args = new Bundle();
				args.putInt("MODE", mMode);
				args.putInt("key_status", mTrainingData.getStatus());
				args.putInt("key_train_type",
						mTrainingData.getTrainingType());
				menuFragment.setArguments(args);

				ft.add(menuFragment, "menuFragment");
			}

			ft.commit();
		} else {
			// On recreation the saved values replace what was just read from the Intent.
			setMode(savedInstanceState.getInt("MODE"));
			mNowMeasure = savedInstanceState.getBoolean("key_now_measure");
			mTrainingData = (TrainingData) savedInstanceState
					.getParcelable("TRAINING_DATA");
		}
		// The tab fragments are created again on every onCreate and share one args bundle carrying
		// the mode and session.
		Bundle args = new Bundle();
		args.putInt("MODE", mMode);
		args.putParcelable("TRAINING_DATA", mTrainingData);
		TrainControlFragment controlFragment = (TrainControlFragment) Fragment
				.instantiate(self, TrainControlFragment.class.getName(), args);
		TrainChartFragment graphFragment = (TrainChartFragment) Fragment
				.instantiate(self, TrainChartFragment.class.getName(), args);
		TrainDetailFragment detailFragment = (TrainDetailFragment) Fragment
				.instantiate(self, TrainDetailFragment.class.getName(), args);
		// Placeholder page for the map tab; onPageSelected opens TrainRouteMapActivity when
		// position 3 is reached.
		SherlockFragment dummy = (SherlockFragment) Fragment.instantiate(self,
				SherlockFragment.class.getName(), args);

		mAdapter = new TabsAdapter(this, mTabContainer, mViewPager, TAB_WIDTH,
				this);
		mAdapter.addTabOffset();
		mAdapter.addTab(getString(R.string.title_measure), controlFragment);
		mAdapter.addTab(getString(R.string.title_graph), graphFragment);
		mAdapter.addTab(getString(R.string.menu_item_rally_list),
				detailFragment);
		mAdapter.addTab(getString(R.string.title_map), dummy);

		// TrainingDataのtypeがsetTrainTypeされてないので、settingから取得っぽい処理を追加
		if (mMode != 0) {
			// For any non-zero mode the training type comes from settings, overriding the type
			// stored in the session.
			mTrainingData.setTrainingType(mSettings.getTrainingType());
		}

		// Writes the session's type back into settings as a string value; the button layout is
		// then set from the session status and mode.
		updateActivity(mTrainingData);
		updateButtons(mTrainingData.getStatus(), mMode);

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				mContext, R.array.menu_train_navigation,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(list, this);
		// The navigation list mirrors the pager. onNavigationItemSelected moves the pager and
		// onPageSelected moves the list, keeping them in step.
		actionBar.setSelectedNavigationItem(0);

		actionBar.setDisplayShowTitleEnabled(false);
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarRecIcon, outValue, true);
		actionBar.setIcon(outValue.resourceId);
		
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		if (mMode == 0) {
			prepareAdLayout(adLayout);
		}

		progressReceiver = new SyncProgressReceiver(this);
		
		// Starting the service before it is bound lets it keep running after onPause unbinds.
		Intent intent = new Intent(this, MeasureService.class);
		startService(intent);
	}

	/**
	 * Saves the three values that onCreate reads back when savedInstanceState is non-null.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("MODE", mMode);
		savedInstanceState.putBoolean("key_now_measure", mNowMeasure);
		savedInstanceState.putParcelable("TRAINING_DATA", mTrainingData);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = new Intent(this, MeasureService.class);
		// Binds on every resume; the matching unbind is in onPause, so callbacks arrive only while
		// the screen is in front.
		bindService(intent, dietServiceConnection, Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
		registerReceiver(progressReceiver, filter);
		
		int selectedTabItem = mAdapter.getCurrentItem();
		// Selecting page 3 opens the map activity. When the user comes back with page 3 still
		// current, the pager is moved to page 2 so the empty placeholder is not shown.
		if (selectedTabItem == 3) {
			selectedTabItem = 2;
		}
		mAdapter.setCurrentItem(selectedTabItem, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mDietServiceBind != null) {
				// The callback is unregistered before unbinding so the service stops calling into
				// a paused activity.
				mDietServiceBind.unregisterCallback(mServiceCallback);
			}
			if (dietServiceConnection != null) {
				unbindService(dietServiceConnection);
			}
			
			unregisterReceiver(progressReceiver);
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on start only acts when the service is bound, the mode is 1 and the session
		// status is 0. It sends the launch through the Kushikatsu app if installed, or else offers
		// to install it. Returning false leaves the press unconsumed.
		if (v == mBtnStart) {
			try {
				if (mDietServiceBind != null && mMode == 1
						&& mTrainingData.getStatus() == 0) {
					if (GooglePlayHelper.isPackageInstalled(self,
							"jp.andeb.kushikatsu")) {
						callKushikatsu();
					} else {
						showConfirmInstallKushikatsu();
					}
					return true;
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(self, "no market app", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == mBtnStart) {
				// Start requires the service to report status 0 and location to be enabled. The id
				// returned by startMeasure is kept so setResultForActivity can report it. Buttons
				// change later, when the service calls mServiceCallback.startMeasure.
				if (mDietServiceBind != null
						&& mDietServiceBind.getStatus() == 0
						&& isGpsEnable()) {
					int id = mDietServiceBind.startMeasure();
					
					mTrainingData.setId(id);
					tryLoginGoogleServices();
				}
			} else if (v == mBtnPause) {
				// Pause is accepted only in status 1, and restart only in status 2, again with
				// location enabled.
				if (mDietServiceBind != null
						&& mDietServiceBind.getStatus() == 1) {
					mDietServiceBind.pauseMeasure();
				}
			} else if (v == mBtnRestart) {
				if (mDietServiceBind != null
						&& mDietServiceBind.getStatus() == 2
						&& isGpsEnable()) {
					mDietServiceBind.restartMeasure();
				}
			} else if (v == mBtnStop) {
				// Stop is accepted only in status 1. The mode is switched to 0 before the call, so
				// the menu fragment receives mode 0 together with the status from before the stop.
				if (mDietServiceBind != null
						&& mDietServiceBind.getStatus() == 1) {
					setMode(0);
					prepareAdLayout(adLayout);
					mTrainMenuFragmentCallback.onCallSetParams(mMode, mDietServiceBind.getStatus(), mTrainingData.getTrainingType());
					
					if (mDietServiceBind.stopMeasure() == 1) {
						// 測定データが記録装置にまったく記録されていなかったとき
						// ユーザーに不運を報せる
						showUnfortunatelyDialog();
					}
					setResultForActivity();
					// showProgress(true) has an effect only when sync is enabled in settings.
					showProgress(true);
				}
			}
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		}
	}

	/*
	 * ActionBar関連
	 */

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mAdapter.setCurrentItem(itemPosition, true);
		return true;
	}

	private void updateActivity(TrainingData trainingData) {
		// Converts the numeric training type into its settings value through TrainingType and
		// stores it.
		if (trainingData != null) {
			String value = TrainingType.getTrainingTypeValue(this,
					trainingData.getTrainingType());
			mSettings.setTrainingType(value);
		}
	}

	private void updateButtons(int status, int mode) {
		// Status 0 shows only start, status 1 shows pause and stop, and status 2 shows only
		// restart; any other status leaves visibility as it was.
		if (status == 1) {
			mBtnStart.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.VISIBLE);
			mBtnRestart.setVisibility(View.GONE);
			mBtnStop.setVisibility(View.VISIBLE);
		}
		if (status == 0) {
			mBtnStart.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.GONE);
			mBtnRestart.setVisibility(View.GONE);
			mBtnStop.setVisibility(View.GONE);
		}
		if (status == 2) {
			mBtnStart.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.GONE);
			mBtnRestart.setVisibility(View.VISIBLE);
			mBtnStop.setVisibility(View.GONE);
		}

		// Mode 0 hides the control bar with an exit animation, and any other mode shows it at
		// once.
		if (mode == 0) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.layout_view_button_exit);
			mControlContainer.setVisibility(View.GONE);
			mControlContainer.startAnimation(anim);
		} else {
			mControlContainer.setVisibility(View.VISIBLE);
		}
	}

	private void tryLoginGoogleServices() {
		// Each enabled upload target tries its login on its own, so one target being off does not
		// affect the others.
		if (mSettings.getSendGoogleMaps()) {
			UploadFusion uploadF = new UploadFusion(this);
			uploadF.tryLogin();
		}
		if (mSettings.getSendGoogleDocs()) {
			UploadDocs uploadD = new UploadDocs(this);
			uploadD.tryLogin();
		}
		if (mSettings.getSendGoogleCalendar()) {
			UploadCal uploadC = new UploadCal(this);
			uploadC.tryLogin();
		}
	}

	private void setResultForActivity() {
		// An id of -1 means the session has no id, and then the activity result is left unchanged.
		// Otherwise the id is returned with RESULT_OK under RESULT_KEY_CONTROL_ACTIVITY.
		if (mTrainingData.getId() != -1) {
			Intent data = new Intent();
			data.putExtra("RESULT_KEY_CONTROL_ACTIVITY",
					mTrainingData.getId());
			setResult(Activity.RESULT_OK, data);
		}
	}

	/**
	 * Batteryの自動停止報告する
	 */
	private void showLowBatteryMessage() {
		// Added to the back stack so Back dismisses the dialog.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle args = new Bundle();
		args.putString("key_title",
				getString(R.string.no_i18n_app_name));
		args.putInt("key_icon_type", 0);
		args.putInt("key_answer_type", 2);
		args.putString("key_message",
				getString(R.string.message_low_battery));

		DietDialogFragment df = MessageDialogFragment.newInstance(args);
		df.show(ft, TAG_LOW_BATTERY_MESSAGE);

		// Clears the stored auto-stop flag so the dialog shown on each bind in onServiceConnected
		// appears only once per auto stop.
		mSettings.setHasAutoStoped(false);
	}

	/**
	 * 測定の不運を報せる
	 */
	private void showUnfortunatelyDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle args = new Bundle();
		args.putString("key_title",
				getString(R.string.message_title_unfortunate));
		args.putInt("key_icon_type", 0);
		args.putInt("key_answer_type", 0);
		args.putString("key_message",
				getString(R.string.message_message_unfortunate));

		DietDialogFragment df = MessageDialogFragment.newInstance(args);
		df.show(ft, TAG_UNFORTUNATE_MESSAGE);
	}

	/**
	 * 1.GPS状態
	 * 2.Google位置情報サービスの設定ステータス
	 * を表示する
	 */
	private boolean isGpsEnable() {
		boolean ret = false;
		// Checks the GPS provider first, then the Google location setting. Only the first failing
		// check shows its settings prompt, and true is returned only when both pass.
		if (!ComFunc.getGpsEnabled(this)) {
			ComFunc.showLaunchSettingsMessage(this, R.string.message_launch_settings);
		} else if (!ComFunc.getGoogleLocationEnabled(this)) {
			ComFunc.showLaunchSettingsMessageForGoogleLocation(this);
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_TTS_CHECK_CODE:
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
			break;
		case REQUEST_CODE_KUSHIKATSU:
			// Result 9 is treated as success in the same way as RESULT_OK. Measuring then starts
			// here and the buttons are refreshed from the service status; any other code is shown
			// as a toast built by KushikatsuHelper.
			if (resultCode == Activity.RESULT_OK
					|| resultCode == 9) {
				try {
					mDietServiceBind.startMeasure();
					tryLoginGoogleServices();
					updateButtons(mDietServiceBind.getStatus(), mMode);
				} catch (RemoteException e) {
					Log.e("SmartTraining", "", e);
				}
			} else {
				Toast.makeText(mContext,
						KushikatsuHelper.createErrorMessage(mContext, resultCode),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void callKushikatsu() {
		// Builds an Intent that relaunches this activity in mode 1 with key_measure_now set and
		// the current training type. onCreate reads these extras on the receiving side, and
		// onServiceConnected then starts measuring on its own.
		int type = mSettings.getTrainingType();
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, TrainActivity.class.getName());
		shortcutIntent.putExtra("KEY_SHORTCUT", type);
		shortcutIntent.putExtra("MODE", 1);
		shortcutIntent.putExtra("key_measure_now", true);

		Intent sendIntent = KushikatsuHelper
				.buildIntentForSendIntent(shortcutIntent);

		// The timeout of 15 and the "se1" sound name are passed through to KushikatsuHelper as
		// they are.
		KushikatsuHelper.setSendTimeout(sendIntent, 15);

		KushikatsuHelper.setSoundOnSent(sendIntent, "se1");

		KushikatsuHelper.startKushikatsuForResult(this, sendIntent,
				REQUEST_CODE_KUSHIKATSU, 1);
	}

	private void showConfirmInstallKushikatsu() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle args = new Bundle();
		args.putString("key_title",
				getString(R.string.message_title_install_kushikatsu));
		args.putInt("key_icon_type", 1);
		args.putInt("key_answer_type", 1);
		args.putString("key_message",
				getString(R.string.message_confirm_install_kushikatsu));

		DietDialogFragment df = MessageDialogFragment.newInstance(args);
		df.show(ft, TAG_INSTALL_KUSHIKATSU);
	}

	@Override
	public void onOptionsMenuSelected(int type) {
		try {
			// The type is changed only while bound, service first and local copy second. If the
			// service call throws, mTrainingData keeps its old type.
			if (mDietServiceBind != null) {
				mDietServiceBind.setTrainType(type);
				mTrainingData.setTrainingType(type);
			}
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		} catch (Resources.NotFoundException e) {
			Log.e("SmartTraining", "", e);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ActionBar actionBar = getSupportActionBar();
		// Keeps the action bar list in step when the pager is swiped.
		actionBar.setSelectedNavigationItem(position);
		// Mapを表示する場合は別Activityで描画する
		if (position == 3) {
			// The map is drawn in its own activity and gets the mode and the session id.
			Intent i = new Intent(mContext, TrainRouteMapActivity.class);
			i.putExtra("MODE", mMode);
			i.putExtra("key_id", mTrainingData.getId());
			startActivity(i);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onEditResult(int type, float value) {
		try {
			// Type codes: 1 is counts and 3 is calories, both truncated to int (12.7 becomes 12);
			// 2 is distance, converted by mUc from the user's unit system. Each edit targets the
			// current session id, shows the sync spinner and sets the activity result.
			switch (type) {
			case 1:
				mDietServiceBind.setCounts(mTrainingData.getId(),
						Float.valueOf(value).intValue());
				showProgress(true);
				setResultForActivity();
				break;
			case 2:
				mDietServiceBind.setDistance(mTrainingData.getId(),
						mUc.getValueDistance(value));
				showProgress(true);
				setResultForActivity();
				break;
			case 3:
				mDietServiceBind.setCalories(mTrainingData.getId(),
						Float.valueOf(value).intValue());
				showProgress(true);
				setResultForActivity();
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		}
	}

	@Override
	public void onSetTrainMenuFragmentCallback(
			TrainMenuFragmentCallback callback) {
		// Fragments register their callback here. Until they do, most pushes to them are skipped
		// by null checks.
		mTrainMenuFragmentCallback = callback;
	}

	@Override
	public void onSetTrainControlFragmentCallback(
			TrainControlFragmentCallback callback) {
		mTrainControlFragmentCallback = callback;
	}

	@Override
	public void onSetTrainGraphFragmentCallback(TrainChartFragmentCallback callback) {
		mTrainGraphFragmentCallback = callback;
	}

	@Override
	public void onSetTrainDetailFragmentCallback(
			TrainDetailFragmentCallback callback) {
		mTrainDetailFragmentCallback = callback;
	}

	@Override
	public void onInvalidateOptionsMenuCallback() {
		supportInvalidateOptionsMenu();
	}

	private void addDataListLocation(ArrayList<LocationData> list) {
		// Replaces the session's locations with the synced list and tells the chart and detail
		// fragments to redraw.
		if (mTrainingData != null) {
			mTrainingData.setLocations(list);
			if (mTrainGraphFragmentCallback != null) {
				mTrainGraphFragmentCallback.notifyDataSetChanged();
			}
			if (mTrainDetailFragmentCallback != null) {
				mTrainDetailFragmentCallback.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(String tag, Bundle args) {
		// OK
		if (TAG_LOW_BATTERY_MESSAGE.equals(tag)) {
			// Confirming the low-battery dialog also cancels the notification with id 7.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(7);
		}
		if (TAG_INSTALL_KUSHIKATSU.equals(tag)) {
			// Confirming the install dialog goes through callKushikatsu again.
			callKushikatsu();
		}
	}

	@Override
	public void onNegativeButtonClicked(String tag, Bundle args) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume down cancels the notification with id 3. It then returns false without
			// calling super, leaving the key event unconsumed.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(3);
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void setTrainingData(TrainingData data) {
		// Only the control fragment is told here; chart and detail are notified separately by
		// their own paths.
		mTrainingData = data;
		if (mTrainControlFragmentCallback != null) {
			mTrainControlFragmentCallback.notifyDataSetChanged();
		}
	}

	private void setMode(int mode) {
		// Keeps the control fragment's mode in step with mMode whenever it has registered.
		mMode = mode;
		if (mTrainControlFragmentCallback != null) {
			mTrainControlFragmentCallback.setMode(mode);
		}
	}

	private void setGpsStatus(int status) {
		if (mTrainControlFragmentCallback != null) {
			mTrainControlFragmentCallback.setGpsStatus(status);
		}
	}

	/**
	 * Each lifecycle callback replaces mTrainingData with the service's copy, then refreshes the
	 * buttons from the new status and passes mode, service status and type to the menu fragment.
	 */
	private IMeasureServiceCallback mServiceCallback = new IMeasureServiceCallback.Stub() {
		@Override
		public void startMeasure(TrainingData trainingData) throws RemoteException {
			setTrainingData(trainingData);
			// Start sets mode 1 and reports GPS status 1 to the control fragment.
			setMode(1);
			setGpsStatus(1);
			updateButtons(mTrainingData.getStatus(), mMode);
			mTrainMenuFragmentCallback.onCallSetParams(mMode, mDietServiceBind.getStatus(), mTrainingData.getTrainingType());
		}

		@Override
		public void pauseMeasure(TrainingData trainingData) throws RemoteException {
			setTrainingData(trainingData);
			updateButtons(mTrainingData.getStatus(), mMode);
			mTrainMenuFragmentCallback.onCallSetParams(mMode, mDietServiceBind.getStatus(), mTrainingData.getTrainingType());
		}

		@Override
		public void restartMeasure(TrainingData trainingData)
				throws RemoteException {
			setTrainingData(trainingData);
			setMode(1);
			updateButtons(mTrainingData.getStatus(), mMode);
			mTrainMenuFragmentCallback.onCallSetParams(mMode, mDietServiceBind.getStatus(), mTrainingData.getTrainingType());
		}

		@Override
		public void stopMeasure(TrainingData trainingData)
				throws RemoteException {
			setTrainingData(trainingData);
			// Stop switches to mode 0, which hides the control bar, and records the session id as
			// the activity result.
			setMode(0);
			updateButtons(mTrainingData.getStatus(), mMode);
			setResultForActivity();
			mTrainMenuFragmentCallback.onCallSetParams(mMode, mDietServiceBind.getStatus(), mTrainingData.getTrainingType());
		}

		@Override
		public void updateLocation(LocationData locationData, boolean add)
				throws RemoteException {
			// The location itself is not stored here. Fragments reread the data through
			// getTrainingData, which reloads from the database in mode 1.
			if(add) {
				if (mTrainGraphFragmentCallback != null) {
					mTrainGraphFragmentCallback.notifyDataSetChanged();
				}
				if (mTrainDetailFragmentCallback != null) {
					mTrainDetailFragmentCallback.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void updateOrientation(float azimuth, float pitch, float roll)
				throws RemoteException {
		}

		@Override
		public void overtheTarget(int targetType)
				throws RemoteException {
			if (mTrainControlFragmentCallback != null) {
				mTrainControlFragmentCallback.setOverTarget(targetType);
			}
		}

		@Override
		public void updateTargetValue(int all, long value) throws RemoteException {
		}

		@Override
		public void updateTrainingData(TrainingData _trainingData)
				throws RemoteException {
			// Updates for any other session id are ignored, so only the session on screen is
			// replaced.
			if (_trainingData.getId() == mTrainingData.getId()) {
				setTrainingData(_trainingData);
			}
		}

		@Override
		public void updateSatellites(final int num) throws RemoteException {
			if (mTrainControlFragmentCallback != null) {
				mTrainControlFragmentCallback.updateSatellites(num);
			}
		}

		@Override
		public void autoStopMeasure() throws RemoteException {
			// Posted to mHandler so the button change and dialog run on the thread that created
			// the activity.
			mHandler.sendMessage(mHandler.obtainMessage(
					TrainActivity.CALLBACK_AUTOSTOP, null));
		}
	};

	/**
	 * A Handler built without a Looper attaches to the creating thread, which for an activity
	 * field is the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case CALLBACK_AUTOSTOP:
				// Forces the restart-only button layout (status 2) and shows the low-battery
				// dialog.
				updateButtons(2, mMode);
				showLowBatteryMessage();
				break;
			}
		}
	};

	private ServiceConnection dietServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mDietServiceBind = IMeasureService.Stub.asInterface(service);
				// The callback is registered first so state changes during the rest of this setup
				// reach the activity.
				mDietServiceBind.registerCallback(mServiceCallback);
				
				// Mode 0 asks Synchronizer to fetch the session's locations from the remote side;
				// the list arrives later in onProgressReceived. Without an account the spinner is
				// hidden again.
				if (mMode == 0) {
					try {
						Synchronizer.getInstance(mContext)
								.storeLocationDataListFromRemote(mTrainingData.getId());
						
						showProgress(true);
					} catch (NoAccountFoundException e) {
						Log.e("SmartTraining", "", e);
						showProgress(false);
					}
				} else if (mMode == 1) {
					// In mode 1 the service's active session, if any, replaces the local one, and
					// its locations are loaded from the database before chart and detail are
					// redrawn.
					TrainingData td = mDietServiceBind.getActiveTrainingData();
					if (td != null) {
						setTrainingData(td);
						updateButtons(mTrainingData.getStatus(), mMode);
						mTrainingData.loadLocationDataFromDb(mContext);
						if (mTrainGraphFragmentCallback != null) {
							mTrainGraphFragmentCallback.notifyDataSetChanged();
						}
						if (mTrainDetailFragmentCallback != null) {
							mTrainDetailFragmentCallback.notifyDataSetChanged();
						}
					}
				}

				if(mNowMeasure) {
					// The flag is cleared before the status check so even a skipped auto-start is
					// not retried on the next bind. It starts only when the service is idle, using
					// the shortcut training type.
					mNowMeasure = false;
					if(mDietServiceBind.getStatus() != 0) return;
					mDietServiceBind.setTrainType(mTrainingTypeFromShortcut);
					int id = mDietServiceBind.startMeasure();
					
					mTrainingData.setId(id);
					tryLoginGoogleServices();
				}
				
				// The auto-stop flag survives in settings, so the dialog also appears when the
				// screen is opened after the stop happened.
				if (mSettings.getHasAutoStoped()) {
					showLowBatteryMessage();
				}
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nulling the binder makes the click and edit handlers that check it do nothing until
			// the next connect.
			mDietServiceBind = null;
		}
	};

	@Override
	public void showProgress(boolean show) {
		// Hiding always works, but showing needs sync enabled. With sync off, showProgress(true)
		// does nothing and showProgress(false) hides the spinner.
		if (mSettings.getUseSync() || !show) {
			setSupportProgressBarIndeterminateVisibility(show);
		}
	}

	@Override
	public void onProgressReceived(Intent intent) {
		if (intent != null) {
			// State defaults to 3 when the extra is missing, and that value hides the spinner in
			// the finally block.
			int state = 3;
			try {
				state = intent.getIntExtra("key_state", 3);
				int msgAfterSync = intent.getIntExtra("key_msg_after_sync", -1);

				Log.d("SmartTraining", "state " + state);
				Log.d("SmartTraining", "msgAfterSync " + msgAfterSync);

				// Only state 2 with msgAfterSync 3 carries a location list, which is then put into
				// the session.
				if (state == 2){
					if (msgAfterSync == 3) {
						ArrayList<LocationData> locs = intent.getParcelableArrayListExtra("KEY_LOCATION_DATA_LIST");
						addDataListLocation(locs);
					}
				}
			} finally {
				// States 2 and 3 hide the spinner even if the handling above throws; other states
				// leave it showing.
				if (state == 2
						|| state == 3) {
					showProgress(false);
				}
			}
		}
	}

	@Override
	public void onChangeTarget(int type, long value) {
		try {
			switch (type) {
			case 0:
				// Type 0 is a duration split by ComFunc into hours and minutes. It is applied only
				// when exactly two parts come back and the service is bound.
				int[] result = ComFunc.getHourMinute(value);
				if (result.length == 2 && mDietServiceBind != null) {
					mDietServiceBind.setTargetDuration(result[0], result[1]);
				}
				break;

			case 3:
				// Types 3, 2 and 1 pass the value to the service as int calories, distance and
				// counts; unknown types return without a call.
				mDietServiceBind.setTargetCalories((int)value);
				break;

			case 2:
				mDietServiceBind.setTargetDistance((int)value);
				break;

			case 1:
				mDietServiceBind.setTargetCounts((int)value);
				break;

			default:
				return;

			}
		} catch (RemoteException e) {
			Log.e("SmartTraining", "", e);
		}
	}

	@Override
	public TrainingData getTrainingData() {
		// In mode 1 with the service bound, locations are reloaded from the database on every
		// call, so callers see points recorded since their last read. Otherwise the cached session
		// is returned as it is.
		if(mMode == 1 && mDietServiceBind != null) {
			mTrainingData.loadLocationDataFromDb(mContext);
		}
		return mTrainingData;
	}
}
