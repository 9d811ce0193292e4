/*
 * Hosts a TrainChartView and keeps it in step with the host activity's training data and the
 * user's chart settings. onAttach requires the activity to implement TrainActivityCallback and
 * registers this fragment with it; the chart is then filled from the activity's TrainingData when
 * the view is created or when notifyDataSetChanged is called. The chart is rebuilt on resume, when
 * the legend or X-axis dialog is confirmed, on onCallInvalidateGraph, and when one of four
 * show-series preferences changes. The preference listener lives from onCreateView to
 * onDestroyView, so changes are only handled while a view exists.
 */
package com.syrotro.ui.train;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.Define;
import com.syrotro.ui.base.DietDialogFragment;
import com.syrotro.ui.base.DietFragment;
import com.syrotro.ui.common.DietGraphFragmentCallback;

/**
 * Display training data chart.
 */
public class TrainChartFragment extends DietFragment implements
                                                     DietDialogFragment.Callbacks,
                                                     DietGraphFragmentCallback,
                                                     TrainChartFragmentCallback,
                                                     OnSharedPreferenceChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = TrainChartFragment.class.getSimpleName();

    private final TrainChartFragment self = this;

    private TrainActivityCallback   mActivityCallback;

    private TrainChartView mChart;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clear message before the cast below, so a host activity that lacks the
        // callback is reported at attach time.
        if (! (activity instanceof TrainActivityCallback) ) {
            throw new ClassCastException(
                        "activity does not support TrainActivityCallback"
                    );
        }

        mActivityCallback = (TrainActivityCallback) activity;

        // Registers this fragment with the host activity as its train graph fragment callback.
        mActivityCallback.onSetTrainGraphFragmentCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the legend and X-axis items do not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Paired with the unregister in onDestroyView, so the registration follows the view's
        // lifetime.
        mSettings.registerOnSharedPreferenceChangeListener(this);

        View rootView = inflater.inflate(R.layout.train_chart_fragment, container, false);

        mChart = (TrainChartView)rootView.findViewById(R.id.chart);
        // mActivityCallback is already set here because onAttach runs before onCreateView.
        mChart.setTrainingData(mActivityCallback.getTrainingData());

        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        mSettings.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds every data set from the current settings each time the fragment resumes.
        invalidateGraph();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.add(0, Define.MENU_SELECT_LEGEND, 0, R.string.menu_item_history_graph_legend)
            .setIcon(R.drawable.ic_chart_light)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, Define.MENU_SELECT_X_AXIS, 1, R.string.menu_item_axis_x)
            .setIcon(R.drawable.ic_chart_light)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the handled ids; false tells the framework that the item was not consumed
        // here.
        boolean bRet = true;

        if (item.getItemId() == Define.MENU_SELECT_LEGEND) {
            // Passing this fragment lets the dialog report its result back through
            // onPositiveButtonClicked.
            DialogFragment newFragment =
                TrainSelectLegendDialogFramgnet.newInstance(self, 7);

            // Show the dialog.
            newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

        } else if (item.getItemId() == Define.MENU_SELECT_X_AXIS) {
            DialogFragment newFragment = TrainSelectXAxisDialogFragment.newInstance(self,
                    6);

            // Show the dialog.
            newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

        } else if (item.getItemId() == Define.MENU_SELECT_TOGGLE) {
            mListener.onOptionsMenuSelected(item.getItemId());

        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * mChart is only assigned in onCreateView, so redraw requests that arrive before the view
     * exists do nothing.
     */
    private void invalidateGraph(){
        if (mChart != null) {
            mChart.recreate();
        }
    }

    @Override
    public void onPositiveButtonClicked(String tag, Bundle args) {
        // Tags are matched against the dialog class names; both dialogs lead to the same rebuild,
        // and other tags are ignored.
        if ( tag.equals(TrainSelectXAxisDialogFragment.class.getSimpleName()) ) {
            invalidateGraph();

        } else if ( tag.equals(TrainSelectLegendDialogFramgnet.class.getSimpleName()) ) {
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

    @Override
    public void notifyDataSetChanged() {
        // If the activity returns null, the chart keeps its current data; before the view exists,
        // nothing happens.
        if (mChart != null) {
            TrainingData trainingData = mActivityCallback.getTrainingData();
            if (trainingData != null) {
                mChart.setTrainingData(trainingData);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these four show toggles, compared case-insensitively, trigger a rebuild; any other
        // key is ignored here.
        if (key.equalsIgnoreCase("pref_key_show_train_cadence") ||
            key.equalsIgnoreCase("pref_key_show_train_altitude") ||
            key.equalsIgnoreCase("pref_key_show_train_speed") ||
            key.equalsIgnoreCase("pref_key_show_train_heart_rate")
           ) {
            invalidateGraph();
        }
    }
}
