// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.LoadAdError, not the real
// SDK. The rewarded-ad stand-in always loads, so only a test makes one.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
