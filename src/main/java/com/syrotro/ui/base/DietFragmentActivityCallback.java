package com.syrotro.ui.base;

import android.support.v4.app.Fragment;

/**
 * DietFragment throws ClassCastException at attach if its activity lacks this.
 */
public interface DietFragmentActivityCallback {
	/** callback for Fragment adding to FragmentActivity.
	 * 
	 * @param f Fragment to add.
	 * @param add should add to FragmentContainerView. (if false, replace.)
	 * @param addBackStack should add FragmentTransaction backstack.
	 */
	public void OnAddFragmentCallback(Fragment f, boolean add, boolean addBackStack);
}
