/*
 * Shows the progress of the rally picked in settings, either as a Google map route or, for rally
 * id 3, as a SpaceView progress fraction. updateMapView reads the rally's progress from the local
 * database and its checkpoints from a CSV file, then draws start, goal, route segments and
 * checkpoint markers. It then starts a remote search whose results become competitor balloon
 * markers. Menu picks and action-bar navigation only write preferences, and
 * onSharedPreferenceChanged turns those writes into redraws. Clearing or resetting a rally updates
 * the local database, deletes the remote item, queues sync updates for train types -1 through 5
 * and then redraws.
 */
package com.syrotro.ui.rally;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.syrotro.R;
import com.syrotro.aws.SearchSimpleDBTask;
import com.syrotro.aws.SimpleDBTask;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.ui.base.ActivityProgressCallback;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.Log;
import com.syrotro.data.CheckPointData;
import com.syrotro.data.RallyData;
import com.syrotro.data.RallyFavoriteData;
import com.syrotro.data.RallyUserData;
import com.syrotro.data.TrainingType;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietFragmentActivity;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.ui.preference.PreferenceTopActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RallyActivity2 extends DietFragmentActivity 

	implements 
		SharedPreferences.OnSharedPreferenceChangeListener,
		ActionBar.OnNavigationListener,
		DialogInterface.OnClickListener,
		GoogleMap.OnMarkerClickListener,
		ActivityProgressCallback{

	/**
	 * Zoom level moveCamera uses for every jump to a checkpoint; zoomOutCamera uses the map's own
	 * minimum zoom instead.
	 */
	private static final int MIN_ZOOM = 10;
	public final static int CLEARED_CHECK_POINT = -1;
	private static final String TAG = RallyActivity2.class.getSimpleName();
	/**
	 * Lets the anonymous dialog and task subclasses below pass the activity where a plain this
	 * would mean the inner instance.
	 */
	private final RallyActivity2 self = this;
	
	private GoogleMap mMap;
	private RallyData mRallyData;
	/**
	 * Checkpoints in route order; index i here matches index i in mCheckPointMarkers, and onClick
	 * relies on that.
	 */
	private LinkedList<CheckPointData> mCheckPoints;
	private TextView mNowDistanceText;
	private TextView mTotalDistanceText;
	private TextView mUnitDistanceText;
	private SearchSimpleDBTask mSearchTask;
	/**
	 * Set by doSearch and cleared in onGetData; while true, showSearchDialog opens nothing, so
	 * only one search task runs at a time.
	 */
	private boolean isSearching = false;
	private MenuItem mMenuSearch;
	private Marker mStartMarker;
	private Marker mGoalMarker;
	private UnitConverter mUc;
	/**
	 * Cached by updateMapView and passed to SelectCheckPointDialog.
	 */
	private int mNowDistance;
	
	/**
	 * Decoded once in onCreate before the first updateMapView, then shared by every drawCheckPoint
	 * call.
	 */
	private static Bitmap sBmpCheckPoint;
	private static Bitmap sBmpMainCheckPoint;

	private RelativeLayout mMapContainer;
	private LinearLayout mStarContainer;
	
	private SpaceView mSpaceView;

	/**
	 * Checkpoint index picked in the list dialog; onNavigationItemSelected stores -1, which
	 * updateMapView reads as "center on the last cleared checkpoint".
	 */
	private int mPosition = 0;
	/**
	 * Handles to the current overlays, kept so each redraw can remove the old ones before adding
	 * new ones.
	 */
	private List<Polyline> mLines = new ArrayList<Polyline>();
	private List<Marker> mCheckPointMarkers = new ArrayList<Marker>();
	/**
	 * Same order as mCompetitors, so onMarkerClick can map a marker back to its user by index.
	 */
	private List<Marker> mCompetitorMarkers = new ArrayList<Marker>();
	
	private List<RallyUserData> mCompetitors = new ArrayList<RallyUserData>();
	
	@Override
	public void onCreate(Bundle icicle) {
		// Must come before setContentView, and it makes the indeterminate spinner that
		// showProgress toggles available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(icicle);
		setContentView(R.layout.rally_activity2);
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Without Play services only the error dialog is shown, and none of the views, settings
		// listener or map below get set up.
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
		}else{
			showProgress(false);
			// Registered here and removed in onDestroy, so preference writes redraw the view only
			// while the activity exists.
			mSettings.registerOnSharedPreferenceChangeListener(this);
			mUc = new UnitConverter(this, mSettings.getUnitSystem());
			
			adLayout = (LinearLayout)findViewById(R.id.ad_layout);
			prepareAdLayout(adLayout);
			
			try {
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("SmartTraining", e.getMessage(), e);
			}
			
 			mNowDistanceText = (TextView) findViewById(R.id.internal_rally_map_activity_now_distance);
			mTotalDistanceText = (TextView) findViewById(R.id.internal_rally_map_activity_total_distance);
			mUnitDistanceText = (TextView) findViewById(R.id.internal_rally_map_activity_unit_distance);
			
			// The map must exist before updateMapView, because the drawing helpers add markers and
			// polylines to mMap.
			setUpMapIfNeeded();
			
			mMapContainer = (RelativeLayout)findViewById(R.id.internal_rally_map_activity_map_container);
			mStarContainer = (LinearLayout)findViewById(R.id.rally_map_activity_star_container);
			
			mSpaceView = (SpaceView)findViewById(R.id.internal_rally_map_activity_space);
			
			sBmpCheckPoint = BitmapFactory.decodeResource(getResources(), R.drawable.checkpoint);
			sBmpMainCheckPoint = BitmapFactory.decodeResource(getResources(), R.drawable.maincheckpoint);

			// The stored rally position picks which checkpoint to center on; -1 falls back to the
			// cleared index.
			updateMapView(mSettings.getRallyPosition());
			
			prepareActionBar();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries getting the map in case the fragment did not yet have one during onCreate.
		setUpMapIfNeeded();
	}
	
	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {
	        // Try to obtain the map from the SupportMapFragment.
	        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
	                            .getMap();
	        // Check if we were successful in obtaining the map.
	        if (mMap != null) {
	        	mMap.setMapType(mSettings.getMapType());
        		// Marker taps go to onMarkerClick, which only handles competitor markers.
        		mMap.setOnMarkerClickListener(this);
	        }
	    }
	}

	private void prepareActionBar(){
		// Each dropdown position is the which-rally index saved in settings, which
		// RallyData.getRallyIdFromMenu turns into a rally id.
		SpinnerAdapter list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
				R.array.rally_entries_1, 
				R.layout.sherlock_spinner_item);
		((ArrayAdapter<CharSequence>) list).setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(list, this);
		// Restores the saved rally choice as the selected dropdown entry.
		actionBar.setSelectedNavigationItem(mSettings.getWhichRallyIndex());
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The icon is resolved from a theme attribute, so it follows whichever theme is active.
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.actionBarRallyIcon, outValue, true);
		actionBar.setIcon(outValue.resourceId);

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mSettings.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Rebuilds the whole display from settings, the database and the CSV; posAnimateTo is a
	 * checkpoint index, or -1 for the cleared index. Any exception is logged and swallowed, so
	 * whatever was drawn before it stays on screen.
	 */
	private void updateMapView(int posAnimateTo){
		try {
			int rallyTrainType = mSettings.getRallyTrainType();
			int whichRally = mSettings.getWhichRallyIndex();
			int rallyId = RallyData.getRallyIdFromMenu(this, whichRally);
			DietDbHelper dbh = new DietDbHelper(this);
			mRallyData = dbh.getRallyData(rallyId, rallyTrainType);
			
			mCheckPoints = RallyData.loadCsv(this, rallyId);
			
			// With an empty checkpoint list nothing is updated, not even the distance texts or
			// stars.
			if(mCheckPoints.size() >= 1){
				
				// Equal now and total distance means the rally is finished, so the user is offered
				// a restart; drawing still goes on below.
				if(mRallyData.getTotalDistance() == mRallyData.getNowDistance()){
					showConfirmClearRallyDialog();
				}
				int clearedIndex = mRallyData.getClearedIndex(mCheckPoints);
				int totalDistance = RallyData.getTotalDistance(rallyId);
				mNowDistance = mRallyData.getNowDistance();

				// Distances are converted to the user's unit system and formatted with DF1 before
				// display.
				mUnitDistanceText.setText(mUc.getUnitString(0));
				mTotalDistanceText.setText(CommonDefine.DF1.format(mUc.getViewDistance((float)totalDistance)));
				mNowDistanceText.setText(CommonDefine.DF1.format(mUc.getViewDistance((float)mNowDistance)));

				// Rally id 3 swaps the map for SpaceView. For example, now 250 and total 1000 give
				// a state of 0.25.
				if(rallyId == 3){
					mSpaceView.setVisibility(View.VISIBLE);
					mMapContainer.setVisibility(View.GONE);
					float state = (float)mNowDistance / (float)totalDistance;
					mSpaceView.setState(state);
				}else{

					mSpaceView.setVisibility(View.GONE);
					mMapContainer.setVisibility(View.VISIBLE);
					// The first and last checkpoints serve as the start and goal markers.
					drawStart(mCheckPoints.getFirst());
					drawGoal(mCheckPoints.getLast());
					drawLine(mCheckPoints, mNowDistance, clearedIndex);
					drawCheckPoint(mCheckPoints);
					
					// With clearedIndex 4 and posAnimateTo -1 the camera goes to checkpoint 4;
					// with posAnimateTo 2 it goes to checkpoint 2.
					int pos = clearedIndex;
					if(posAnimateTo != -1){
						pos = posAnimateTo;
					}
					moveCamera(mCheckPoints.get(pos));	
					
					// Competitor search runs only in the map branch and reuses the last saved
					// search criteria.
					int searchType = mSettings.getSearchType();
					int wordType =mSettings.getWordType();
					String word =mSettings.getSearchWord();
					doSearch(searchType, wordType, word);

				}
				// Stars are refreshed in both the map and SpaceView branches.
				addStars(rallyId);
			}
		} catch (Exception e) {
			Log.e("SmartTraining", e.getMessage(), e);
		}
	}
	
	/**
	 * Offers to restart a finished rally; the message shows the rally name and clearedNum + 1, so
	 * a rally cleared twice shows 3. The negative button does nothing, so the rally stays finished
	 * and this dialog comes back on the next updateMapView.
	 */
	private void showConfirmClearRallyDialog(){
		final int rallyId = mRallyData.getRallyId();
		final int clearedNum = mSettings.getRallyClearedNum(rallyId);
		String message = getString(R.string.start_rally_next_time_message, 
				mRallyData.getRallyName(), 
				(clearedNum + 1));
		String title = getString(R.string.start_rally_next_time_title);
		Drawable icon = getResources().getDrawable(R.drawable.prise);
		new MessageDialog(self, 
				1, 
				icon, 
				title, 
				message){

			@Override
			public void onPositiveButton() {
				clearRallyData(rallyId);
			}

			@Override
			public void onNegativeButton() {
			}

		};
		
	}
	
	/**
	 * One star image per recorded clear; old views are removed first so repeated calls don't pile
	 * up, and zero clears leave the row empty.
	 */
	private void addStars(int rallyId){
		final int num = mSettings.getRallyClearedNum(rallyId);
		mStarContainer.removeAllViews();
		for(int i = 0; i < num; i++){
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.prise32);
			mStarContainer.addView(iv);
		}
	}

	private void drawStart(CheckPointData cp){
		if(mStartMarker != null) mStartMarker.remove();
		// Coordinates are stored as integer millionths of a degree, so a latitude of 35500000
		// becomes 35.5.
		LatLng pos = new LatLng(cp.latitude/1e6, cp.longitude/1e6);
		BitmapDescriptor bmp = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
		MarkerOptions options = new MarkerOptions().
				position(pos).
				icon(bmp).
				title(getString(R.string.start));
		
		// Only a start time after the epoch gets a snippet, so a zero (unset) time shows just the
		// title.
		if(mRallyData.getStartTime().getTime() > 0){
			options.snippet(CommonDefine.SDF5.format(mRallyData.getStartTime()));
		}
		mStartMarker = mMap.addMarker(options);
	}
	
	private void drawGoal(CheckPointData cp){
		if(mGoalMarker != null) mGoalMarker.remove();
		LatLng pos = new LatLng(cp.latitude/1e6, cp.longitude/1e6);
		BitmapDescriptor bmp = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		MarkerOptions options = new MarkerOptions().
				position(pos).
				icon(bmp).
				title(getString(R.string.goal));
		
		// Same rule as the start marker, using the end time.
		if(mRallyData.getEndTime().getTime() > 0){
			options.snippet(CommonDefine.SDF5.format(mRallyData.getEndTime()));
		}
		mGoalMarker = mMap.addMarker(options);
	}

	/**
	 * Draws one polyline per checkpoint, from it to the next; the last checkpoint gets a one-point
	 * polyline. The colour of each segment depends on where nowDistance falls.
	 */
	private void drawLine(LinkedList<CheckPointData> rallies, int nowDistance, int clearedIndex){
		for(Polyline line : mLines){
			line.remove();
		}
		mLines.clear();
		
		float width = getResources().getDimension(R.dimen.train_route_map_stroke_width);
		
		for(int i = 0; i < rallies.size(); i++){
			CheckPointData curCp = rallies.get(i);
			CheckPointData nxtCp = null;
			if(i < rallies.size() - 1){
				nxtCp = rallies.get(i + 1);
			}
			PolylineOptions options = new PolylineOptions();
			options.width(width);
			// With checkpoint distances 0, 1000 and 2000 and nowDistance 1500: segment 0 gets walk
			// (its next point at 1000 is not past 1500), segment 1 gets way (1000 < 1500 < 2000),
			// and segment 2 gets na (2000 >= 1500).
			if(rallies.get(i).distance >= nowDistance){
				options.color(getResources().getColor(R.color.color_line_na));
			}else if(rallies.get(i).distance < nowDistance && nxtCp != null && nxtCp.distance > nowDistance){
				options.color(getResources().getColor(R.color.color_line_way));
			}else{
				options.color(getResources().getColor(R.color.color_line_walk));
			}				
			
			options.add(new LatLng(curCp.latitude / 1e6, curCp.longitude / 1e6));
			
			if(nxtCp!=null){
				options.add(new LatLng(nxtCp.latitude / 1e6, nxtCp.longitude / 1e6));
			}
			mLines.add(mMap.addPolyline(options));
		}
	}
	
	/**
	 * Adds markers in list order, so mCheckPointMarkers.get(i) is the marker for
	 * mCheckPoints.get(i). A lank of 0 gets the plain icon; any other value gets the
	 * main-checkpoint icon.
	 */
	private void drawCheckPoint(LinkedList<CheckPointData> rallies){
		for(Marker marker : mCheckPointMarkers){
			marker.remove();
		}
		mCheckPointMarkers.clear();
		for(int i = 0; i < rallies.size(); i++){
			CheckPointData cp = rallies.get(i);
			MarkerOptions options = new MarkerOptions();
			options.title(cp.name);
			// The snippet is the checkpoint's route distance in the current unit system.
			options.snippet(mUc.getViewDistanceWithFormat(cp.distance) + mUc.getUnitString(0));
			
			if(cp.lank == 0){
				BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(sBmpCheckPoint);
				options.icon(bmp);
			}else{
				BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(sBmpMainCheckPoint);
				options.icon(bmp);
			}
			
			options.anchor(0.5f, 0.5f); //アイコンの中央が基準点になる
			options.position(new LatLng(cp.latitude / 1e6, cp.longitude / 1e6));
			mCheckPointMarkers.add(mMap.addMarker(options));
		}
	}
	
	/**
	 * Animates to the checkpoint at the fixed MIN_ZOOM, not the current zoom.
	 */
	private void moveCamera(CheckPointData cp) {
		CameraPosition cameraPos = CameraPosition.builder().
			zoom(MIN_ZOOM).
			target(
				new LatLng(
					cp.latitude/1e6, 
					cp.longitude/1e6)).build();
		
	    CameraUpdate cameraUpd = CameraUpdateFactory.newCameraPosition(cameraPos);
	    mMap.animateCamera(cameraUpd);
	}

	/**
	 * A favorite change only restyles the existing competitor markers, with no new search. Unit
	 * and train-type changes trigger a full redraw centered on the cleared checkpoint. A
	 * rally-index change to 4 zooms out first, and the redraw happens once the camera moves.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Keys are compared ignoring case, and one key can match at most one branch.
		if(key.equalsIgnoreCase("pref_key_rally_fav")){
			RallyFavoriteData favData = new RallyFavoriteData(this);
			drawCompetitorMarker(mCompetitors, favData);
		}
		if(key.equalsIgnoreCase("pref_key_unit_system")){
			updateMapView(-1);
		}
		if(key.equalsIgnoreCase("pref_key_rally_train_type")){
			updateMapView(-1);
		}
		if(key.equalsIgnoreCase("pref_key_which_rally_index")){
			if(mSettings.getWhichRallyIndex() == 4){
				zoomOutCamera();
			}else{
				updateMapView(-1);
			}
		}
	}

	/**
	 * Zooms out to the map's minimum zoom before redrawing. It uses mRallyData and mCheckPoints
	 * from before the rally switch, because updateMapView has not reloaded them yet.
	 */
	private void zoomOutCamera(){
		// This listener removes itself on the first camera change, so only that change reruns
		// updateMapView.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
		    @Override
		    public void onCameraChange(CameraPosition pos) {
		    	mMap.setOnCameraChangeListener(null);
		    	updateMapView(-1);
		    }
		});
		// For example, a cleared index of 3 centers the zoomed-out view on the fourth checkpoint
		// of the current list.
		int clearedIndex = mRallyData.getClearedIndex(mCheckPoints);
		CheckPointData cp = mCheckPoints.get(clearedIndex);
		
		CameraPosition cameraPos = CameraPosition.builder().
			zoom(mMap.getMinZoomLevel()).
			target(
				new LatLng(
					cp.latitude/1e6, 
					cp.longitude/1e6)).build();
		
	    CameraUpdate cameraUpd = CameraUpdateFactory.newCameraPosition(cameraPos);
	    mMap.animateCamera(cameraUpd);
	}
	
	/**
	 * Reads a fresh RallyData from the database instead of mRallyData. It shows the spinner, which
	 * also hides the search item, until onGetData runs. The parameters are passed to the task in
	 * the order searchType, wordType, word.
	 */
	private void doSearch(int searchType, int wordType, String word){
		int rallyTrainType = mSettings.getRallyTrainType();
		int whichRally = mSettings.getWhichRallyIndex();
		int rallyId = RallyData.getRallyIdFromMenu(this, whichRally);
		DietDbHelper dbh = new DietDbHelper(this);
		RallyData rallyData = dbh.getRallyData(rallyId, rallyTrainType);
		
		isSearching = true;
		showProgress(true);
		mSearchTask = new SearchSimpleDBTask(self, rallyData, rallyTrainType){

			@Override
			public void onGetData(List<RallyUserData> list) {
				mCompetitors = list;
				isSearching = false;
				RallyActivity2.this.showProgress(false);
				// An empty result only shows a toast; competitor markers are drawn only for a
				// non-empty list.
				if(mCompetitors.size() == 0){
					Toast.makeText(self, R.string.no_rally_user_found, Toast.LENGTH_LONG).show();	
				}else{
					RallyFavoriteData favData = new RallyFavoriteData(self);
					drawCompetitorMarker(mCompetitors, favData);
				}
			}
		};
		Object[] params = {searchType, wordType, word};
		mSearchTask.execute(params);

	}

	/**
	 * Replaces all competitor markers with one balloon per user, placed where that user is at in
	 * the rally. The balloon bitmap is built from the user data and the favorites.
	 */
	private void drawCompetitorMarker(List<RallyUserData> list, RallyFavoriteData favData){
		for(Marker marker : mCompetitorMarkers){
			marker.remove();
		}
		mCompetitorMarkers.clear();

		for(int i = 0; i < list.size(); i++){
			RallyUserData rud = list.get(i);
			MarkerOptions options = new MarkerOptions();
			
			CompetitorBalloon cb = new CompetitorBalloon(this);

			options.icon(BitmapDescriptorFactory.fromBitmap(cb.createBitmap(rud, favData)));
			
			options.position(new LatLng(rud.getClearLatitudeE6()/1e6, rud.getClearLongitudeE6()/1e6));

			mCompetitorMarkers.add(mMap.addMarker(options));
		}
	}
	
	/**
	 * Only writes the rally index and resets the stored position to -1; the redraw comes from
	 * onSharedPreferenceChanged.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mSettings.setWhichRallyIndex(itemPosition);
		mPosition = -1;
		mSettings.setRallyPosition(mPosition);
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_rally_common, menu);
		mMenuSearch = menu.findItem(R.id.menu_id_search);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// Runs again after each supportInvalidateOptionsMenu, so the icon follows the train type
		// just picked.
		updateMenuTrainTypeIcon(menu.findItem(R.id.menu_id_rally_train_type));
		return true;
	}
	
	private void updateMenuTrainTypeIcon(MenuItem item){
		// Reloads mSettings from the shared instance before reading the train type.
		mSettings = GeneralSettings.getInstance(this);
		Drawable d = TrainingType.getTrainingTypeImage(this, mSettings.getRallyTrainType());
		item.setIcon(d);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = true;
		
		switch(item.getItemId()){
		case android.R.id.home:
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_id_setting:
			Intent i = new Intent(this, PreferenceTopActivity.class);
			startActivityForResult(i, 3);
			break;
		case R.id.menu_id_search:
			showSearchDialog();
			break;
		// Train-type picks store -1 to 5; the preference listener redraws the map, and
		// invalidating the menu refreshes the train-type icon.
		case R.id.menu_id_sub_free:
			mSettings.setRallyTrainType(-1);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_walk:
			mSettings.setRallyTrainType(0);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_run:
			mSettings.setRallyTrainType(1);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_swim:
			mSettings.setRallyTrainType(2);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_wheelchair:
			mSettings.setRallyTrainType(3);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_bicycle:
			mSettings.setRallyTrainType(4);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_sub_cub:
			mSettings.setRallyTrainType(5);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_id_list:
			showSelectCheckPointDialog();
			break;
		default:
			ret = false;
			break;
		}		
		return ret;
	}
	
	private void showSearchDialog(){
		// While a search is running no dialog opens. onSearch saves the criteria first, so later
		// redraws repeat the same search.
		if(!isSearching){
			int searchType =mSettings.getSearchType();
			int wordType =mSettings.getWordType();
			String word =mSettings.getSearchWord();
			RallyUserSearchDialog d = new RallyUserSearchDialog(this, searchType, wordType, word){
	
				@Override
				public void onSearch(int searchType, int wordType, String word) {
					Log.d("SmartTraining", "searchType " + searchType);
					mSettings.setSearchType(searchType);
					mSettings.setSearchWord(word);
					mSettings.setWordType(wordType);
					doSearch(searchType, wordType, word);
				}
				
			};
			d.show();
		}		
	}
	
	private void showConfirmRestRallyDialog(){

		new MessageDialog(self, 
				1, 
				1, 
				R.string.preference_title_reset_rally, 
				R.string.preference_summary_reset_rally){

			@Override
			public void onPositiveButton() {
				int rallyId = mRallyData.getRallyId();
				mSettings.setRallyClearedNum(rallyId, 0);
				resetRallyData(rallyId);
			}

			@Override
			public void onNegativeButton() {
			}

		};
	}
	
	/**
	 * Adds one to the clear count, resets the in-memory data and the database row, deletes the
	 * remote item and queues sync updates. A missing account is only logged; the toast and redraw
	 * still happen.
	 */
	private void clearRallyData(int rallyId){
		int clearedNum = mSettings.getRallyClearedNum(rallyId) + 1;
		mSettings.setRallyClearedNum(rallyId, clearedNum);

		mRallyData.init();
		DietDbHelper dbh = new DietDbHelper(self);
		dbh.clearRally(mRallyData.getRallyId());
		
		SimpleDBTask.deleteItem(self, rallyId);
		
		try {
			Synchronizer.getInstance(self).updateRally(rallyId, -1);
			Synchronizer.getInstance(self).updateRally(rallyId, 4);
			Synchronizer.getInstance(self).updateRally(rallyId, 5);
			Synchronizer.getInstance(self).updateRally(rallyId, 1);
			Synchronizer.getInstance(self).updateRally(rallyId, 2);
			Synchronizer.getInstance(self).updateRally(rallyId, 0);
			Synchronizer.getInstance(self).updateRally(rallyId, 3);
			Synchronizer.getInstance(self).updatePreference(GeneralSettings.getKeyRallyClearedNum(rallyId), String.valueOf(clearedNum));
		} catch (NoAccountFoundException e) {
			Log.e("SmartTraining", "", e);
		}
		// After the first clear, clearedNum is 1 and the message gets 2.
		String message = getString(R.string.message_clear_rally, clearedNum + 1);
		Toast.makeText(self, message, Toast.LENGTH_LONG).show();	
		mPosition = 0;
		updateMapView(mSettings.getRallyPosition());
	}
	
	/**
	 * Like clearRallyData, but it does not change the clear count here and syncs a count of 0.
	 */
	private void resetRallyData(int rallyId){
		
		DietDbHelper dbh = new DietDbHelper(self);
		dbh.resetRally(rallyId);
		
		SimpleDBTask.deleteItem(self, rallyId);
		
		try {
			Synchronizer.getInstance(self).updateRally(rallyId, -1);
			Synchronizer.getInstance(self).updateRally(rallyId, 4);
			Synchronizer.getInstance(self).updateRally(rallyId, 5);
			Synchronizer.getInstance(self).updateRally(rallyId, 1);
			Synchronizer.getInstance(self).updateRally(rallyId, 2);
			Synchronizer.getInstance(self).updateRally(rallyId, 0);
			Synchronizer.getInstance(self).updateRally(rallyId, 3);
			Synchronizer.getInstance(self).updatePreference(GeneralSettings.getKeyRallyClearedNum(rallyId), String.valueOf(0));
		} catch (NoAccountFoundException e) {
			Log.e("SmartTraining", "", e);
		}
		
		Toast.makeText(self, self.getString(R.string.message_reset_rally), Toast.LENGTH_SHORT).show();
		mPosition = 0;
		updateMapView(mSettings.getRallyPosition());
	}
	
	/**
	 * Passes this as the click listener, so the chosen checkpoint index arrives in onClick.
	 */
	private void showSelectCheckPointDialog(){
		SelectCheckPointDialog d = new SelectCheckPointDialog(
			this, 
			mRallyData, 
			mCheckPoints, 
			mNowDistance, 
			this);
		d.create();
		d.show();		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the index into mCheckPoints; the info window opens only when the map is
		// visible, not in SpaceView mode.
		mPosition = which;
		moveCamera(mCheckPoints.get(mPosition));
		if(mMapContainer.getVisibility() == View.VISIBLE){
			mCheckPointMarkers.get(mPosition).showInfoWindow();
		}
	}

	/**
	 * Returns true only for competitor markers, which consumes the tap; for other markers,
	 * returning false lets the map show their info window as usual.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean result = false;
		int idx = mCompetitorMarkers.indexOf(marker); 
		if(idx > -1){
			RallyUserData data = mCompetitors.get(idx);
			RallyUserDataDialog d = new RallyUserDataDialog(this, data);
			d.show();
			result = true;
		}
		return result;
	}

	@Override
	public void showProgress(boolean visible) {
		setSupportProgressBarIndeterminateVisibility(visible);
		if(mMenuSearch != null) mMenuSearch.setVisible(!visible);
	}
}
