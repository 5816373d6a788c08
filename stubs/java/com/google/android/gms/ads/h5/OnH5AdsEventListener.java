// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.h5.OnH5AdsEventListener, not
// the real SDK. The handler stand-in never raises an event.
package com.google.android.gms.ads.h5;

public interface OnH5AdsEventListener {
    void onH5AdsEvent(String event);
}
