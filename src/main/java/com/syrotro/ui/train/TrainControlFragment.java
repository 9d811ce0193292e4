/*
 * Shows a training session's values in a list and lets the user edit recorded results in mode 0 or
 * choose a target in mode 1. The host activity must implement three listener interfaces; onAttach
 * checks this and registers the fragment back through TrainActivityCallback so the activity can
 * push updates. Target values, the active target type and GPS state live in fields, survive
 * recreation through the saved-state bundle, and are copied into the list adapter whenever it
 * exists. Satellite, location and over-target updates are queued on a Handler and applied when it
 * dispatches them.
 */
package com.syrotro.ui.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.base.DietListFragment;
import com.syrotro.ui.base.EditDialogFragment;
import com.syrotro.ui.weight.SimpleWeightActivity;
import com.syrotro.utils.ComFunc;

public class TrainControlFragment extends DietListFragment implements
SharedPreferences.OnSharedPreferenceChangeListener, TargetCommonDialogFragment.OnChangeTargetListener, TrainControlFragmentCallback{
	private static final String TAG = TrainControlFragment.class.getSimpleName();
	private final TrainControlFragment self = this;

	//for bundle
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_VALUE = "key_value";
	public static final String KEY_TRAINING_ID = "key_training_id";
	/**
	 * Keys under which onSaveInstanceState stores the target and status fields; onActivityCreated
	 * reads them back with the same keys.
	 */
	public static final String KEY_TARGET_COUNTS = "key_target_counts";
	public static final String KEY_TARGET_DISTANCE = "key_target_distance";
	public static final String KEY_TARGET_HOUR = "key_target_hour";
	public static final String KEY_TARGET_MINUTE = "key_target_minute";
	public static final String KEY_TARGET_CALORIES = "key_target_calories";
	public static final String KEY_LAST_SET_TARGET = "key_last_set_target";
	public static final String KEY_OVER_TARGET_TYPE = "key_over_target_type";
	public static final String KEY_GPS_STATUS = "key_gps_status";
	public static final String KEY_SATELLITES = "key_satellites";

	/**
	 * Message codes for mHandler; the code decides which field a queued message updates and what
	 * type its obj must have.
	 */
	protected static final int CALLBACK_LOCATION = 5;
	protected static final int CALLBACK_TARGET_DURATION = 9;	
	protected static final int CALLBACK_TARGET_DISTANCE = 10;	
	protected static final int CALLBACK_TARGET_STEPS = 11;	
	protected static final int CALLBACK_TARGET_CALORIES = 12;	
	protected static final int CALLBACK_OVERTARGET = 13;	
	protected static final int CALLBACK_SATELLITE = 14;

	private ListView listView;
	/**
	 * Static, so every instance shares one helper, and each onCreateView replaces it.
	 */
	private static DietDbHelper dbh;
	private Context mContext;
	private int mCurrentPosition = AdapterView.INVALID_POSITION;
	private UnitConverter mUc;
	private TrainControlListAdapter listAdapter;
	private int mTargetCounts = 0;
	private int mTargetDistance = 0;
	private int mTargetHour = 0;
	private int mTargetMinute = 0;
	private int mTargetCalories = 0;
	/**
	 * Active target type: 0 duration, 1 steps, 2 distance, 3 calories. It selects which stored
	 * target value is handed to the adapter.
	 */
	private int mLastSetTargetType = 0;
	private int mOverTargetType;
	private int mSatellites = 0;
	private int mGpsStatus = 0;

	private TargetCommonDialogFragment.OnEditResultListener mEditResultListener;
	private TargetCommonDialogFragment.OnChangeTargetListener mChangeTargetListener;
	private TrainActivityCallback mActivityCallback;
	/**
	 * 0 means result editing and 1 means target selection, as onListItemClick reads it. It stays
	 * INVALID_POSITION (-1) until onCreateView reads the "MODE" argument.
	 */
	private int mMode = AdapterView.INVALID_POSITION;

	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each cast turns a host that lacks the interface into a ClassCastException with a
		// specific message, so attaching fails at once.
		try{
			// コンテナActivityが実装すべきリスナーインターフェースを指定する。
			mEditResultListener = (TargetCommonDialogFragment.OnEditResultListener)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(
					"activity does not support OnEditResultListener");
		}
		try{
			// コンテナActivityが実装すべきリスナーインターフェースを指定する。
			mChangeTargetListener = (TargetCommonDialogFragment.OnChangeTargetListener)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(
					"activity does not support OnChangeTargetListener");
		}
		try{
			// コンテナActivityが実装すべきリスナーインターフェースを指定する。
			mActivityCallback = (TrainActivityCallback)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(
					"activity does not support TrainActivityCallback");
		}
		// Registration happens at attach time, before onActivityCreated builds the adapter, so
		// callbacks may arrive while listAdapter is still null; the null checks below cover that
		// window.
		mActivityCallback.onSetTrainControlFragmentCallback(this);
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Paired with the unregister in onDestroy so the settings object drops its reference to
		// this fragment.
		settings.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getSherlockActivity();
		mUc = new UnitConverter(mContext, GeneralSettings.getInstance(mContext).getUnitSystem());
		dbh = new DietDbHelper(mContext.getApplicationContext());
		Bundle bundle = getArguments();
		// Arguments must be set; a null bundle throws here. A missing "MODE" key reads as 0, which
		// is result-editing mode.
		mMode = bundle.getInt("MODE");
		
		View v = inflater.inflate(R.layout.train_list_fragment, container, false);
		listView = (ListView)v.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("key_current_position", mCurrentPosition);
		outState.putInt("MODE", mMode);
		outState.putInt(KEY_TARGET_COUNTS, mTargetCounts);
		outState.putInt(KEY_TARGET_DISTANCE, mTargetDistance);
		outState.putInt(KEY_TARGET_HOUR, mTargetHour);
		outState.putInt(KEY_TARGET_MINUTE, mTargetMinute);
		outState.putInt(KEY_TARGET_CALORIES, mTargetCalories);
		outState.putInt(KEY_LAST_SET_TARGET, mLastSetTargetType);
		outState.putInt(KEY_OVER_TARGET_TYPE, mOverTargetType);
		outState.putInt(KEY_GPS_STATUS, mGpsStatus);
		outState.putInt(KEY_SATELLITES, mSatellites);
		Log.d("SmartTraining", "mMode " + mMode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Recreation path. setMode only stores the mode here, because listAdapter is not built
		// yet; the constructor below receives mMode.
		if(savedInstanceState != null) {
			mCurrentPosition =
					savedInstanceState.getInt("key_current_position");
			setMode(savedInstanceState.getInt("MODE"));
			mTargetCounts = savedInstanceState.getInt(KEY_TARGET_COUNTS);
			mTargetDistance = savedInstanceState.getInt(KEY_TARGET_DISTANCE);
			mTargetHour = savedInstanceState.getInt(KEY_TARGET_HOUR);
			mTargetMinute = savedInstanceState.getInt(KEY_TARGET_MINUTE);
			mTargetCalories = savedInstanceState.getInt(KEY_TARGET_CALORIES);
			mLastSetTargetType = savedInstanceState.getInt(KEY_LAST_SET_TARGET);
			mOverTargetType = savedInstanceState.getInt(KEY_OVER_TARGET_TYPE);
			mGpsStatus = savedInstanceState.getInt(KEY_GPS_STATUS);
			mSatellites = savedInstanceState.getInt(KEY_SATELLITES);
			Log.d("SmartTraining", "mCurrentPosition " + mCurrentPosition);
			Log.d("SmartTraining", "mMode " + mMode);
		} else { //first time initialize
			// First start: targets come from settings, and the stored duration is split into hour
			// and minute.
			mTargetCounts = settings.getTargetValueSteps();
			mTargetDistance = settings.getTargetValueDistance();
			mTargetCalories = settings.getTargetValueCalories();
			int[] ret = ComFunc.getHourMinute(settings.getTargetValueDuration());
			mTargetHour = ret[0];
			mTargetMinute = ret[1];
			mLastSetTargetType = settings.getTargetType();
		}
		
		// target types: 0 = duration, 1 = steps, 2 = distance, 3 = calories
		long targetValue = 0;
		// Picks the value for the active type. For example, type 1 with mTargetCounts 8000 gives
		// 8000, and type 0 recombines the hour and minute. An unknown type leaves 0.
		switch(mLastSetTargetType) {
		case 0:
			targetValue = ComFunc.getTime(mTargetHour, mTargetMinute);
			break;
		case 1:
			targetValue = (long)mTargetCounts;
			break;
		case 2:
			targetValue = (long)mTargetDistance;
			break;
		case 3:
			targetValue = (long)mTargetCalories;
			break;
		default:
			break;
		}

		listAdapter = new TrainControlListAdapter(mContext, mActivityCallback.getTrainingData(),
				false, settings.getUsePedometer(), mMode, mLastSetTargetType, targetValue);
		// Status set after construction so values restored from the bundle reach the new adapter.
		listAdapter.setOverTargetType(mOverTargetType);
		listAdapter.setGpsStatus(mGpsStatus);
		listAdapter.setSatellites(mSatellites);
		
		setListAdapter(listAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row tag is a numeric string; a non-numeric tag throws NumberFormatException. Tag 2
		// is the place row and shows a toast in every mode.
		int tag = Integer.valueOf(listAdapter.getItem(position).getTag());
		Log.d("SmartTraining", "Item clicked: " + id);
		if (tag == 2) {
			showPlaceToast();
			return;
		}

		TrainingData trainingData = mActivityCallback.getTrainingData();
		// Results are editable only in mode 0, with training data whose rally id is -1. Mode 1
		// opens target dialogs, and any other mode ignores the click.
		if (mMode == 0 && trainingData != null && trainingData.getRallyId() == -1) {
			showEditDialog(tag, trainingData);
		} else if (mMode == 1) {
			showTargetDialog(tag);
		}
	}

	/**
	 * Fills a custom toast view with start and end places. The activity's training data must be
	 * non-null here.
	 */
	private void showPlaceToast() {
		TrainingData trainingData = mActivityCallback.getTrainingData();
		View v = LayoutInflater.from(mContext).inflate(R.layout.toast_place, null);
		TextView tv = (TextView) v.findViewById(R.id.toast_place_start);
		tv.setText(trainingData.getStartPlace());
		tv = (TextView) v.findViewById(R.id.toast_place_end);
		tv.setText(trainingData.getEndPlace());
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast t = Toast.makeText(mContext, "", 0);
		t.setView(v);
		v.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.toast_frame));
		t.show();
	}

	/**
	 * The edit result goes to the activity's OnEditResultListener, not back to this fragment.
	 */
	private void showEditDialog(int tag, TrainingData trainingData) {
		// only steps (4), distance (5) and calories (6) can be edited
		if (tag != 4
				&& tag != 5
				&& tag != 6) {
			Toast.makeText(mContext, R.string.message_dont_support_edit_result, 0).show();
			return;
		}

		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle bundle = new Bundle();
		String type = "";
		switch(tag) {
		case 4:
			type = mContext.getString(R.string.string_step_count);
			break;
		case 5:
			type = mContext.getString(R.string.string_distance);
			break;
		case 6:
			type = mContext.getString(R.string.string_calories);
			break;

		}
		String title = mContext.getString(R.string.message_edit_result) + ":" + type;
		bundle.putString("key_title", title);

		String value = "";
		String unit = "";
		int inputType = InputType.TYPE_CLASS_NUMBER;
		// The current value is prefilled as text. Only distance allows decimal input, since it is
		// shown converted to the user's unit system.
		if (tag == 4) {
			value = String.valueOf(trainingData.getCounts());
			unit = mUc.getUnitString(7);
		} else if (tag == 5) {
			value = mUc.getViewDistanceWithFormat(trainingData.getDistance());
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			unit = mUc.getUnitString(0);

		} else if (tag == 6) {
			value = CommonDefine.DF0.format(trainingData.getCalories());
			unit = mUc.getUnitString(4);
		}

		bundle.putString("key_unit", unit);
		bundle.putInt("key_input_type", inputType);
		bundle.putString("key_value", value);
		bundle.putInt("key_tag", tag);

		EditDialogFragment ef = EditDialogFragment.newInstance(bundle);
		ef.setOnEditResultListener(mEditResultListener);
		ef.show(ft, "dialog");
	}

	/**
	 * Tag 0 starts SimpleWeightActivity with request code 8, which onActivityResult answers by
	 * redrawing the list. Tags 3 to 6 open dialogs that report back through onChangeTarget on this
	 * fragment; other tags show a toast.
	 */
	private void showTargetDialog(int tag) {
		switch (tag) {

		case 0:
			Intent i = new Intent(getActivity(), SimpleWeightActivity.class);
			i.putExtra("key_from_shortcut", 2);
			startActivityForResult(i, 8);
			break;

		case 3:
			showTargetDialogTimePicker(mTargetHour, mTargetMinute);
			break;

		case 4:
			showTargetDialogFloat(tag, mTargetCounts);
			break;

		case 5:
			showTargetDialogFloat(tag, mTargetDistance);
			break;

		case 6:
			showTargetDialogCalories();
			break;

		default:
			Toast.makeText(mContext, R.string.message_dont_support_edit_target, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 8 is handled, and the result code is ignored, so the list is redrawn
		// even when the user cancels.
		switch(requestCode) {
		case 8:
			listAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void showTargetDialogTimePicker(int targetHour, int targetMinute) {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle bundle = new Bundle();
		String title = mContext.getString(R.string.message_select_target) + ":" 
				+ mContext.getString(R.string.string_duration);
		bundle.putString("key_title", title);
		bundle.putInt("key_hour", targetHour);
		bundle.putInt("key_minute", targetMinute);
		TargetTimePickerDialogFragment ef = TargetTimePickerDialogFragment.newInstance(bundle);
		ef.setOnChangeTargetListener(this);
		ef.show(ft, "dialog");
	}

	private void showTargetDialogFloat(int tag, int targetValue) {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle bundle = new Bundle();
		String type = "";
		String unit = "";
		// key_dig is 1000 for steps and 1 for distance. The distance unit is km when the unit
		// system is 0 and miles otherwise.
		int dig = 1;
		if (tag == 4) {
			type = mContext.getString(R.string.string_step_count);
			unit = mContext.getString(R.string.string_unit_step);
			dig = 1000;
		}
		if (tag == 5) {
			type = mContext.getString(R.string.string_distance);
			if (mUc.getUnitSystem() == 0) {
				unit = mContext.getString(R.string.string_unit_km);
			} else {
				unit = mContext.getString(R.string.string_unit_mile);
			}
			dig = 1;
		}

		String title = mContext.getString(R.string.message_select_target) + ":" + type;
		bundle.putString("key_title", title);
		bundle.putString("key_unit", unit);
		bundle.putInt("key_dig", dig);
		bundle.putInt("key_input_type", InputType.TYPE_CLASS_NUMBER);
		// Stored as an int here, while the edit and calories dialogs put key_value as a string.
		bundle.putInt("key_value", targetValue);
		bundle.putInt("key_target", tag);

		TargetFloatDialogFragment ef = TargetFloatDialogFragment.newInstance(bundle);
		ef.setOnChangeTargetListener(this);
		ef.show(ft, "dialog");
	}

	/**
	 * The calorie dialog is always prefilled with the fixed string "1", not with mTargetCalories.
	 */
	private void showTargetDialogCalories() {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		Bundle bundle = new Bundle();
		String type = mContext.getString(R.string.string_calories);
		String unit = "";
		int dig = 1;
		unit = mContext.getString(R.string.string_unit_items);


		String title = mContext.getString(R.string.message_select_target) + ":" + type;
		bundle.putString("key_title", title);
		bundle.putString("key_unit", unit);
		bundle.putInt("key_dig", dig);
		bundle.putInt("key_input_type", InputType.TYPE_CLASS_NUMBER);
		bundle.putString("key_value", "1");

		TargetCaloriesDialogFragment ef = TargetCaloriesDialogFragment.newInstance_2(bundle);
		ef.setOnChangeTargetListener(this);
		ef.show(ft, "dialog");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any change to the location-service preference resets GPS status to 0, whatever the new
		// value.
		if (key.equalsIgnoreCase("pref_key_location_service")) {
			setGpsStatus(0);
		}
	}

	@Override
	public void onChangeTarget(int type, long value) {
		// Target dialogs call this; setTarget then forwards the change to the activity too.
		setTarget(type, value);
	}

	@Override
	public void notifyDataSetChanged() {
		if (listAdapter != null) {
			// Rebuilds the rows from the activity's current training data. Calls that arrive
			// before the adapter exists are dropped.
			listAdapter.recreateArrayListData(mActivityCallback.getTrainingData());
		}
	}

	@Override
	public void setMode(int mode) {
		mMode = mode;
		// アダプタのmodeにも伝える
		if (listAdapter != null) {
			listAdapter.setMode(mMode);
		}
	}

	@Override
	public void setTarget(int type, long value) {
		// Type 0 takes a duration that ComFunc splits into hour and minute, applied only when
		// exactly two parts come back. Other types are narrowed with intValue, which keeps only
		// the low 32 bits, so values above Integer.MAX_VALUE wrap.
		switch(type) {
		case 0:
			int[] ret = ComFunc.getHourMinute(value);
			if(ret.length == 2) {
				mTargetHour = ret[0];
				mTargetMinute = ret[1];
			}
			break;
		case 1:
			mTargetCounts = ((Long)value).intValue();
			break;
		case 2:
			Log.d("SmartTraining", "value " + value);
			mTargetDistance = ((Long)value).intValue();
			break;
		case 3:
			mTargetCalories = ((Long)value).intValue();
			break;
		}
		// Recorded even for an unknown type, so the adapter and the saved state can hold a type
		// that matches no stored value.
		mLastSetTargetType = type;

		if (listAdapter != null) {
			// The adapter is updated and redrawn first, then the activity is told, so one dialog
			// change reaches both the list and the host.
			listAdapter.setTargetValue(type, value);
			listAdapter.notifyDataSetChanged();
		}
		if (mChangeTargetListener != null) {
			mChangeTargetListener.onChangeTarget(type, value);
		}
	}

	@Override
	public void updateSatellites(int num) {
		// Queued rather than applied directly; the handler unboxes the Integer.
		mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_SATELLITE, new Integer(num)));
	}

	@Override
	public void addLocationData(LocationData locationData) {
		// The location itself is unused. Any fix only marks GPS status 2 when the message is
		// dispatched.
		mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_LOCATION, null));
	}

	@Override
	public void setGpsStatus(int status) {
		mGpsStatus = status;
		if (listAdapter != null) {
			listAdapter.setGpsStatus(status);
		}
	}

	@Override
	public void setOverTarget(int targetType) {
		// targetType is autoboxed to Integer, which the handler casts back.
		mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_OVERTARGET, targetType));
	}

	/**
	 * Overriding dispatchMessage handles every message directly instead of going through
	 * handleMessage. The handler is created with the fragment, so it runs on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case CALLBACK_LOCATION:
				setGpsStatus(2);
				break;
			case CALLBACK_SATELLITE:
				setSatellites((Integer)msg.obj);
				break;
			case CALLBACK_TARGET_DURATION:
				setTarget(0, (Long)msg.obj);
				break;
			case CALLBACK_TARGET_DISTANCE:
				// Distance, steps and calories messages need an Integer obj and duration needs a
				// Long; any other type throws ClassCastException. The Integer widens to long for
				// setTarget.
				setTarget(2, (Integer)msg.obj);
				break;
			case CALLBACK_TARGET_STEPS:
				setTarget(1, (Integer)msg.obj);
				break;
			case CALLBACK_TARGET_CALORIES:
				setTarget(3, (Integer)msg.obj);
				break;
			case CALLBACK_OVERTARGET:
				mOverTargetType = (Integer)msg.obj;
				if(listAdapter != null) {
					listAdapter.setOverTargetType(mOverTargetType);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Kept in a field so onSaveInstanceState can store it even when no adapter exists yet.
	 */
	private void setSatellites(int num) {
		mSatellites = num;
		if (listAdapter != null) {
			listAdapter.setSatellites(num);
		}
	}
}
