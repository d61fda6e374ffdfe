/*
 * Wraps one platform's interstitial custom event, built by DGAdInterstitialFactory, and turns its
 * callbacks into Listener events for the mediation layer. The constructor creates the event for
 * the platform, registers this adapter as the event's listener, and may take the network unit id
 * from it. loadAd, showAd and the bid notifications are passed on to the event. The event answers
 * through the DGAdInterstitialCustomEvent.Listener methods, and each one hands its work to
 * DGAdUtils.runOnUIThread before it calls the base-class hooks and mListener. invalidate drops the
 * event; from then on the adapter reports itself invalidated and expired, and a load fails with
 * INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.bidding.DGAdBidResult;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.factory.DGAdInterstitialFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdInterstitialAdapter extends DGAdAdapter implements DGAdInterstitialCustomEvent.Listener {

    /**
     * Each callback carries the adapter, so one listener can serve several adapters; every call is
     * made from inside a DGAdUtils.runOnUIThread runnable.
     */
    public interface Listener {
        public void onInterstitialLoaded(DGAdInterstitialAdapter adapter);

        public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdErrorCode errorCode);

        public void onInterstitialShown(DGAdInterstitialAdapter adapter);

        public void onInterstitialClicked(DGAdInterstitialAdapter adapter);

        public void onInterstitialDismissed(DGAdInterstitialAdapter adapter);

        public void onInterstitialExpired(DGAdInterstitialAdapter adapter);

        public void onLeaveApplication(DGAdInterstitialAdapter adapter);

        public void onRevenuePaid(DGAdInterstitialAdapter adapter);
    }

    /**
     * Set only by the public constructor and cleared by invalidate; while it is null,
     * isInvalidated and isExpired both return true.
     */
    private DGAdInterstitialCustomEvent mCustomEvent = null;
    private Listener mListener = null;

    /**
     * Leaves mCustomEvent null, so an adapter built this way counts as invalidated from the start.
     */
    protected DGAdInterstitialAdapter() {
        super();
    }

    public DGAdInterstitialAdapter(String platformId, Map<String, Object> info, DGAdType adType,
                                   Listener listener) {
        super(platformId, info, adType);
        mListener = listener;
        mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(getPlatform());
        // The listener is registered before any load, so the event's first callbacks already reach
        // this adapter.
        mCustomEvent.setAdListener(this);
        // A unit id that is already set wins; only a null or empty one is asked of the event, from
        // the same info map.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(info);
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    //show ad
    @Override
    public void showAd() {
        DGAdAssert.checkUiThread();

        // After invalidate, a show request is only logged; no failure callback is sent.
        if (mCustomEvent != null) {
            mCustomEvent.showInterstitial();
        } else {
            DGAdLog.e("DGAdInterstitialAdapter: mCustomEvent == null! %s", mPlatformId);
        }
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        // Failing through onInterstitialFailed gives the caller the usual failure callback instead
        // of an exception.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Clearing the flag lets the next onInterstitialLoaded pass its once-per-load check.
        mLoaded = false;
        try {
            mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdSetting.recordException(e);
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void notifyWin(DGAdBidResult winBid) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyWin(winBid);
        }
    }

    @Override
    public void notifyLoss(DGAdBidResult winBid) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyLoss(winBid);
        }
    }

    @Override
    public boolean isExpired() {
        // A missing event counts as expired.
        return (mCustomEvent != null) ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || (mCustomEvent == null);
    }

    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            try {
                // A teardown exception is recorded and swallowed, so the event is still cleared
                // and the base state is still invalidated.
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdSetting.recordException(e);
            }
        }
        // With the event gone, later notifyWin and notifyLoss calls do nothing, and a late load
        // callback records the platform id instead of setting a bid.
        mCustomEvent = null;
        super.invalidate();
    }

    //DGAdInterstitialCustomEvent.Listener implement
    @Override
    public void onInterstitialLoaded() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load callback after loadAd gets through; if the platform reports
                // loaded twice, setBid, onAdapterDidLoad and the listener each run once.
                if (!mLoaded) {
                    mLoaded = true;
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else if (getPlatformId() != null) {
                        DGAdSetting.recordException(getPlatformId());
                    }
                    // The base hook runs before the outside listener is told.
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(self);
                    }
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(final DGAdErrorCode errorCode) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not gated by mLoaded, so every failure callback reaches both the
                // base hook and the listener.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onInterstitialFailed(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialShown() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(self);
                }
            }
        });
    }

    @Override
    public void onInterstitialClicked() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(self);
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self);
                }
            }
        });
    }

    @Override
    public void onInterstitialDismissed() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(self);
                }
            }
        });
    }

    @Override
    public void onInterstitialExpired() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialExpired(self);
                }
            }
        });
    }

    @Override
    public void onRevenuePaid(double revenue, String currency) {
        // Only positive revenue replaces the floor; for example 0.0 keeps the earlier floor eCPM
        // and currency, yet onRevenuePaid is still sent to the listener. The floor is updated on
        // the calling thread, before the runnable is posted.
        if (revenue > 0) {
            setFloorEcpm(revenue);
            setFloorCurrency(currency);
        }
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRevenuePaid(self);
                }
            }
        });
    }
}
