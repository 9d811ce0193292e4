/*
 * The adapter installs itself on the pager as both data source and page listener in its
 * constructor, so the pager draws from mTabFragments as tabs are added. Callers should call
 * addTabOffset before any addTab: the click handler and onPageScrolled both treat child 0 of the
 * container as that offset view and page n as child n + 1. While a page scrolls, the container's
 * parent HorizontalScrollView is scrolled and the next tab widened. Page selection is forwarded to
 * an optional outside listener.
 */
package com.syrotro.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syrotro.R;
import com.syrotro.common.utils.Log;

import java.util.ArrayList;

/**
 * Pager adapter that keeps a row of text tabs inside a horizontal scroll
 * container in step with the pages of a ViewPager.
 */
public class TabsAdapter extends FragmentStatePagerAdapter
	implements ViewPager.OnPageChangeListener {
	private static final String TAG = TabsAdapter.class.getSimpleName();

	private final TabsAdapter self = this;
	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewGroup mTabContainer;
	private final ViewPager mViewPager;
	private final ArrayList<Fragment> mTabFragments = new ArrayList<Fragment>();
	/**
	 * Minimum width of every tab and the unit for all scroll and width arithmetic in
	 * onPageScrolled.
	 */
	private final int mTabWidth;
	private final LayoutInflater mInflater;
	private final ViewPager.OnPageChangeListener mPageChangeListener;
	
	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

	public TabsAdapter(SherlockFragmentActivity activity, ViewGroup container, ViewPager pager, int tabWidth,
			ViewPager.OnPageChangeListener pageChangeListener) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mActionBar = activity.getSupportActionBar();
		mTabContainer = container;
		mViewPager = pager;
		// The pager reads getCount at once, which is 0 until addTab runs.
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
		mTabWidth = tabWidth;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPageChangeListener = pageChangeListener; 
	}
	
	/**
	 * Adds a blank tab face with no text and no click listener, which becomes child 0 of the
	 * container.
	 */
	public void addTabOffset() {
		TextView tv = (TextView) mInflater.inflate(R.layout.tab_face, null).findViewById(R.id.tab_face_text);
		tv.setMinimumWidth(mTabWidth);
		
		if (mTabContainer != null) {
			mTabContainer.addView(tv);
		}
	}
	
	public void addTab(String title, Fragment f) {
		// The fragment goes in the list before notifyDataSetChanged so that the new count already
		// includes it.
		mTabFragments.add(f);
		TextView tv = (TextView) mInflater.inflate(R.layout.tab_face, null).findViewById(R.id.tab_face_text);
		tv.setMinimumWidth(mTabWidth);
		tv.setText(title);
		
		if (mTabContainer != null) {
			// The id is the child index; the leading offset view shifts it by one
			tv.setId(mTabContainer.getChildCount());
			tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(v.getId() - 1);
					}
			});
			mTabContainer.addView(tv);
			notifyDataSetChanged();
		}
		
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		mViewPager.setCurrentItem(item, smoothScroll);
		// Keeps the action bar's selected navigation item equal to the pager page.
		mActionBar.setSelectedNavigationItem(item);
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance passed to addTab instead of creating a new fragment.
		Fragment f = mTabFragments.get(position);

		return f;
	}

	@Override
	public int getCount() {
		int count = mTabFragments.size(); 
		
		return count;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mTabContainer != null) {
			// The container must sit directly inside a HorizontalScrollView, or this cast fails.
			HorizontalScrollView hsv = (HorizontalScrollView) mTabContainer.getParent();
			TextView child = (TextView) mTabContainer.getChildAt(position + 1);
			
			if (child != null) {
				// With mTabWidth 100 and position 2: offset 0.25 scrolls to 50+200+100 = 350 and
				// widens the tab to 200; offset 0.75 scrolls to 150+200+50 = 400, width 200. At
				// 0.5 both branches give 450 and width 300, so there is no jump between them.
				if (positionOffset < 0.5) {
					hsv.scrollTo(mTabWidth / 2 + mTabWidth * position + (int) (mTabWidth * 4 * positionOffset), 0);
					child.setWidth(mTabWidth + (int) (mTabWidth * 4 * positionOffset));
				} else {
					hsv.scrollTo(mTabWidth * 3 / 2 + mTabWidth * position + (int) (mTabWidth * 2 * (1.0f - positionOffset)), 0);
					child.setWidth(mTabWidth + (int) (mTabWidth * 4 * (1.0f - positionOffset)));
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("SmartTraining", "position " + position + ", mPageChangeListener " + mPageChangeListener);
		// Only selection is forwarded; scroll and scroll-state events stay with this adapter.
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageSelected(position);
		}
	}
}
