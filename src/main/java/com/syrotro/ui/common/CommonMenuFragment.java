package com.syrotro.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.R;
import com.syrotro.data.TrainingType;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.preference.PreferenceTopActivity;

/**
 * Adds the home screen's shared menu but no view: the training type submenu and Settings. It
 * handles and consumes its own items; none is passed on to the activity's
 * OptionsMenuSelectedListener, which toggles the chart for any id.
 */
public class CommonMenuFragment extends SherlockFragment {
	private static final String TAG = CommonMenuFragment.class.getSimpleName();
	private final CommonMenuFragment self = this;

	private Context mContext;

	private GeneralSettings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mContext = getSherlockActivity();
		settings = GeneralSettings.getInstance(mContext);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_train_common, menu);
	}

	/**
	 * The training type item shows the icon of the stored type.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem menuItem = menu.findItem(R.id.menu_id_train);

		Context context = getActivity();
		if(context != null) {
			Drawable d = TrainingType.getTrainingTypeImage(context, settings.getTrainingType());
			menuItem.setIcon(d);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;

		if(item.getItemId() == R.id.menu_id_setting) {
			Intent i = new Intent(getActivity(), PreferenceTopActivity.class);
			startActivity(i);

		} else if(item.getItemId() == R.id.menu_id_train) {
			// Only opens the submenu.

		} else if(item.getItemId() == R.id.menu_id_train_walk) {
			saveTrainingType(0);
		} else if(item.getItemId() == R.id.menu_id_train_run) {
			saveTrainingType(1);
		} else if(item.getItemId() == R.id.menu_id_train_swim) {
			saveTrainingType(2);
		} else if(item.getItemId() == R.id.menu_id_train_wheelchair) {
			saveTrainingType(3);
		} else if(item.getItemId() == R.id.menu_id_train_bicycle) {
			saveTrainingType(4);
		} else if(item.getItemId() == R.id.menu_id_train_cub) {
			saveTrainingType(5);
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Converts the index into the stored value and saves it, then rebuilds the menu so the icon
	 * follows the new type.
	 */
	private void saveTrainingType(int type) {
		String actType = TrainingType.getTrainingTypeValue(mContext, type);

		settings.setTrainingType(actType);

		getSherlockActivity().supportInvalidateOptionsMenu();
	}
}
