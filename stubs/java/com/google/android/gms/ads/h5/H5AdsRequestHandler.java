// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.h5.H5AdsRequestHandler, not
// the real SDK: there are no H5 ads here, so no request is handled and there is nothing to clear.
package com.google.android.gms.ads.h5;

import android.content.Context;

public final class H5AdsRequestHandler {
    public H5AdsRequestHandler(Context context, OnH5AdsEventListener listener) {
    }

    public void clearAdObjects() {
    }

    /** Always false: the request is not an H5 ads request this handler took. */
    public boolean handleH5AdsRequest(String message) {
        return false;
    }
}
