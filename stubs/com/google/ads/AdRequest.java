/* Stand-in for the AdMob SDK's ad request (no ad service is rebuilt here). */
package com.google.ads;

public class AdRequest {
}
