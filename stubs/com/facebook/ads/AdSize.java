// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): banner sizes.
package com.facebook.ads;

/** Banner sizes. */
public enum AdSize {
    BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250
}
