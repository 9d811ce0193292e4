/*
 * Builds the training screen's action bar menu. It has a training-type item whose icon shows the
 * current type and whose submenu lists the types to pick, plus a settings item. Mode, status and
 * train type come from the fragment arguments at view creation, from saved state after recreation,
 * or from the activity through onCallSetParams; the last two also invalidate the menu so
 * onPrepareOptionsMenu redraws it. The host must implement both OptionsMenuSelectedListener and
 * TrainActivityCallback. Picking a type stores it in GeneralSettings and reports the type number
 * to the listener.
 */
package com.syrotro.ui.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.syrotro.R;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;
import com.syrotro.data.TrainingType;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.preference.PreferenceTopActivity;

@SuppressLint("NewApi")
public class TrainMenuFragment extends SherlockFragment 
					implements TrainMenuFragmentCallback {
	private static final String TAG = TrainMenuFragment.class.getSimpleName();
	private final TrainMenuFragment self = this;
	
	// argument key
	private static final String BUNDLE_KEY_MODE = "MODE";
	/**
	 * These keys are shared by the fragment arguments and the saved instance state.
	 */
	private static final String BUNDLE_KEY_STATUS = "key_status";
	private static final String BUNDLE_KEY_TRAINTYPE = "key_train_type";
	
	private Context mContext;
	private OptionsMenuSelectedListener mOptionsMenuSelectedListener;
	private TrainActivityCallback mTrainActivityCallback;
	
	/**
	 * Assigned in onPrepareOptionsMenu, which runs before the menu is shown; the type handlers
	 * then write through it.
	 */
	private GeneralSettings settings;

	/**
	 * Mode 0 shows mTrainType's icon and empties the submenu; status 2 also empties the submenu.
	 */
	private int mMode;
	private int mStatus;
	private int mTrainType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		mContext = getSherlockActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments must be non-null, and a missing key reads as 0. After recreation,
		// onActivityCreated runs later and overwrites these values with the saved ones.
		setMode(getArguments().getInt(BUNDLE_KEY_MODE));
		setStatus(getArguments().getInt(BUNDLE_KEY_STATUS));
		setTrainType(getArguments().getInt(BUNDLE_KEY_TRAINTYPE));
		
		// The fragment contributes only menu items, so no layout is inflated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if(!(activity instanceof OptionsMenuSelectedListener)) {
			throw new ClassCastException("activity does not support OptionsMenuSelectedListener");
		}
		mOptionsMenuSelectedListener = (OptionsMenuSelectedListener) activity;
		
		if(!(activity instanceof TrainActivityCallback)) {
			throw new ClassCastException("activity does not support TrainActivityCallback");
		}
		mTrainActivityCallback = (TrainActivityCallback) activity;
		// Registration lets the activity push new parameters through onCallSetParams.
		mTrainActivityCallback.onSetTrainMenuFragmentCallback(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving the current fields keeps any values set through onCallSetParams, which the
		// arguments don't reflect.
		outState.putInt(BUNDLE_KEY_MODE, mMode);
		outState.putInt(BUNDLE_KEY_STATUS, mStatus);
		outState.putInt(BUNDLE_KEY_TRAINTYPE, mTrainType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null) {
			setMode(savedInstanceState.getInt(BUNDLE_KEY_MODE));
			setStatus(savedInstanceState.getInt(BUNDLE_KEY_STATUS));
			setTrainType(savedInstanceState.getInt(BUNDLE_KEY_TRAINTYPE));
    		
			// Invalidation is needed so that onPrepareOptionsMenu redraws the menu with the
			// restored mode and status.
			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_train_common, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_id_train);
		
		// get setting value
		Context context = getActivity();
		if(context != null) {
			settings = GeneralSettings.getInstance(context);
			
			// get train_type image
			Drawable d = TrainingType.getTrainingTypeImage(context, settings.getTrainingType());
			if(mMode == 0) {
				d = TrainingType.getTrainingTypeImage(context, mTrainType);
			}
			menuItem.setIcon(d);
	
			if(mMode == 0) {
				SubMenu sub = menuItem.getSubMenu();
				// Clearing lasts only until the menu is rebuilt, because invalidation inflates the
				// full submenu again in onCreateOptionsMenu.
				sub.clear();
			}
			
			// when training, remove train_menu_item
			if(mStatus == 2) {
				SubMenu sub = menuItem.getSubMenu();
				sub.clear();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		
		if(item.getItemId() == R.id.menu_id_setting) {
			Intent i = new Intent(getActivity(), PreferenceTopActivity.class);
			
			startActivityForResult(i, 3);
			
		} else if(item.getItemId() == R.id.menu_id_train) {
			// During status 2 the submenu is empty, so tapping the item only shows a toast
			// explaining that the type can't change.
			if(mStatus == 2) {
				Toast.makeText(mContext, R.string.message_cant_change_train_type, Toast.LENGTH_SHORT).show();
			}
			
		} else if(item.getItemId() == R.id.menu_id_train_walk) {
			// Each type branch follows the same steps. It turns the number (0 to 5 in the order of
			// these item ids) into the settings string, stores it, invalidates the menu so the
			// icon updates, then reports the number to the listener.
			int type = 0;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			// onPrepareOptionsMenu reads this stored value back to choose the icon when the mode
			// is not 0.
			settings.setTrainingType(actType);
			
			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}
			
		} else if(item.getItemId() == R.id.menu_id_train_run) {
			// Same steps as the branch above, with type 1.
			int type = 1;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			settings.setTrainingType(actType);
			
			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}
			
		} else if(item.getItemId() == R.id.menu_id_train_swim) {
			// Same steps, with type 2.
			int type = 2;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			settings.setTrainingType(actType);

			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}

		} else if(item.getItemId() == R.id.menu_id_train_wheelchair) {
			// Same steps, with type 3.
			int type = 3;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			settings.setTrainingType(actType);

			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}
			
		} else if(item.getItemId() == R.id.menu_id_train_bicycle) {
			// Same steps, with type 4.
			int type = 4;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			settings.setTrainingType(actType);

			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}
			
		} else if(item.getItemId() == R.id.menu_id_train_cub) {
			// Same steps, with type 5.
			int type = 5;
			
			String actType = TrainingType.getTrainingTypeValue(mContext, type);
			
			settings.setTrainingType(actType);

			if(mTrainActivityCallback != null) {
				mTrainActivityCallback.onInvalidateOptionsMenuCallback();
			}
			if(mOptionsMenuSelectedListener != null) {
				mOptionsMenuSelectedListener.onOptionsMenuSelected(type);
			}

		} else {
			// Unknown ids return false so other handlers, such as a sibling fragment's own items,
			// can take them.
			bRet = false;
		}
		
		return bRet;
	}
	
	private void setMode(int mode) {
		mMode = mode;
	}
	
	private void setTrainType(int type) {
		mTrainType = type;
	}
	
	private void setStatus(int status) {
		mStatus = status;
	}
	
	@Override
	public void onCallSetParams(int mode, int status, int trainingType) {
		// The order of the setters doesn't matter. The following invalidation makes
		// onPrepareOptionsMenu apply all three values, and the null check skips it if attach
		// hasn't happened yet.
		setStatus(status);
		setMode(mode);
		setTrainType(trainingType);
		
		if(mTrainActivityCallback != null) {
			mTrainActivityCallback.onInvalidateOptionsMenuCallback();
		}
	}
}
