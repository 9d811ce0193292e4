package com.syrotro.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syrotro.R;
import com.syrotro.license.LicenseChecker;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.utils.ComFunc;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/** implement member variable for ActionBarSherlock.FragmentActivity. */
public class DietFragmentActivity extends SherlockFragmentActivity 
	implements DietFragmentActivityCallback {
	
	/** tag for log. */
	private static final String TAG = DietFragmentActivity.class.getSimpleName();
	
	/** Context. */
	protected Context mContext;
	/** FragmentManager. */
	protected FragmentManager mFm;
	/** GeneralSettings. */
	protected GeneralSettings mSettings;
	/** LicenseChecker */
	protected LicenseChecker licenseChecker;
	/** ad layout. */
	protected LinearLayout adLayout;
	/** handler. */
	private Handler mHandler;
	/** self. */
	private final DietFragmentActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mFm = getSupportFragmentManager();
		mSettings = GeneralSettings.getInstance(this);
		mHandler = new Handler();
		
		// The theme must be set before super.onCreate and any layout inflation, or it does not
		// apply.
		setTheme(mSettings.getScreenThemeRid());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
			// Releases the checker started by prepareAdLayout; stays null when no ad layout was
			// prepared.
			licenseChecker.onDestroy();
		}
	}

	/** prepare ad layout.
	 * @param ll LinearLayout to be ad area.
	 * */
	protected void prepareAdLayout(LinearLayout ll) {
		// ll only decides whether anything happens; the banner goes into adLayout, which must be
		// assigned first.
		if (ll != null) {
			try {
				// callback
				LicenseChecker.LicenseCheckFinishCallback callback = new LicenseChecker.LicenseCheckFinishCallback() {
					
					@Override
					public void OnGotLicense(int result) {
						// show ad while license level is below 4.
						if (result < 4) {
							// mHandler was created on the UI thread in onCreate, so the view
							// changes run there whichever thread reports the result.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									completeAdLayout();
								}
							});
						}
					}
				};
				
				String srcSignature = ComFunc.getSignature(this, "com.syrotro");
				licenseChecker = new LicenseChecker(this, srcSignature, callback);
			} catch (Exception e) {
				// if exception happened, always show Ad.
				completeAdLayout();
			}
		}
	}
	
	/** prepare add layout implements. */
	private void completeAdLayout() {
		if (this != null) {
			AdView av = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			av.loadAd(new AdRequest());
			adLayout.setVisibility(View.VISIBLE);
			adLayout.addView(av);
		}
	}
	
	/** add Fragment to FragmentContainer. 
	 * @param f Fragment to add.
	 * @param add should add to FragmentContainerView. (if false, replace.)
	 * @param addBackStack should add FragmentTransaction backstack.
	 * */
	protected void addFragment(Fragment f, boolean add, boolean addBackStack) {
		FragmentTransaction ft = mFm.beginTransaction();
		// Animations apply only to operations added after this call, so it must come before add or
		// replace.
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		if (add) {
			ft.add(R.id.activity_stack_container, f);
		} else {
			ft.replace(R.id.activity_stack_container, f);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addBackStack) {
			// Unnamed entry; removeFragment pops it and Back restores the previous fragment.
			ft.addToBackStack(null);
		}
		// commit is asynchronous and throws IllegalStateException if called after the activity
		// saved its state.
		ft.commit();
	}
	
	/** remove Fragment from Activity's BackStack. */
	protected void removeFragment() {
		mFm.popBackStack();
	}
	
	@Override
	public void OnAddFragmentCallback(Fragment f, boolean add, boolean addBackStack) {
		// default implementation is addFragment()
		addFragment(f, add, addBackStack);
	}
}
