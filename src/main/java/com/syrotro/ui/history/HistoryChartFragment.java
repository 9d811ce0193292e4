/*
 * Shows the history chart for the stored training records and redraws it on request. onCreateView
 * inflates a layout holding a HistoryChartView and fills it with records read from mDbh. Later
 * redraws come from three places: a confirmed legend dialog, a confirmed summary dialog, or the
 * hosting activity calling onCallInvalidateGraph. On attach, the activity must implement
 * HistoryActivityCallback, and the fragment registers itself there so those calls can reach it.
 * The options menu has a legend entry and a summary entry, which open dialogs, and a toggle entry,
 * which is passed on to mListener.
 */
package com.syrotro.ui.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.settings.Define;
import com.syrotro.ui.base.DietDialogFragment;
import com.syrotro.ui.base.DietFragment;
import com.syrotro.ui.common.DietGraphFragmentCallback;

public class HistoryChartFragment extends DietFragment implements DietDialogFragment.Callbacks, DietGraphFragmentCallback {
	private static final String TAG = HistoryChartFragment.class.getSimpleName();
	private final HistoryChartFragment self = this;

	private HistoryActivityCallback mActivityCallback;
	private HistoryChartView mChart;

	private static final int REQ_CODE_SELECT_SUMMARY = 0;
	private static final int REQ_CODE_SELECT_LEGEND = 1;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.history_chart_fragment, container, false);
		// mChart stays null if the layout lacks this id, and invalidateGraph checks for that.
		mChart = (HistoryChartView) root.findViewById(R.id.history_graph_fragment_chart);

        // The chart exists only from here on, so a redraw requested through the activity callback
        // before this point is ignored by the null check.
        invalidateGraph(); // グラフを作成
        return root;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		// Failing at attach time surfaces a host without the callback at once, not at the first
		// redraw.
		if (!(activity instanceof HistoryActivityCallback)) {
			throw new ClassCastException("activity does not support ActivityCallback");
		}

		this.mActivityCallback = (HistoryActivityCallback) activity;
		// Lets the activity trigger onCallInvalidateGraph later.
		this.mActivityCallback.OnSetHistoryGraphFragmentCallback(this);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		TypedValue outValue = new TypedValue();
		menu.add(Menu.NONE, 
				Define.MENU_SELECT_LEGEND, 
				Menu.NONE,
				R.string.menu_item_history_graph_legend).setIcon(R.drawable.ic_chart_light).setShowAsAction(0);
		menu.add(Menu.NONE, 
				Define.MENU_SELECT_SUMMARY, 
				1,
				R.string.menu_item_axis_x).setIcon(R.drawable.ic_chart_light).setShowAsAction(0);
		// Resolves the theme attribute into a drawable resource id (true follows references) so
		// the toggle icon follows the current theme.
		mContext.getTheme().resolveAttribute(R.attr.actionBarListIcon, outValue, true);
		// The order values 0, 1 and 2 put legend, summary and toggle in that order; show-as-action
		// 2 keeps the toggle in the action bar, while 0 sends the other two to the overflow.
		menu.add(Menu.NONE, 
				Define.MENU_SELECT_TOGGLE, 
				2,
				R.string.title_history).setIcon(outValue.resourceId).setShowAsAction(2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true for the three ids added in onCreateOptionsMenu and false for anything else,
		// so other handlers still see it.
		boolean ret = true;

		if(item.getItemId() == Define.MENU_SELECT_LEGEND){
			// Passing self with a request code lets the dialog report back through this fragment's
			// DietDialogFragment.Callbacks.
			DialogFragment newFragment = HistorySelectLegendDialogFramgnet.newInstance(self, REQ_CODE_SELECT_LEGEND);
			newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
		}else if(item.getItemId() == Define.MENU_SELECT_SUMMARY){
			DialogFragment newFragment = HistorySelectSummaryDialogFragment.newInstance(self, REQ_CODE_SELECT_SUMMARY);
			newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
		}else if(item.getItemId() == Define.MENU_SELECT_TOGGLE){
			mListener.onOptionsMenuSelected(item.getItemId());
		}
		else {
			ret = false;
		}
		return ret;
	}

	private void invalidateGraph(){
		if(mChart != null){
			// Reloads the records with the arguments 0 and 10000; setData then summarizes them
			// again under the current settings.
			mChart.setData(mDbh.getTrainingDataList(0, 10000));
        }
	}

	@Override
	public void onPositiveButtonClicked(String tag, Bundle args) {
		// Dialogs are told apart by tag against their class simple names; both confirmations lead
		// to the same redraw, and any other tag does nothing.
		if(tag.equals(HistorySelectSummaryDialogFragment.class.getSimpleName())){
			invalidateGraph();
		}else if(tag.equals(HistorySelectLegendDialogFramgnet.class.getSimpleName())){
			invalidateGraph();
		}
	}

	@Override
	public void onNegativeButtonClicked(String tag, Bundle args) {
	}

	@Override
	public void onCallInvalidateGraph() {
		invalidateGraph();
	}
}
