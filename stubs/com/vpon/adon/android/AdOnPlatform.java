/* Stand-in for the AdOn SDK's platform choice (no ad service is rebuilt here). */
package com.vpon.adon.android;

public enum AdOnPlatform {
	CN
}
