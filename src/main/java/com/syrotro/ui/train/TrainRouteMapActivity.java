/*
 * Shows a training route on a Google map. The route is either a stored training (mode 0, read from
 * the database) or the training the measure service is currently recording. After binding to the
 * service in onResume, the connection loads the training and its locations, draws the start, goal
 * and current-position markers, and asks the synchronizer for remote locations. A sync-progress
 * broadcast carrying a location list fills a route that is still empty. Service callbacks, posted
 * to the UI thread, append live points, redraw lines and markers and recenter the camera, while
 * heading callbacks rotate either the map (head-up) or the position cursor (north-up).
 */
package com.syrotro.ui.train;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.db.DietDbHelper;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietFragmentActivity;
import com.syrotro.utils.ComFunc;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainRouteMapActivity extends DietFragmentActivity {
	@SuppressWarnings("unused")
	private static final String TAG = TrainRouteMapActivity.class.getSimpleName();
	private final TrainRouteMapActivity self = this;

	private GoogleMap mMap;
    /**
     * Last heading applied, already rounded to a 5-degree step by updateOrientation; 0 until the
     * first orientation callback.
     */
    private float mRotate = 0.0f;

	/**
	 * 0 selects a stored training loaded from the database by mTrainingId; any other value follows
	 * the service's active training and allows the current-position cursor.
	 */
	private int mMode = 1;
	/**
	 * Read from the intent extras; outside mode 0 it is replaced by the id of the service's active
	 * training once the service connects.
	 */
	private int mTrainingId = -1;
	private TrainingData mTrainingData;
	private UnitConverter mUc;
	
	private IMeasureService mMeasureServiceBind = null;
	/**
	 * Gates centering(); the my-location menu item sets it back to true.
	 */
	private boolean mFollowMode = true;
	/**
	 * true means head-up: the camera bearing follows the heading and the cursor is drawn
	 * unrotated; false means north-up with a rotated cursor.
	 */
	private boolean mRotateMap = false;
	private boolean mUseOrientation;
    /**
     * Time of the last camera rotation, used by rotateMap to allow at most one rotation per second
     * unless forced.
     */
    private long mTimestampUpdate = 0;

	/**
	 * One polyline per location so segments can differ in color; kept so they can be removed
	 * before each redraw.
	 */
	private List<Polyline> mLines = new ArrayList<Polyline>();
	private Marker mCurrent, mStart, mGoal;

	private SyncProgressReceiver mProgressReceiver;

	private static final String KEY_ROTATE_MAP = "KEY_ROTATE_MAP";
	private static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
	
    // Bitmap(現在位置)
    private static Bitmap sBmpCurrent;

    private synchronized void setTrainingData(TrainingData data) {
    	mTrainingData = data;
    }
    
    /**
     * Acts only when the rounded heading changes, so sensor jitter inside one 5-degree step causes
     * no redraw. In head-up mode the camera is also turned, subject to rotateMap's one-second
     * throttle; in both modes the cursor is redrawn to match.
     */
    private void setRotate(float rotate) {
        if (mRotate != rotate) {
        	mRotate = rotate;
        	
        	if (mRotateMap) {
        		rotateMap(false, mRotate);
        	    drawCurrent();
        	} else {
        	    drawCurrent();
        	}
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_route_map_activity);

		// Without Google Play services only the error dialog is shown and none of the setup below
		// runs.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
		} else {
			adLayout = (LinearLayout)findViewById(R.id.ad_layout);
			prepareAdLayout(adLayout);
		    mUc = new UnitConverter(this, mSettings.getUnitSystem());
		
			Bundle b = getIntent().getExtras();
			// Both extras are read with getInt, so a missing key yields 0, which selects
			// stored-training mode.
			mMode = b.getInt("MODE");
			mTrainingId = b.getInt("key_id");
			// Gives the draw methods a non-null training with no locations until the service
			// connection sets the real one.
			setTrainingData(new TrainingData());
			
			// Decoded into a static field; drawCurrent draws rotated copies of this bitmap.
			sBmpCurrent = BitmapFactory.decodeResource(getResources(), R.drawable.mylocationcursor);
			
			try {
			    MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("SmartTraining", e.getMessage(), e);
			}
			
			// Must run before the camera or markers are used; it also restores the saved map type
			// and camera position.
			setUpMapIfNeeded();
			
			// ActionBarの設定
			ActionBar actionBar = getSupportActionBar();
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    
		    TypedValue outValue = new TypedValue();
		    // Resolves the theme attribute to a drawable resource id so the action bar icon
		    // follows the current theme.
		    getTheme().resolveAttribute(R.attr.actionBarRecIcon, outValue, true);
		    actionBar.setIcon(outValue.resourceId);

		    mUseOrientation = mSettings.getUseOrientation();
		    mRotateMap = mSettings.getRotateMap();
		    
		    // 同期処理の進捗通知を受け取る
		    mProgressReceiver = new SyncProgressReceiver(new SyncProgressReceiver.OnProgressListener() {
				@Override
				public void onProgressReceived(Intent intent) {
					// Only a broadcast with state 2 (sync finished) and a follow-up message of 3
					// carries a location list to add; other broadcasts are ignored.
					int state = intent.getIntExtra("key_state", 0);
					int msgAfterSync = intent.getIntExtra("key_msg_after_sync", -1);
					
					// 同期完了
					if (state == 2) {
						if (msgAfterSync == 3) {
							ArrayList<LocationData> mList = intent.getParcelableArrayListExtra("KEY_LOCATION_DATA_LIST");
							addDataListLocation(mList);
						}
					}
				}
		    });
		}
	}
	
    /**
     * 地図のセットアップ
     */
	private void setUpMapIfNeeded() {
		// Returns at once when the map already exists, so calling it from both onCreate and
		// onResume restores the saved map type and camera only once.
		if (mMap == null) {
			// 既に地図があるか確認して取得
			mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			// getMap() may return null; then the restore is skipped and a later call tries again.
			if (mMap != null) {
				// マップタイプを復元する
				mMap.setMapType(mSettings.getMapType());
				
				// カメラの位置情報を復元する
				mMap.moveCamera(mSettings.getLastCameraUpdate());
			}
		}
	}
	
	/**
	 * 指定された配列からトレーニングデータに位置情報を追加する。
	 * @param list 位置情報の入った配列
	 */
	private synchronized void addDataListLocation(ArrayList<LocationData> list){
		if (null != mTrainingData) {
			// Remote points are added only while the training has no locations, so points already
			// loaded from the database are not duplicated; invalid points are skipped. The route
			// is redrawn and fitted in either case.
			if (mTrainingData.getLocations().size() == 0) {
				// 位置情報追加
				for (int i = 0; i < list.size(); i++) {
					LocationData location = list.get(i);
					if (location.isValidLocation()) {
						mTrainingData.addLocationData(location);
					}
				}
			}
			drawPolyline();
			fitToLocations();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onRestoreInstanceState; the map type is saved only when the map exists.
		outState.putBoolean(KEY_ROTATE_MAP, mRotateMap);
		
		if (null != mMap) {
			outState.putInt(KEY_MAP_TYPE, mMap.getMapType());
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mRotateMap = savedInstanceState.getBoolean(KEY_ROTATE_MAP);
		
		// Recenters and redraws the cursor for the restored rotate mode before restoring the map
		// type.
		centering();
		drawCurrent();
		
		// マップタイプを復元する
		mMap.setMapType(savedInstanceState.getInt(KEY_MAP_TYPE));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setUpMapIfNeeded();
		
		// Serviceにバインド
		Intent cIntent = new Intent(this, MeasureService.class);
		// The connection callback loads and draws the training; each bind here is paired with the
		// unbind in onPause.
		bindService(cIntent, mMeasureServiceConnection, Context.BIND_AUTO_CREATE);
        
		// 同期受信領域を登録
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
    	registerReceiver(mProgressReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the camera for setUpMapIfNeeded to restore later, then undoes what onResume set
		// up: the service callback, the binding and the receiver.
		try {
			// 地図の座標を保存
			CameraPosition cp = mMap.getCameraPosition();
			mSettings.setLastCameraPosition(cp);
	        
    		if (mMeasureServiceBind != null) {
    			mMeasureServiceBind.unregisterCallback(callback);
    		}
    		
    		if (mMeasureServiceConnection != null) {
        		unbindService(mMeasureServiceConnection);
    		}
    		
			unregisterReceiver(mProgressReceiver);
		} catch (Exception e) {
			Log.e("SmartTraining", "", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_route_map, menu);
		// The item at index 1 of menu_route_map is enabled only when the orientation setting is
		// on.
		menu.getItem(1).setEnabled(mUseOrientation);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Map-type items both apply the type and store it in the settings so setUpMapIfNeeded
        // restores it next time.
        if (item.getItemId() == R.id.menu_id_map_mode_map) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        	mSettings.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (item.getItemId() == R.id.menu_id_map_mode_satellite) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        	mSettings.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (item.getItemId() == R.id.menu_id_map_mode_hybrid) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        	mSettings.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (item.getItemId() == R.id.menu_id_map_mode_terrain) {
        	mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        	mSettings.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (item.getItemId() == R.id.menu_id_dir_mode_northup) {
        	// Switching rotate mode stores it, recenters with the mode-specific logic in centering
        	// and redraws the cursor with or without rotation.
        	mRotateMap = false;
        	mSettings.setRotateMap(mRotateMap);
        	centering();
        	drawCurrent();
        } else if (item.getItemId() == R.id.menu_id_dir_mode_headup) {
        	mRotateMap = true;
        	mSettings.setRotateMap(mRotateMap);
        	centering();
        	drawCurrent();
        } else if (item.getItemId() == R.id.menu_id_my_location) {
        	mFollowMode = true;
        	centering();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
	}
	
	/**
	 * ポリラインの描画
	 */
	private synchronized void drawPolyline() {
		// 既存を削除
		for (Polyline e : mLines) {
			// Removes each previous polyline from the map before the current route is drawn.
			e.remove();
		}
		
		float width = getResources().getDimension(R.dimen.train_route_map_stroke_width);
		
		// データがなければ何もしない
		if (mTrainingData != null) {
			// Each location starts one polyline to the next, colored by the starting point's
			// training type. For locations A, B, C this draws A–B in A's color, B–C in B's color
			// and a single-point line at C.
			for (int i = 0; i < mTrainingData.getLocations().size(); i++) {
				LocationData from = mTrainingData.getLocations().get(i);
				LocationData to = null;
				
				if (i < mTrainingData.getLocations().size() - 1) {
					to = mTrainingData.getLocations().get(i + 1);
				}
				
				PolylineOptions opt = new PolylineOptions();
				opt.width(width);
				
				int color = getResources().getColor(TrainingType.getTrainingTypeColorId(from.getTrainType()));
				opt.color(color);

				opt.add(new LatLng(from.getLatitude(), from.getLongitude()));
				if (to != null) {
					opt.add(new LatLng(to.getLatitude(), to.getLongitude()));
				}
				mLines.add(mMap.addPolyline(opt));
			}
		}
	}
	
	/**
	 * マーカーの描画
	 */
	private void drawMarker() {
		// Each of the three draw methods removes its previous marker first, so this can run on
		// every update.
		drawCurrent();
		drawStart();
		drawGoal();
	}

	/**
	 * Current Marker(現在位置)の描画
	 */
	private synchronized void drawCurrent() {
		if (mCurrent != null) {
			mCurrent.remove();
		}
		
		// 計測中でない場合、方位センサ利用が無効の場合は描画を行わない
		if (mMode != 0 && mUseOrientation) {
			if (null != mTrainingData) {
				ArrayList<LocationData> locations = mTrainingData.getLocations();
				if (null != locations) {
					int size = mTrainingData.getLocations().size();
					if (size > 0) {
						LocationData cur = mTrainingData.getLocations().get(size - 1);
						
					    Matrix mat = new Matrix();
					    // In head-up mode the map bearing already shows the heading, so the cursor
					    // stays unrotated; in north-up mode the cursor bitmap is rotated by
					    // mRotate.
					    if (mRotateMap) {
					    	mat.setRotate(0.0f);
					    } else {
							mat.setRotate(mRotate);
					    }
					    Bitmap bmpRotate=Bitmap.createBitmap(sBmpCurrent, 0, 0, sBmpCurrent.getWidth(), sBmpCurrent.getHeight(), mat, true);	
					    
						mCurrent = mMap.addMarker(new MarkerOptions()
							.position(new LatLng(cur.getLatitude(), cur.getLongitude()))
							// Bitmapから描画する場合はBitmapDescriptorFactoryを利用する
							.icon(BitmapDescriptorFactory.fromBitmap(bmpRotate))
							);
					}
				}
			}
		}
	}
	
	/**
	 * Start Marker(計測開始位置)の描画
	 */
	private synchronized void drawStart() {
		if (mStart != null) {
			mStart.remove();
		}
		
		if (null != mTrainingData) {
			ArrayList<LocationData> locations = mTrainingData.getLocations();
			if (null != locations) {
				int size = mTrainingData.getLocations().size();
				if (size > 0) {
					LocationData start = mTrainingData.getLocations().get(0);
					// Green marker (hue 120) at the first location; its snippet shows the start
					// time with zero duration and distance.
					mStart = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(start.getLatitude(), start.getLongitude()))
						// hueの範囲は0.0f ～ 360.0f
						.icon(BitmapDescriptorFactory.defaultMarker(120.0f))
						.title(getString(R.string.button_start_measure))
						.snippet(getSnipet(mTrainingData.getStartTime(), 0, 0))
						);
				}
			}
		}
	}
	
	/**
	 * Goal Marker(計測終了位置)の描画
	 */
	private synchronized void drawGoal() {
		if (mGoal != null) {
			mGoal.remove();
		}
		
		// ステータスが0の場合のみ描画
		if (null != mTrainingData && mTrainingData.getStatus() == 0) {
			ArrayList<LocationData> locations = mTrainingData.getLocations();
			if (null != locations) {
				int size = mTrainingData.getLocations().size();
				if (size > 0) {
					LocationData goal = mTrainingData.getLocations().get(size - 1);
					// Red marker (hue 0) at the last location with end time, elapsed time and
					// distance; drawn only when the training status is 0.
					mGoal = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(goal.getLatitude(), goal.getLongitude()))
						// hueの範囲は0.0f ～ 360.0f
						.icon(BitmapDescriptorFactory.defaultMarker(0.0f))
						.title(getString(R.string.button_stop_measure))
						.snippet(getSnipet(mTrainingData.getEndTime(), mTrainingData.getTimeSpan(), mTrainingData.getDistance()))
						);
				}
			}
		}
	}
	
	/**
	 * スニペットを取得
	 * @param timestamp タイムスタンプ
	 * @param duration 経過時間
	 * @param distance 距離
	 * @return タイムスタンプ、経過時間、距離が適切な形式でつなげられたスニペット
	 */
	private String getSnipet(Date timestamp, long duration, int distance) {
		// Builds "time: T duration: D distance: X" with localized labels; the distance goes
		// through the unit converter built from the user's unit system.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.string_time));
		sb.append(": ");
		sb.append(CommonDefine.SDF1.format(timestamp));
		sb.append(" ");
		sb.append(getString(R.string.string_duration));
		sb.append(": ");
		sb.append(ComFunc.format(duration));
		sb.append(" ");
		sb.append(getString(R.string.string_distance));
		sb.append(": ");
		sb.append(mUc.getViewDistanceWithFormat(distance));
		
		return sb.toString();
	}
	
	/**
	 * 地図を中心に移動する。
	 * 地図が非回転の場合はすべての位置情報が入るようにズームする。
	 * 地図が回転の場合は最後に取得した位置情報に移動しズームは据え置きになる。
	 */
	private void centering() {
		// Does nothing unless follow mode is on. Head-up keeps the zoom and moves to the newest
		// point; north-up zooms so every point is visible.
		if (mFollowMode) {
			if (mRotateMap) {
				moveToLastLocation();
			} else {
				fitToLocations();
			}
		}
	}

	/**
	 * 地図に全ての位置情報が入るようにズーム調整を行う。
	 */
	private synchronized void fitToLocations() {
		// Returns without moving the camera when there are no points, since
		// LatLngBounds.Builder.build() needs at least one included point.
		if (null == mTrainingData || mTrainingData.getLocations() == null) {
			return;
		}
		
		if (mTrainingData.getLocations().size() == 0) {
			return;
		}
		
		final LatLngBounds.Builder b = LatLngBounds.builder();
		for (LocationData l : mTrainingData.getLocations()) {
		    b.include(new LatLng(l.getLatitude(), l.getLongitude()));
		}
		
		final int padding = (int) getResources().getDimension(R.dimen.centering_bounds_padding);
		// The bounds are inset by the padding dimension in pixels; a single point gives zero-size
		// bounds centered on it.
		CameraUpdate cameraUpd = CameraUpdateFactory.newLatLngBounds(b.build(), padding);
		mMap.animateCamera(cameraUpd);
	}

	/**
	 * 最後の位置情報へ移動する。
	 */
	private synchronized void moveToLastLocation() {
		// Without location data the saved camera is restored; an empty list leaves the camera
		// where it is.
		if (null == mTrainingData || mTrainingData.getLocations() == null) {
			mMap.moveCamera(mSettings.getLastCameraUpdate());
			return;
		}

		if (mTrainingData.getLocations().size() == 0) {
			return;
		}
			
		final LocationData last = mTrainingData.getLocations().get(mTrainingData.getLocations().size() - 1);
		// Keeps the current zoom and moves only the target to the newest point.
		CameraPosition cp = CameraPosition.builder()
		    .zoom(mMap.getCameraPosition().zoom)
		    .target(new LatLng(last.getLatitude(), last.getLongitude()))
		    .build();
		CameraUpdate cameraUpd = CameraUpdateFactory.newCameraPosition(cp);
		mMap.animateCamera(cameraUpd);
	}
	
	/**
	 * 描画レート判定後に地図画面回転処理。
	 * @param force 強制実行
	 * @param bearing 向き
	 */
	private void rotateMap(boolean force, float bearing) {
		// Rotates at most once per 1000 ms unless force is true: calls at 0, 400, 800 and 1200 ms
		// turn the camera only at 0 and 1200 ms, and a skipped bearing is not applied later.
		if ((System.currentTimeMillis() - mTimestampUpdate) >= 1000L || force) {
			// Copies the current target, zoom and tilt, changing only the bearing.
			CameraPosition newCp = new CameraPosition.Builder(mMap.getCameraPosition())
				.bearing(bearing)
				.build();
			CameraUpdate cameraUpd = CameraUpdateFactory.newCameraPosition(newCp);
			mMap.animateCamera(cameraUpd);
			mTimestampUpdate = System.currentTimeMillis();
		}
	}
	
	/**
	 * AIDLで定義した計測サービスへの接続。
	 */
	private ServiceConnection mMeasureServiceConnection = new ServiceConnection(){
		// Runs on each bind: registers the callback for live updates, then loads the training from
		// the database (mode 0) or takes the service's active training.
		public synchronized void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mMeasureServiceBind = IMeasureService.Stub.asInterface(service);
				mMeasureServiceBind.registerCallback(callback);
				if (mMode == 0) {
					DietDbHelper dbh = new DietDbHelper(self);
					setTrainingData(dbh.getTrainingData(mTrainingId));
				} else {
				    setTrainingData(mMeasureServiceBind.getActiveTrainingData());
					// With no active training in the service nothing is drawn and no remote fetch
					// is requested.
					if (null == mTrainingData) {
						// Activeデータがない場合は何もしない。
						return;
					}

				    // mTrainingIdはMeasureService側のデータから取得
				    mTrainingId = mTrainingData.getId();
				}
			    // データベースの位置情報をarrayにロード
				mTrainingData.loadLocationDataFromDb(self);
			    
				// マーカーの描画
				drawMarker();

				try {
		            // Requests this training's locations from the remote side; the progress
		            // receiver set up in onCreate adds a delivered list only if the route is still
		            // empty.
		            Synchronizer.IConnectSynchronizer sync = Synchronizer.getInstance(mContext);
		            sync.storeLocationDataListFromRemote(mTrainingId);
		        } catch (NoAccountFoundException e) {
		        	Log.e("SmartTraining", "", e);
		        }
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only drops the binder; the drawn route and the training stay as they are.
			mMeasureServiceBind = null;
		}
	};

	/**
	 * AIDLで定義したコールバック。
	 */
	private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {
		// Each valid point is appended to the local training, then the route, markers and camera
		// are refreshed; an invalid point still triggers the redraw.
		@Override
		public synchronized void updateLocation(final LocationData locationData,
				boolean fromLocationListener) throws RemoteException {
			// The service may call from another thread (the ANT sensor's); the map is drawn on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// 有効な位置情報をローカルのトレーニングデータに追加する。
					if (locationData.isValidLocation() && null != mTrainingData) {
						mTrainingData.addLocationData(locationData);
					}
					drawPolyline();
					drawMarker();
					centering();
				}
			});
		}

		@Override
		public void updateOrientation(final float info1,
				float info2, float info3) throws RemoteException {
		    // Rounds the heading toward zero to a multiple of 5 degrees before applying it: 47.3
		    // gives 45, -7 gives -5.
		    runOnUiThread(new Runnable() { public void run() { setRotate(info1 - info1 % 5); }});
		}

		// The remaining service events are not used by this screen.
		@Override
		public void overtheTarget(int targetId) throws RemoteException {}
		
		@Override
		public void updateTrainingData(TrainingData data) throws RemoteException {}
		
		@Override
		public void updateTargetValue(int targetId, long value) throws RemoteException {}
				
		@Override
		public void updateSatellites(int count) throws RemoteException {}
		
		@Override
		public void autoStopMeasure() throws RemoteException {}
		
		@Override
		public void startMeasure(TrainingData trainingData) throws RemoteException {}
		
		@Override
		public void pauseMeasure(TrainingData trainingData) throws RemoteException {}
		
		@Override
		public void restartMeasure(TrainingData trainingData) throws RemoteException {}
		
		@Override
		public void stopMeasure(TrainingData trainingData) throws RemoteException {}
	};
}
