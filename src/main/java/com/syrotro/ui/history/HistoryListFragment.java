/*
 * Shows the training history as a list that grows page by page. Rows arrive from the local
 * database on a full reload, or as pages carried by sync progress broadcasts, and scrolling to the
 * end asks the Synchronizer for the next page of up to LIMIT rows. trainingDataList is the single
 * backing list: edits returned from TrainActivity, deletions and full reloads relayed through
 * HistoryListFragmentCallback, and progress broadcasts all change it and then call updateActivity
 * to push it into the adapter. The isLoadingRemote and noExistInRemote flags let only one page
 * request run at a time and stop requests once a page comes back empty. The progress receiver is
 * registered in onAttach and removed in onDetach, so broadcasts are handled only while the
 * fragment is attached.
 */
package com.syrotro.ui.history;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingDataComplarator;
import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.Define;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.base.DietListFragment;
import com.syrotro.ui.train.TrainActivity;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryListFragment extends DietListFragment implements 
AdapterView.OnItemLongClickListener, SharedPreferences.OnSharedPreferenceChangeListener, AbsListView.OnScrollListener, HistoryListFragmentCallback, SyncProgressReceiver.OnProgressListener 
{
	private final static String TAG = HistoryListFragment.class.getSimpleName();
	
	private final HistoryListFragment self = this;
	
	/**
	 * Backing list handed to the adapter through setData. updateActivityFull replaces it with a
	 * new object, and every other path changes it in place, so each change must be followed by
	 * updateActivity for the list view to show it.
	 */
	private ArrayList<TrainingData> trainingDataList = new ArrayList<TrainingData>();
	/**
	 * Page size, used both for the local full reload and for each remote page request.
	 */
	private static final int LIMIT = 100;

	/**
	 * startIndex is static, so all instances share it; each onCreateView replaces the
	 * adapter and the helper.
	 */
	private HistoryListAdapter listAdapter;
	
	private DietDbHelper dbh; 
	
	private static int startIndex;

	/**
	 * True while a remote page request is outstanding. loadNext sets it from the Synchronizer's
	 * return value, and it is cleared when a page or a full reload arrives, so onScroll does not
	 * send duplicate requests.
	 */
	private boolean isLoadingRemote = false;
	/**
	 * Set when the last received page was empty, which stops onScroll from requesting more pages;
	 * a non-empty page resets it.
	 */
	private boolean noExistInRemote = false;

	/**
	 * Position of the last row opened with a tap, kept across recreation through the
	 * saved-instance bundle; -1 means none.
	 */
	private int mCurrentPosition = -1;
    
	public static final String KEY_HANDLER = "HANDLER";

	//-------------------------------------
	// for Callback
	//-------------------------------------
	private HistoryActivityCallback mActivityCallback;
	
	private ListView listView;
	/**
	 * Footer row at the end of the list. It is removed when a page reports that loading has
	 * finished, or whenever progress is hidden.
	 */
	private View footerView;

	//-------------------------------------------------------------------------
	// for Progress
	//-------------------------------------------------------------------------
	private SyncProgressReceiver progressReceiver;

	//-------------------------------------------------------------------------
	// for Activity behavior
	//-------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that callback activity implemented HistoryActivityCallback interface
		if (!(activity instanceof HistoryActivityCallback)) {
			throw new ClassCastException("activity does not support ActivityCallback");
		} else {
			mActivityCallback = (HistoryActivityCallback) activity;
			// Hands this fragment to the activity so the activity can relay update, delete and
			// reload events back through HistoryListFragmentCallback.
			mActivityCallback.OnSetHistoryListFragmentCallback(this);
			
			// register for progress receiver
			progressReceiver = new SyncProgressReceiver(this);
			// Paired with unregistProgressReceiver in onDetach. Each attach creates and registers
			// a new receiver, so skipping the unregister would leave the old one registered on the
			// activity.
			registProgressReceiver();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
    public void onDetach() {
        super.onDetach();
        unregistProgressReceiver();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listener is added each time a view is created and removed in onDestroyView, which
		// ties the registration to the view's lifetime; the handler uses listAdapter, which
		// belongs to that view.
		settings.registerOnSharedPreferenceChangeListener(this);
		dbh = new DietDbHelper(this.getActivity());
		
		View root = inflater.inflate(R.layout.history_list_fragment, container, false);

		listView = (ListView) root.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);
		
		// Inflated without a parent because addFooterView attaches it. The footer counts toward
		// totalItemCount in onScroll, and it can be clicked at a position equal to the list size.
		footerView = (LinearLayout) inflater.inflate(R.layout.footer_list_view, null);
		listView.addFooterView(footerView, null, true);

		startIndex = Integer.MAX_VALUE;
		// Reuses the existing trainingDataList, so rows loaded before the view was recreated are
		// shown again by the new adapter.
		listAdapter = new HistoryListAdapter(this.getActivity(), trainingDataList);
		this.setListAdapter(listAdapter);

		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);

        return root;
    }
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}
	    
	/**
	 * Refreshes one row after an edit. The record is re-read from the database by id and replaces
	 * the entry with that id, or is inserted at the top if no entry has it. For example, with ids
	 * [5, 3] and trainingId 7, the loop reaches i = 1 without a match and inserts at index 0,
	 * giving [7, 5, 3].
	 */
	public void updateActivityForUpdateData(int trainingId) {
		TrainingData trainingDataFromDb = dbh.getTrainingData(trainingId);
		
		// The loop below never runs on an empty list, so the record is added first; the loop then
		// matches it at index 0 and sets the same object back.
		if(trainingDataList.size() == 0) {
			trainingDataList.add(trainingDataFromDb);
		}
		for(int i=0; i < trainingDataList.size(); i++) {
			TrainingData trainingDataOnView = trainingDataList.get(i);
			if(trainingDataOnView.getId() == trainingId) {
				trainingDataList.set(i, trainingDataFromDb);
				break;
			} else if(i == trainingDataList.size() -1) {
				trainingDataList.add(0, trainingDataFromDb);
				break;
			}
		}
		
		updateActivity();
	}

	/**
	 * position is an index into trainingDataList as delivered by the callback. This method touches
	 * only the in-memory list and the adapter.
	 */
	public void updateActivityForDeleteData(int position) {
		trainingDataList.remove(position);
		Toast.makeText(this.mContext, R.string.message_delete_finish, Toast.LENGTH_SHORT).show();
		
		updateActivity();
	}

	public void updateActivityForDeleteAllData() {
		trainingDataList.clear();
		Toast.makeText(mContext, R.string.message_delete_finish, Toast.LENGTH_SHORT).show();

		updateActivity();
	}

	/**
	 * Hands the current list to the adapter before notifying it, which matters after
	 * updateActivityFull swaps in a new list object.
	 */
	private void updateActivity() {
		listAdapter.setData(trainingDataList);
		listAdapter.notifyDataSetChanged();
	}
	
	// --------------------------------------------------------------
	// for Full Reload
	// --------------------------------------------------------------
	public void updateActivityFull() {
		// Replaces the list with the first LIMIT rows from the database (offset 0) and discards
		// whatever rows the list held beyond them.
		trainingDataList = dbh.getTrainingDataList(0, LIMIT);
		updateActivity();
	}

	//-------------------------------------------------------------------------
	// for onListItemClick
	//-------------------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the unit-system preference changes how rows are rendered; other keys are ignored.
		if(key.equalsIgnoreCase("pref_key_unit_system")) {
			listAdapter.updateUnitConverter();
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		showContent(position);
	}

	//-------------------------------------------------------------------------
	// for onItemLongClick
	//-------------------------------------------------------------------------
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Returning true consumes the long press so it does not also count as a click.
		showSubMenu(position);
		return true;
	}

	
	private void showSubMenu(int position) {
		// The bounds check skips the footer row, whose position equals the list size.
		if(position >= 0 && position < trainingDataList.size()) {
			TrainingData trainingData = trainingDataList.get(position);
			Bundle args = new Bundle();
			// The record and its list index both go into the arguments, so the context menu knows
			// which row it acts on.
			args.putParcelable("TRAINING_DATA", trainingData);
			args.putInt("key_position", position);
			final TrainListContextMenuFragment f = TrainListContextMenuFragment.newInstance(args);
			f.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	
	/**
	 * Merges one remote page into the list. An empty page marks the remote side as exhausted, and
	 * finishLoading drops the footer. The merged list is re-sorted with TrainingDataComplarator so
	 * appended rows take their ordered places. isLoadingRemote is cleared last, which lets the
	 * next onScroll request another page.
	 */
	private void addDataList(ArrayList<TrainingData> list, boolean finishLoading) {
		if(list.size() == 0) {
			setNoExistInRemote(true);
		} else {
			setNoExistInRemote(false);
		}
		
		if(finishLoading) {
			listView.removeFooterView(footerView);
		}
		if(trainingDataList != null) {
			trainingDataList.addAll(list);
		}
		
		Collections.sort(trainingDataList, new TrainingDataComplarator());
		updateActivity();
		setLoadingRemote(false);
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		if (savedInstanceState != null) {
			// Restores the tapped row position; it stays -1 when nothing was saved.
			mCurrentPosition = savedInstanceState.getInt("key_current_position", -1);			
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
		outState.putInt("key_current_position", mCurrentPosition);
	}

	//-------------------------------------------------------------------------
	// for loading
	//-------------------------------------------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view == listView) {
			// True when the last visible item is the last item, footer included. Example: with 100
			// rows plus the footer, totalItemCount is 101, and showing indices 91 to 100 (first
			// 91, visible 10) requests offset 100, limit 100. It also fires when the whole list
			// fits on screen, so an empty list with only the footer (0 + 1 == 1) requests offset
			// 0.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (!isLoadingRemote()) {
					if (!getNoExistInRemote()) {
						loadNext(trainingDataList.size(), LIMIT);
					}
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	/**
	 * The Synchronizer's boolean return becomes isLoadingRemote, so a request that it does not
	 * start leaves paging open for the next scroll. Without an account, the exception is logged
	 * and neither the flag nor the progress indicator changes.
	 */
	private synchronized void loadNext(int offset, int limit) {
		try {
			setLoadingRemote(Synchronizer.getInstance(getActivity()).storeTrainingDataListFromRemote(offset, limit));
			showProgress(true);
		} catch(NoAccountFoundException e) {
			Log.e("SmartTraining", "", e);
		}
	}
	
	//-------------------------------------
	// for Progress
	//-------------------------------------
	private void registProgressReceiver() {
		IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach onProgressReceived.
        filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        self.getActivity().registerReceiver(progressReceiver, filter);
	}
	private void unregistProgressReceiver() {
		self.getActivity().unregisterReceiver(progressReceiver);
	}

	/**
	 * Forwards the indicator state to the activity. Hiding also removes the footer, so after any
	 * finished sync the list shows no loading row until onCreateView rebuilds the view.
	 */
	private void showProgress(boolean show) {
		if (mActivityCallback != null) {
			mActivityCallback.OnSetProgressCallback(show);
		}
		if(!show) {
			listView.removeFooterView(footerView);
		}
	}

	private void showContent(int position) {
		mCurrentPosition = position;

		// Guards against the footer row and stale positions; only row indices inside the list open
		// TrainActivity.
		if(trainingDataList.size() > position) {
			Intent i = new Intent(getActivity(), TrainActivity.class);
			i.putExtra("MODE", 0);
			i.putExtra("TRAINING_DATA", trainingDataList.get(position));
			// onActivityResult checks request code 2 to refresh the edited row.
			startActivityForResult(i, 2);
			
		}
	}

	public boolean isLoadingRemote() {
		return isLoadingRemote;
	}

	public void setLoadingRemote(boolean isLoadingRemote) {
		this.isLoadingRemote = isLoadingRemote;
	}
	
	public boolean getNoExistInRemote() {
		return noExistInRemote;
	}

	public void setNoExistInRemote(boolean noExistInRemote) {
		this.noExistInRemote = noExistInRemote;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		TypedValue outValue = new TypedValue();
	    
		menu.add(Menu.NONE, Define.MENU_REFRESH, Menu.NONE, R.string.menu_item_refresh)
			.setIcon(R.drawable.ic_menu_refresh)
			.setShowAsAction(0);
		menu.add(Menu.NONE, Define.MENU_DELETE_ALL, 1, R.string.menu_item_delete_all)
			.setIcon(R.drawable.ic_delete_light)
			.setShowAsAction(0);
		
	    // Resolves the chart icon from the current theme so that the icon follows whichever theme
	    // the activity uses.
	    mContext.getTheme().resolveAttribute(R.attr.actionBarChartIcon, outValue, true);
		menu.add(Menu.NONE, Define.MENU_SELECT_TOGGLE, Menu.NONE, R.string.title_graph)
			.setIcon(outValue.resourceId)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		GeneralSettings settings = GeneralSettings.getInstance(getActivity());
		// The refresh item is shown only while sync is enabled in settings.
		menu.findItem(Define.MENU_REFRESH).setVisible(settings.getUseSync());
		super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isActioned = true;
		if(item.getItemId() == Define.MENU_REFRESH) {
			try {
				// If no account exists, the exception is logged and the progress indicator is left
				// unchanged.
				Synchronizer.getInstance(getActivity()).synchronizeTrainingData();
				showProgress(true);
			} catch(NoAccountFoundException e) {
				Log.e("SmartTraining", "", e);
			}
		} else if(item.getItemId() == Define.MENU_DELETE_ALL) {
			showConfirmDeleteAll();
		} else if(item.getItemId() == Define.MENU_SELECT_TOGGLE) {
			// The graph toggle is forwarded to mListener from the base class instead of being
			// handled here.
			mListener.onOptionsMenuSelected(item.getItemId());
		} else {
			// Unhandled ids return false so that other handlers may process the item.
			isActioned = false;
		}
		return isActioned;
	}
	// --------------------------------------------------------------
	// for showConfirmDeleteAll
	// --------------------------------------------------------------
	private void showConfirmDeleteAll()
	{
		final HistoryListConfirmDeleteAllDataDialogFragment f = HistoryListConfirmDeleteAllDataDialogFragment.newInstance(new Bundle());
		f.show(this.getActivity().getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK result from the TrainActivity launch in showContent (request code 2) is
		// handled; its extras carry the id of the record to re-read.
		if(resultCode == Activity.RESULT_OK && requestCode==2) {
			if(data != null) {
				Bundle bundle = data.getExtras();
				int trainingId = bundle.getInt("RESULT_KEY_CONTROL_ACTIVITY");
				updateActivityForUpdateData(trainingId);
			}
		}
	}

	@Override
	public void onCallUpdateActivityForUpdateData(int trainingId) {
		updateActivityForUpdateData(trainingId);
	}

	@Override
	public void onCallUpdateActivityForDeleteData(int position) {
		updateActivityForDeleteData(position);
	}


	@Override
	public void onCallUpdateActivityForDeleteAllData() {
		updateActivityForDeleteAllData();
	}

	
	@Override
	public void onCallUpdateActivityForFull() {
		updateActivityFull();
	}

	/**
	 * Dispatches sync progress broadcasts. With state 2, key_msg_after_sync selects a full reload
	 * (1), appending a received page (2), or writing a returned row id into the matching in-memory
	 * record (4).
	 */
	@Override
	public void onProgressReceived(Intent intent) {
		// Defaults to 3 so that a null intent still hides progress. For a non-null intent it is
		// overwritten from key_state, and the default 0 for a missing key leaves progress showing.
		int state = 3;
		if(intent == null) {
			if(state == 2 || state == 3) {
				showProgress(false);
			}
		} else {
			try {
				state = intent.getIntExtra("key_state", 0);
				int msgAfterSync = intent.getIntExtra("key_msg_after_sync", -1);
				if(state == 2) {
					if(msgAfterSync == 1) {
						updateActivityFull();
						// A full reload also ends any pending page request, so scrolling can
						// request pages again.
						setLoadingRemote(false);
					}
					if(msgAfterSync == 2) {
						ArrayList<TrainingData> list = intent.getParcelableArrayListExtra("key_training_data_list");
						// A missing finish flag defaults to true, which removes the footer.
						boolean finishLoading = intent.getBooleanExtra("key_finish_loading", true);
						addDataList(list, finishLoading);
					}
					if(msgAfterSync == 4) {
						int trainId = intent.getIntExtra("KEY_TRAIN_ID", 0);
						int rowId = intent.getIntExtra("KEY_ROWID", 0);
						
						// Only the first record with the matching id gets the new row id. If none
						// matches, the list is left as it is but is still redrawn.
						for(int i=0; i < trainingDataList.size(); i++) {
							TrainingData trainingData = trainingDataList.get(i);
							if(trainingData.getId() == trainId) {
								trainingData.setRowId(rowId);
								break;
							}
						}
						updateActivity();
					}
				}
			} finally {
				// The finally block hides progress and removes the footer for states 2 and 3, even
				// if the handling above throws.
				if(state == 2 || state == 3) {
					showProgress(false);
				}
			}
		}
	}


}
