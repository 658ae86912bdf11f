// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): ad callbacks.
package com.facebook.ads;

/** Callbacks of an ad. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
