// Stand-in for Google Mobile Ads: the native ad that a mediation adapter holds.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;

public abstract class NativeAd {
    protected OnPaidEventListener paidListener;

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }
}
