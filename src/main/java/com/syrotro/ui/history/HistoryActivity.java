/*
 * The main history screen. It hosts the history list fragment, a headless menu fragment and, on
 * demand, a chart fragment, and holds buttons that open the training, weight and rally screens.
 * Fragments hand it their callbacks through HistoryActivityCallback, and it uses them to refresh
 * the list or redraw the graph when child activities return. Between onResume and onPause it binds
 * to MeasureService and registers a callback, so a measurement started or already running sends
 * the user to TrainActivity.
 */
package com.syrotro.ui.history;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.syrotro.R;
import com.syrotro.common.ui.base.ActivityProgressCallback;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.ui.base.DietFragmentActivity;
import com.syrotro.ui.common.CommonMenuFragment;
import com.syrotro.ui.common.DietGraphFragmentCallback;
import com.syrotro.ui.initialize.InitializeActivity;
import com.syrotro.ui.rally.RallyActivity2;
import com.syrotro.ui.train.TrainActivity;
import com.syrotro.ui.weight.SimpleWeightActivity;

public class HistoryActivity
	extends DietFragmentActivity 
	implements View.OnClickListener, View.OnLongClickListener,
	OptionsMenuSelectedListener,
	HistoryActivityCallback, OnUpdateTrainingDataListener, ActivityProgressCallback {
	private static final String TAG = HistoryActivity.class.getSimpleName();

	private final HistoryActivity self = this;

	private Button startMeasureButton, weightButton, rallyButton;
	private HistoryListFragmentCallback mHistoryListFragmentCallback;
	private DietGraphFragmentCallback mHistoryGraphFragmentCallback;
	private IMeasureService measureServiceBind = null;
	/**
	 * True from onCreate until the first service connection after it, which tells that connection
	 * apart from rebinding in a later onResume.
	 */
	private boolean fromCreate = false;
	
	/**
	 * Bound in onResume and unbound in onPause, so a connection exists only while the activity is
	 * in the foreground.
	 */
	private ServiceConnection measureServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			measureServiceBind = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				measureServiceBind = IMeasureService.Stub.asInterface(service);
				measureServiceBind.registerCallback(callback);
				try {
					// 測定中の場合アクティビティを移動する
					if (measureServiceBind.getStatus() != 0) {
						if (fromCreate) {
							TrainingData data = measureServiceBind.getActiveTrainingData();
							startTrainActivity(1, false, data);
						} else {
							HistoryActivity.this.finish();
						}
					}
				} catch (RemoteException e) {
					Log.e("SmartTraining", "", e);
				}
				// Cleared even when getStatus throws, because the inner catch swallows that error;
				// if registerCallback throws, the flag stays set.
				fromCreate = false;
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}
	};
	
	/**
	 * Of these service callbacks only startMeasure acts: it opens TrainActivity with a fresh
	 * TrainingData and ignores the one passed in.
	 */
	private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {
		@Override
		public void startMeasure(TrainingData trainingData) throws RemoteException {
			TrainingData newTrainingData = new TrainingData();
			
			startTrainActivity(1, false, newTrainingData);
		}

		@Override
		public void pauseMeasure(TrainingData trainingData) throws RemoteException {
		}

		@Override
		public void restartMeasure(TrainingData trainingData) throws RemoteException {
		}

		@Override
		public void stopMeasure(TrainingData trainingData) throws RemoteException {
		}

		@Override
		public void updateLocation(LocationData locationData, boolean fromLocationListener)
		throws RemoteException {
		}
		@Override
		public void updateTargetValue(int target, long targetValue)
		throws RemoteException {
		}

		@Override
		public void updateOrientation(float x, float y, float z)
		throws RemoteException {
		}
		
		@Override
		public void updateSatellites(int satellites) throws RemoteException {
		}

		@Override
		public void updateTrainingData(TrainingData trainingData)
		throws RemoteException {
		}

		@Override
		public void overtheTarget(int targetType) throws RemoteException {
		}

		@Override
		public void autoStopMeasure() throws RemoteException {
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.history_activity);
		
		showProgress(false);
		
		fromCreate = true;
		startMeasureButton = (Button) findViewById(R.id.history_activity_btn_start);
		startMeasureButton.setOnClickListener(this);
		startMeasureButton.setOnLongClickListener(this);

		weightButton = (Button) findViewById(R.id.history_activity_btn_weight);
		weightButton.setOnClickListener(this);

		rallyButton = (Button) findViewById(R.id.history_activity_btn_rally);
		rallyButton.setOnClickListener(this);

		// adLayout is not declared in this class and is prepared by the base activity's helper.
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		prepareAdLayout(adLayout);
		
		// Only on a fresh start; on recreation the fragment manager restores the list and menu
		// fragments itself.
		if (savedInstanceState == null) {
			HistoryListFragment f = newListFragment();
			addFragment(f, true, false);

			final FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Looking up the tag first keeps a single headless menu fragment.
			Fragment fmf = fm.findFragmentByTag("menuFragment");
			
			/* Init */
			if (fmf == null) {
				fmf = new CommonMenuFragment();
				ft.add(fmf, "menuFragment");
			}
			
			ft.commit();
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		
		// First run opens setup with request code 11, and its result triggers a full list reload
		// whatever the result code.
		if (!mSettings.isInitialized()) {
			Intent intent = new Intent(this, InitializeActivity.class);
			startActivityForResult(intent, 11);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		boolean used = false;
		
		if (v == startMeasureButton) {
			// A long press sets key_measure_now to true, while a plain click passes false.
			startTrainActivity(1, true, new TrainingData());
			used = true;
		}
		
		return used;
	}

	/**
	 * Always uses mode 1 and request code 2, so every return from TrainActivity is handled by case
	 * 2 of onActivityResult.
	 */
	private void startTrainActivity(int mode, boolean measureNow, TrainingData data) {
		Intent intent = new Intent(this, TrainActivity.class);
		intent.putExtra("MODE", mode);
		intent.putExtra("key_measure_now", measureNow);
		intent.putExtra("KEY_SHORTCUT", mSettings.getTrainingType());
		intent.putExtra("TRAINING_DATA", data);
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onClick(View v) {
		if (v == startMeasureButton) {
			startTrainActivity(1, false, new TrainingData());
		} else if (v == weightButton) {
			Intent intent = new Intent(this, SimpleWeightActivity.class);
			intent.putExtra("key_from_shortcut", 0);
			// Started without a result, so returning from the weight screen refreshes nothing
			// here.
			startActivity(intent);
		} else if (v == rallyButton) {
			Intent intent = new Intent(this, RallyActivity2.class);
			startActivityForResult(intent, 12);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case 11:
			// Call update
			mHistoryListFragmentCallback.onCallUpdateActivityForFull();
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// TrainActivity returns the id of the training record it changed; the list updates
				// just that record and the graph redraws.
				int id = data.getExtras().getInt("RESULT_KEY_CONTROL_ACTIVITY");
				
				if (mHistoryListFragmentCallback != null) {
					mHistoryListFragmentCallback.onCallUpdateActivityForUpdateData(id);
				}
				if (mHistoryGraphFragmentCallback != null) {
					mHistoryGraphFragmentCallback.onCallInvalidateGraph();
				}
			}
			
			break;
		case 12:
			if (mHistoryListFragmentCallback != null) {
				mHistoryListFragmentCallback.onCallUpdateActivityForFull();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = new Intent(this, MeasureService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, measureServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			if (measureServiceBind != null) {
				// Unregistering before unbinding stops the service from calling back into a paused
				// activity.
				measureServiceBind.unregisterCallback(callback);
			}
        } catch (RemoteException e) {
        	Log.e("SmartTraining", "", e);
        }
        if (measureServiceConnection != null) {
        	unbindService(measureServiceConnection);
        }
	}
	
	@Override
	public void onOptionsMenuSelected(int itemId) {
		// Any menu item toggles the chart: with an empty back stack it pushes a new chart
		// fragment, otherwise it removes the top fragment.
		int count = mFm.getBackStackEntryCount();
		
		if (count == 0) {
			HistoryChartFragment f = newGraphFragment();
			addFragment(f, false, true);
		} else {
			removeFragment();
		}
	}

	private HistoryListFragment newListFragment() {
		HistoryListFragment f = (HistoryListFragment) Fragment.instantiate(
				self, HistoryListFragment.class.getName(), new Bundle());
	      // Retained so the fragment instance survives configuration changes instead of being
	      // rebuilt.
	      f.setRetainInstance(true);

	      return f;
	}

	private HistoryChartFragment newGraphFragment() {
		HistoryChartFragment f = (HistoryChartFragment) Fragment.instantiate(
				self, HistoryChartFragment.class.getName(), new Bundle());
	      f.setRetainInstance(true);

	      return f;
	}
	
	@Override
	public void OnSetHistoryListFragmentCallback(HistoryListFragmentCallback c) {
		// Set when the list fragment registers itself; until then the field is null.
		mHistoryListFragmentCallback = c;
	}

	@Override
	public void OnSetHistoryGraphFragmentCallback(DietGraphFragmentCallback c) {
		mHistoryGraphFragmentCallback = c;
	}
	
	@Override
	public void OnSetProgressCallback(boolean visibility) {
		this.setSupportProgressBarIndeterminateVisibility(visibility);
	}
	
	@Override
	public void onUpdateTrainingData(int id) {
		// Forwards edits reported by OnUpdateTrainingDataListener to the list fragment.
		mHistoryListFragmentCallback.onCallUpdateActivityForUpdateData(id);
	}
	
	@Override
	public void onDeleteTrainingData(int id) {
		mHistoryListFragmentCallback.onCallUpdateActivityForDeleteData(id);
	}

	@Override
	public void onDeleteAllTrainingData() {
		mHistoryListFragmentCallback.onCallUpdateActivityForDeleteAllData();
	}
	
	@Override
	public void showProgress(boolean visibility) {
		// Hiding always goes through; showing only happens with sync enabled, so
		// showProgress(true) does nothing when sync is off.
		if (mSettings.getUseSync() || (!visibility)) {
			setSupportProgressBarIndeterminateVisibility(visibility); 
		}
	}
}
