// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): interstitial callbacks.
package com.facebook.ads;

/** Callbacks of an interstitial ad. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
