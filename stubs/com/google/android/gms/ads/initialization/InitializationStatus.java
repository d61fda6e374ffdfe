// Stand-in for Google Mobile Ads: the state of its adapters after start-up.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
