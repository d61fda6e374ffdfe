package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.bidding.DGAdBid;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Base of a network's bidder: it answers a bid, then hears whether it won.
 */
public abstract class DGAdBidCustomEvent {
    /**
     * The answer to loadBid: a bid, or an error message.
     */
    public interface Listener {
        void handleBidResponse(DGAdBid bid);

        void handleBidResponseFailure(String error);
    }

    public abstract void loadBid(Context context, DGAdType adType, Listener listener, Map<String, Object> info);

    /**
     * No-ops by default; a bidder overrides only the outcomes its network wants to hear.
     */
    public void notifyWin() {
    }

    public void notifyLoss() {
    }

    public void onInvalidate() {
    }
}
