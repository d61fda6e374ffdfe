// Stand-in for Meta Audience Network (a base of the stand-in alone): a placement's load state. A load answers loaded on
// the main looper; a shown or destroyed ad is invalidated.
package com.facebook.ads;

import stubs.StandInAds;

abstract class StandInAd implements Ad {
    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean invalidated;

    StandInAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    void load(AdListener listener) {
        this.listener = listener;
        StandInAds.post(() -> {
            if (invalidated || this.listener == null) {
                return;
            }
            loaded = true;
            this.listener.onAdLoaded(this);
            onLoaded();
        });
    }

    void onLoaded() {
    }

    /** Runs a full-screen show on the main looper; false when there is nothing to show. */
    boolean showOnce(Runnable events) {
        if (!loaded || invalidated) {
            return false;
        }
        invalidated = true;
        StandInAds.post(events);
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
        listener = null;
    }
}
