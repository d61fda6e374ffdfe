package com.ixnotia.admediation.event;

import com.ixnotia.admediation.bidding.DGAdBid;
import com.ixnotia.admediation.bidding.DGAdBidResult;

import java.util.Map;

/**
 * Base of the events that load and show one network's ad.
 */
public abstract class DGAdCustomEvent {
    /**
     * The network's unit id in the platform info.
     */
    public abstract String sdkPlacementId(Map<String, Object> info);

    /**
     * Abstract, so every event defines how its network ad is released.
     */
    public abstract void onInvalidate();

    public void notifyWin(DGAdBidResult result) {
    }

    public void notifyLoss(DGAdBidResult result) {
    }

    /**
     * By default an ad never expires and carries no bid; events override these when their network
     * says otherwise.
     */
    public boolean isExpired() {
        return false;
    }

    /**
     * The bid the ad was loaded with, or null.
     */
    public DGAdBid getBid() {
        return null;
    }
}
