/*
 * Stand-in for the AdMob SDK's banner: no ad service is rebuilt here, so this is a plain, empty
 * view with the members the app calls.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** An empty banner: the width it is given, and no height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	/** There is no ad service to ask: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	/** Releases the banner: it leaves the layout that holds it. */
	public void destroy() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
