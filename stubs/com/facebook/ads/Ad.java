// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): an ad.
package com.facebook.ads;

/** Any ad. */
public interface Ad {
}
