// Stand-in for the Facebook Audience Network ad SDK (ad service, not reachable here): a load error (never reported).
package com.facebook.ads;

/** A load error. */
public class AdError {
}
