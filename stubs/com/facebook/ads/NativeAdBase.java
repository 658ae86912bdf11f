// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): the base of native ads.
package com.facebook.ads;

/** A native ad. */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }
}
