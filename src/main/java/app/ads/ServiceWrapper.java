package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbne;

/**
 * Every call passes straight through to the delegate built in the constructor, and this class
 * keeps no other state.
 */
public final class ServiceWrapper {
    private final zzbne delegate;

    public ServiceWrapper(Context context, Settings2 settings) {
        delegate = new zzbne(context, settings);
    }

    public void close() {
        delegate.zzb();
    }

    public boolean isListed(String query) {
        return delegate.zza(query);
    }
}
