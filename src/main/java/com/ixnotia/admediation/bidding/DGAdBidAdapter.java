/*
 * Wraps one platform's bid custom event. It resolves the platform and the network unit id from the
 * info map, creates the custom event lazily through the factory, and starts a bid on the UI
 * thread. The custom event reports back through this class, which posts each result to the UI
 * thread, stores a successful bid and forwards it to its own Listener. Win and loss notices share
 * one flag, so only the first one is sent. invalidate drops the custom event, and the next use
 * builds a fresh one.
 */
package com.ixnotia.admediation.bidding;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBidCustomEvent;
import com.ixnotia.admediation.factory.DGAdBidFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdBidAdapter implements DGAdBidCustomEvent.Listener {
    public interface Listener {
        void handleBidResponse(DGAdBidAdapter adapter, DGAdBid bid);
        void handleBidResponseFailure(DGAdBidAdapter adapter, String error);
    }

    protected DGAdBid mBid;
    protected DGAdBidCustomEvent mCustomEvent = null;
    /**
     * Shared by notifyWin and notifyLoss, so a loss after a win, or a win after a loss, is only
     * logged. invalidate does not reset this flag.
     */
    private boolean mNotified = false;
    private Listener mListener = null;
    protected String mPlatformId;
    protected DGAdPlatform mPlatform;
    protected Map<String, Object> mInfo;
    protected DGAdType mAdType;
    protected String mNetworkUnitId;

    /**
     * info must not be null. mNetworkUnitId stays null, with only an error logged, when the config
     * has no placement key for the platform or info lacks that key.
     */
    public DGAdBidAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        DGAdAssert.checkNotNull(info);

        this.mInfo = info;
        this.mAdType = adType;
        this.mPlatformId = platformId;
        this.mPlatform = DGAdConfig.getAdPlatform(platformId);
        String sdkPlacementKey = DGAdConfig.getSdkPlacmentKey(this.mPlatform);
        if (TextUtils.isEmpty(sdkPlacementKey) || !mInfo.containsKey(sdkPlacementKey)) {
            DGAdLog.e("mSdkPlacementId init failed!platformId=%s,info=%s", platformId, info);
        } else {
            this.mNetworkUnitId = (String) this.mInfo.get(sdkPlacementKey);
        }
    }



    public DGAdBid getBid() {
        return mBid;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public String getNetworkUnitId() {return mNetworkUnitId; }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public DGAdBidCustomEvent getCustomEvent() {
        // After invalidate sets the field to null, the next call asks the factory for a new custom
        // event.
        if (this.mCustomEvent == null) {
            this.mCustomEvent = DGAdBidFactory.buildCustomEvent(mPlatform);
        }

        return this.mCustomEvent;
    }

    public void notifyWin() {
        if (!this.mNotified) {
            this.mNotified = true;
            getCustomEvent().notifyWin();
            DGAdLog.d("AdTag %s bidding notifyWin: %s %f", this.mAdType, this.mPlatformId, this.mBid.getPrice());
        } else {
            DGAdLog.e("AdTag %s bidding notifyWin: already notified", this.mAdType);
        }
    }

    public void notifyLoss() {
        if (!this.mNotified) {
            this.mNotified = true;
            getCustomEvent().notifyLoss();
            // A bid that failed, timed out or was not posted yet has no mBid.
            DGAdLog.d("AdTag %s bidding notifyLoss: %s %f", this.mAdType, this.mPlatformId, this.mBid != null ? this.mBid.getPrice() : 0.0);
        } else {
            DGAdLog.e("AdTag %s bidding notifyLoss: already notified", this.mAdType);
        }
    }

    public void loadBid() {
        // Must run on the UI thread. The result comes back through handleBidResponse or
        // handleBidResponseFailure because this object is passed as the custom event's listener.
        DGAdAssert.checkUiThread();
        try {
            getCustomEvent().loadBid(DGAdUtils.getContext(), this.getAdType(), this, this.getInfo());
        } catch (Exception e) {
            DGAdLog.e("(loadBid) Loading a custom event threw an exception:%s", e);
            if (this.mListener != null) {
                // This failure reaches the listener synchronously, unlike custom-event failures,
                // which are posted to the UI thread.
                this.mListener.handleBidResponseFailure(this, DGAdErrorCode.INTERNAL_ERROR.toString());
            }
        }
    }

    public void invalidate() {
        if (this.mCustomEvent != null) {
            // Any exception is logged and swallowed, so the reference below is still cleared.
            try {
                this.mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        this.mCustomEvent = null;
    }

    @Override
    public void handleBidResponse(final DGAdBid bid) {
        final DGAdBidAdapter self = this;
        // mBid is written and mListener is read inside the posted task. A listener set between
        // posting and running therefore receives the bid.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mBid = bid;
                if (mListener != null) {
                    mListener.handleBidResponse(self, bid);
                }
            }
        });
    }

    @Override
    public void handleBidResponseFailure(final String error) {
        final DGAdBidAdapter self = this;
        // A failure leaves mBid as it was, either null or an earlier bid.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.handleBidResponseFailure(self, error);
                }
            }
        });
    }

    /**
     * Leaves every field null, including mInfo and mPlatform, for subclasses to fill in.
     */
    protected DGAdBidAdapter() {
    }

}
