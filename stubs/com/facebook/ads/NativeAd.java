// Stand-in for Meta Audience Network: a native ad with a media view and an icon.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Both overloads ignore the media and icon views here; the real ad draws into them.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        register(view, clickableViews);
    }
}
