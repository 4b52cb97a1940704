/*
 * Stand-in for the AdOn SDK's banner: no ad service is rebuilt here, so this is a plain, empty
 * view that reports a failed ad to its listener.
 */
package com.vpon.adon.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/** An empty banner: the width it is given, and no height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	public void setLicenseKey(String licenseKey, AdOnPlatform platform, boolean autoRefresh) {
	}

	/** With no ad service here, the listener hears of a failed ad once the view is shown. */
	public void setAdListener(final AdListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToRecevieAd(AdView.this);
			}
		});
	}

	public String getVersion() {
		return "stand-in";
	}
}
