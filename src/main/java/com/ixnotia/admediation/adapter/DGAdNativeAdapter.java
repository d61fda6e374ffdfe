/*
 * Wraps one platform's native-ad custom event, built by DGAdNativeFactory, and passes its results
 * to a DGAdNativeAdapterListener, following the same flow as the interstitial adapter. The
 * constructor builds the event, registers this adapter as its listener and may take the unit id
 * from it. loadAd asks the event for an ad. The event replies through onNativeAdLoaded or
 * onNativeAdFailed, and both work inside DGAdUtils.runOnUIThread. The adapter also keeps the last
 * loaded DGAdNativeAd, which invalidate clears along with the event.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.bidding.DGAdBidResult;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.factory.DGAdNativeFactory;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdNativeAdapter extends DGAdAdapter implements DGAdNativeCustomEvent.DGAdNativeCustomEventListener {

    public interface DGAdNativeAdapterListener {
        void onNativeAdLoaded(DGAdNativeAdapter adapter, DGAdNativeAd ad);

        void onNativeAdFailed(DGAdNativeAdapter adapter, DGAdErrorCode errorCode);
    }

    private DGAdNativeCustomEvent mCustomEvent = null;
    private DGAdNativeAdapterListener mListener = null;
    /**
     * Holds the most recent ad from the event, stamped with getAdInfo; it is null before the first
     * load and after invalidate.
     */
    private DGAdNativeAd mNativeAd = null;

    public DGAdNativeAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        // With no listener, load results reach only the base-class hooks until setListener is
        // called.
        this(platformId, info, adType, null);
    }

    public DGAdNativeAdapter(String platformId, Map<String, Object> info, DGAdType adType,
                             DGAdNativeAdapterListener listener) {
        super(platformId, info, adType);
        mListener = listener;
        mCustomEvent = DGAdNativeFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        // A unit id that is already set is kept; only an empty one is taken from the event.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(info);
        }
    }

    public DGAdNativeAdapterListener getListener() {
        return mListener;
    }

    public void setListener(DGAdNativeAdapterListener listener) {
        mListener = listener;
    }

    public DGAdNativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // An invalidated adapter answers with an INTERNAL_ERROR failure callback rather than
            // throwing.
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Reset so that the next load callback passes the once-per-load check.
        mLoaded = false;
        try {
            mCustomEvent.loadNativeAd(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            // A synchronous exception from the platform is recorded and reported as
            // INTERNAL_ERROR.
            DGAdSetting.recordException(e);
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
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
                // A teardown exception is recorded and swallowed, so the fields below are still
                // cleared.
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdSetting.recordException(e);
            }
        }
        mCustomEvent = null;
        mNativeAd = null;
        super.invalidate();
    }

    //DGAdNativeCustomEventListener
    @Override
    public void onNativeAdLoaded(final DGAdNativeAd nativeAd) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The ad is stored and stamped before the mLoaded check, so a repeated load
                // callback replaces what getNativeAd returns even though the listener is not
                // called again.
                mNativeAd = nativeAd;
                mNativeAd.setAdInfo(getAdInfo());
                if (!mLoaded) {
                    mLoaded = true;
                    // If invalidate ran before this runnable, no bid is set and the platform id is
                    // recorded instead.
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else if (getPlatformId() != null) {
                        DGAdSetting.recordException(getPlatformId());
                    }
                    onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onNativeAdLoaded(self, nativeAd);
                    }
                }
            }
        });
    }

    @Override
    public void onNativeAdFailed(final DGAdErrorCode errorCode) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures ignore mLoaded and leave it unchanged, so each failure reaches both the
                // base hook and the listener.
                onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onNativeAdFailed(self, errorCode);
                }
            }
        });
    }

}
