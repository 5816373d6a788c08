// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize, not the real SDK. The
// real anchored adaptive size takes its height from the device; this one uses the standard banner
// height of 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
