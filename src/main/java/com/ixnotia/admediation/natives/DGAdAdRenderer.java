package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the view of the native ads it supports.
 */
public interface DGAdAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    /**
     * Expects a view made by this renderer's createAdView and an ad this renderer supports.
     */
    void renderAdView(View view, DGAdBaseNativeAd ad);

    boolean supports(DGAdBaseNativeAd ad);
}
