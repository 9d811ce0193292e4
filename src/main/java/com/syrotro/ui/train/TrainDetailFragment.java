/*
 * Shows the recorded training locations as a list under a header row of column titles, each title
 * made of a label and a unit string from UnitConverter. The hosting activity must implement
 * TrainActivityCallback. onAttach registers this fragment with it, so the activity can later push
 * new data through notifyDataSetChanged, and onCreateView reads the initial locations from the
 * activity's training data. GeneralSettings decides whether the altitude, speed, cadence and heart
 * rate columns appear. Between onCreateView and onDestroyView the fragment listens for preference
 * changes and updates both the header visibility and the adapter. An options menu item opens a
 * legend dialog, and a positive answer there re-applies the header visibility.
 */
package com.syrotro.ui.train;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.settings.Define;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.base.DietDialogFragment;
import com.syrotro.ui.base.DietListFragment;

public class TrainDetailFragment extends DietListFragment implements DietDialogFragment.Callbacks, 
									TrainDetailFragmentCallback, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = TrainDetailFragment.class.getSimpleName();
	private final TrainDetailFragment self = this;
	
	private TrainDetailAdapter mListAdapter;
	private ListView mListView;
	
	private TextView mTvTime;
	private TextView mTvDistance;
	private TextView mTvAltitude;
	private TextView mTvSpeed;
	private TextView mTvCadence;
	private TextView mTvHeartrate;
	
	private UnitConverter mUc;
	private GeneralSettings mSettings;
	private TrainActivityCallback mActivityCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails during attach if the host lacks the callback, because later code uses
		// mActivityCallback without a null check.
		if(!(activity instanceof TrainActivityCallback)) {
			throw new ClassCastException("activity does not support TrainActivityCallback");
		}

		mActivityCallback = (TrainActivityCallback) activity;
		// Registration lets the activity call back into notifyDataSetChanged when training data
		// changes.
		mActivityCallback.onSetTrainDetailFragmentCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the legend item is missing.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getSherlockActivity();
		
		mSettings = GeneralSettings.getInstance(mContext);
		// The listener is registered here and removed in onDestroyView, so preference changes only
		// arrive while the header views and the adapter exist.
		mSettings.registerOnSharedPreferenceChangeListener(this);
		
		// The unit system is read once here, so the header unit labels built in addHeaderView
		// reflect the setting at view creation.
		mUc = new UnitConverter(mContext, mSettings.getUnitSystem());
		
		View root = inflater.inflate(R.layout.train_detail_fragment, container, false);
		mListView = (ListView) root.findViewById(android.R.id.list);
		mListView.setScrollingCacheEnabled(false);
		
		// addHeaderView must run before showHeaderText, because it assigns the TextView fields
		// that showHeaderText uses. It also runs before setAdapter, which older ListView versions
		// require for headers.
		addHeaderView(getActivity(), mListView);
		showHeaderText();
		
		// The adapter receives the four show flags at creation; later changes reach it through the
		// setters in onSharedPreferenceChanged.
		mListAdapter = new TrainDetailAdapter(
				mContext, 
				R.layout.train_detail_list_item,
				mSettings.getShowTrainAltitude(), 
				mSettings.getShowTrainSpeed(), 
				mSettings.getShowTrainCadence(),
				mSettings.getShowTrainHeartRate());
			
		// The initial rows are the locations held by the activity's training data at the moment
		// the view is built.
		mListAdapter.addAll(mActivityCallback.getTrainingData().getLocations());
		mListView.setAdapter(mListAdapter);
		
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mSettings.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	private void addHeaderView(Context context, ListView listView) {
		// The header is inflated without a parent because the ListView supplies its own layout
		// params when the header is added.
		View header = LayoutInflater.from(context).inflate(R.layout.train_detail_list_header, null);
		// Each header cell shows the label on one line and the unit in parentheses below it. For
		// example, label L and unit U become "L\n(U)".
		String format = "%s\n(%s)";
		
		// add a header
		mTvTime = (TextView)header.findViewById(R.id.train_detail_list_item_time);
		String hsTime = String.format(format, 
				context.getString(R.string.string_duration), 
				mUc.getUnitString(9));
		mTvTime.setText(hsTime);

		mTvDistance = (TextView)header.findViewById(R.id.train_detail_list_item_distance);
		String hsDistance = String.format(format, 
				context.getString(R.string.string_distance), 
				mUc.getUnitString(0));
		mTvDistance.setText(hsDistance);
		
		mTvAltitude = (TextView)header.findViewById(R.id.train_detail_list_item_altitude);
		String hsAltitude = String.format(format, 
				context.getString(R.string.menu_item_axis_altitude), 
				mUc.getUnitString(8));
		mTvAltitude.setText(hsAltitude);
		
		mTvSpeed = (TextView)header.findViewById(R.id.train_detail_list_item_speed);
		String hsSpeed = String.format(format, 
				context.getString(R.string.string_speed), 
				mUc.getUnitString(3));
		mTvSpeed.setText(hsSpeed);
		
		mTvCadence = (TextView)header.findViewById(R.id.train_detail_list_item_cadence);
		String hsCadence = String.format(format, 
				context.getString(R.string.string_cadence), 
				mUc.getUnitString(6));
		mTvCadence.setText(hsCadence);

		mTvHeartrate = (TextView)header.findViewById(R.id.train_detail_list_item_heartrate);
		String hsHeartrate = String.format(format, 
				context.getString(R.string.string_heartrate), 
				mUc.getUnitString(5));
		mTvHeartrate.setText(hsHeartrate);
		
		// add headerView
		mListView.addHeaderView(header, null, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The id Define.MENU_SELECT_LEGEND is what onOptionsItemSelected matches.
		// SHOW_AS_ACTION_NEVER keeps the item in the overflow menu.
		MenuItem menuItem = menu.add(Menu.NONE, Define.MENU_SELECT_LEGEND, 0, R.string.menu_item_history_graph_legend);
		menuItem.setIcon(R.drawable.ic_chart_light);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for other ids lets other handlers of the same menu process them.
		boolean bRet = true;
		
		if(item.getItemId() == Define.MENU_SELECT_LEGEND) {
	            // show selected legend
	            DialogFragment newFragment = 
	                TrainSelectLegendDialogFramgnet.newInstance(this, 7);
	            // The dialog is hosted by the activity's support fragment manager. Its positive
	            // result comes back through onPositiveButtonClicked, which compares the tag with
	            // the dialog's class name.
	            newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

		} else {
			bRet = false;
		}
		
		return bRet;
	}

	@Override
	public void notifyDataSetChanged() {
		// The activity may call this before onCreateView has built the adapter. In that case
		// nothing is added, and the data is loaded when the view is created.
		if(mListAdapter != null) {
			mListAdapter.addAll(mActivityCallback.getTrainingData().getLocations());
		}
	}
	
	private void showHeaderText() {
		// GONE rather than INVISIBLE removes hidden columns from the layout, so the remaining
		// header cells take up the space.
		mTvAltitude.setVisibility(mSettings.getShowTrainAltitude() ? View.VISIBLE : View.GONE);
		mTvSpeed.setVisibility(mSettings.getShowTrainSpeed() ? View.VISIBLE : View.GONE);
		mTvCadence.setVisibility(mSettings.getShowTrainCadence() ? View.VISIBLE : View.GONE);
		mTvHeartrate.setVisibility(mSettings.getShowTrainHeartRate() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPositiveButtonClicked(String tag, Bundle args) {
		// Only the legend dialog's confirmation triggers a refresh, which re-reads the four show
		// flags from settings.
		if(tag.equals(TrainSelectLegendDialogFramgnet.class.getSimpleName())) {
			showHeaderText();
		}
	}

	@Override
	public void onNegativeButtonClicked(String tag, Bundle args) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any of the four column keys refreshes the header; keys are compared case-insensitively.
		if(key.equalsIgnoreCase("pref_key_show_train_cadence")
				|| key.equalsIgnoreCase("pref_key_show_train_altitude")
				|| key.equalsIgnoreCase("pref_key_show_train_speed")
				|| key.equalsIgnoreCase("pref_key_show_train_heart_rate")) {

			showHeaderText();
		}
		
		if(key.equalsIgnoreCase("pref_key_show_train_altitude")) {
			// When a key is absent, altitude and speed default to shown and cadence and heart rate
			// default to hidden, matching the defaults used below.
			mListAdapter.setShowTrainAltitude(sharedPreferences.getBoolean(key, true));
		}

		if(key.equalsIgnoreCase("pref_key_show_train_speed")) {
			mListAdapter.setShowTrainSpeed(sharedPreferences.getBoolean(key, true));
		}
		
		if(key.equalsIgnoreCase("pref_key_show_train_cadence")) {
			mListAdapter.setShowTrainCadence(sharedPreferences.getBoolean(key, false));
		}

		if(key.equalsIgnoreCase("pref_key_show_train_heart_rate")) {
			mListAdapter.setShowTrainHeartRate(sharedPreferences.getBoolean(key, false));
		}
	}
}
