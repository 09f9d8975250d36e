// Stand-in for the old ads SDK's banner view: an empty view that fills the banner slot and loads
// nothing. No ad service is reached.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
