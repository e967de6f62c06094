// Stand-in for the ad service's native ad (com.google.android.gms.ads.formats), written from this
// app's callers, which only name it as a field type; no native ad ever exists here.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
