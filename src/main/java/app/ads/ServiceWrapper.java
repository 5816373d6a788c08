/*
 * Forwards H5 ad requests and ad-object cleanup to one H5AdsRequestHandler, built once from the
 * given context and event listener, so callers hold a single object for both operations.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.h5.H5AdsRequestHandler;
import com.google.android.gms.ads.h5.OnH5AdsEventListener;

public final class ServiceWrapper {
    private final H5AdsRequestHandler delegate;

    public ServiceWrapper(Context context, OnH5AdsEventListener listener) {
        delegate = new H5AdsRequestHandler(context, listener);
    }

    public void clearAdObjects() {
        delegate.clearAdObjects();
    }

    public boolean handleH5AdsRequest(String query) {
        return delegate.handleH5AdsRequest(query);
    }
}
