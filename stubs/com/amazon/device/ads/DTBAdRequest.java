// Stand-in for Amazon Publisher Services: a bid request; it answers on the main looper, with a bid for its slots or a failure when it
// has none.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInAds;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> requested = new ArrayList<>(sizes);
        StandInAds.post(() -> {
            if (requested.isEmpty()) {
                callback.onFailure(new AdError("No ad size set"));
            } else {
                callback.onSuccess(new DTBAdResponse(requested));
            }
        });
    }
}
