/*
 * Base activity for tabbed pager screens. Before its super.onCreate it applies the theme chosen in
 * settings, then stores half the display width as the shared tab width, which onStart uses to
 * scroll the tab strip. Ads are added only after a license check reports a level below 4, or at
 * once if setting up the check throws. Requests to stack fragments through
 * DietFragmentActivityCallback are refused with UnsupportedOperationException.
 */
package com.syrotro.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syrotro.license.LicenseChecker;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.common.TabsAdapter;
import com.syrotro.utils.ComFunc;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DietPagerFragmentActivity extends SherlockFragmentActivity 
	implements DietFragmentActivityCallback {
	
	/** tag for log. */
	private static final String TAG = DietPagerFragmentActivity.class.getSimpleName();
	
	/** tab width, half of the display width. */
	protected static int TAB_WIDTH = 1024;
	
	/** Context. */
	protected Context mContext;
	/** GeneralSettings. */
	protected GeneralSettings mSettings;
	/** HorizontalScrollView. */
	protected HorizontalScrollView mScrollView;
	/** ViewGroup tab container. */
	protected ViewGroup mTabContainer;
	/** ViewPager. */
	protected ViewPager mViewPager;
	/** TabsAdapter. */
	protected TabsAdapter mAdapter;
	/** LicenseChecker */
	protected LicenseChecker licenseChecker;
	/** ad layout. */
	protected LinearLayout adLayout;
	/** handler. */
	private Handler mHandler;
	/** self. */
	private final DietPagerFragmentActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mHandler = new Handler();
		mSettings = GeneralSettings.getInstance(this);
		
		// The theme must be applied before super.onCreate and before any view is inflated, or it
		// will not take effect on this activity.
		setTheme(mSettings.getScreenThemeRid());

		super.onCreate(savedInstanceState);
		
		updateTabWidth();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Scroll to centered position
		if (mScrollView != null) {
			// TAB_WIDTH is half the display width, so this scrolls by a quarter of it: a 720-pixel
			// display gives TAB_WIDTH 360 and a scroll of 180. The scroll is skipped when no
			// scroll view has been assigned.
			mScrollView.scrollTo(TAB_WIDTH / 2, 0);
		}
	}
	
	private void updateTabWidth() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		
		// Integer division drops an odd pixel, so a width of 1081 gives 540. Because the field is
		// static, every instance shares the value.
		TAB_WIDTH = disp.getWidth() / 2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
			licenseChecker.onDestroy();
		}
	}

	/** prepare ad layout.
	 * @param ll LinearLayout to be ad area.
	 * */
	protected void prepareAdLayout(LinearLayout ll) {
		if (ll != null) {
			try {
				// callback
				LicenseChecker.LicenseCheckFinishCallback callback = new LicenseChecker.LicenseCheckFinishCallback() {
					
					@Override
					public void OnGotLicense(int result) {
						// show ad while license level is below 4.
						if (result < 4) {
							// Posting through mHandler, which was created in onCreate, runs the ad
							// setup on the thread that created the activity, whatever thread the
							// callback arrives on.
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
		AdView av = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		av.loadAd(new AdRequest());
		adLayout.setVisibility(View.VISIBLE);
		adLayout.addView(av);
	}
	
	@Override
	public void OnAddFragmentCallback(Fragment f, boolean add, boolean addBackStack) {
		throw new UnsupportedOperationException("OnAddFragmentCallback() does not supported");
	}
}
