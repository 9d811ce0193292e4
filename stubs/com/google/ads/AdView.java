/* Stand-in for the legacy AdMob AdView (not the real library): a plain text view of the ad's size that shows the word "Ad" once an ad is loaded. */
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/** A banner ad. */
public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (adSize.getWidth() * density));
		setMinHeight((int) (adSize.getHeight() * density));
		setGravity(Gravity.CENTER);
	}

	/** Shows the ad: the word "Ad". */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
