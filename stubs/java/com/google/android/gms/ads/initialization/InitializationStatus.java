// Stand-in for the Google Mobile Ads SDK's InitializationStatus, not the real SDK. The project
// reads nothing from it, so it has no members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
