// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): native ad callbacks.
package com.facebook.ads;

/** Callbacks of a native ad. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
