// Stand-in for Meta Audience Network: a native banner ad with an icon only.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Both overloads ignore the icon view here; the real ad draws its icon there.
     */
    public void registerViewForInteraction(View view, MediaView adIconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
        register(view, clickableViews);
    }
}
