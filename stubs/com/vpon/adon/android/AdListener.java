/* Stand-in for the AdOn SDK's listener (no ad service is rebuilt here). */
package com.vpon.adon.android;

public interface AdListener {

	void onRecevieAd(AdView adView);

	void onFailedToRecevieAd(AdView adView);
}
