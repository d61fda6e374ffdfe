/*
 * Binds one platform-specific banner custom event, built by DGAdBannerFactory from the platform,
 * and acts as its listener. The owner calls loadAd and invalidate on the UI thread, and the event
 * reports back through callbacks that each move to the UI thread before touching state. mLoaded,
 * mBannerView and mCustomEvent are shared by these paths: loadAd resets the first two,
 * onBannerLoaded fills them, and invalidate nulls the custom event. With the custom event gone,
 * isInvalidated is true and each later loadAd fails with INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.bidding.DGAdBidResult;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.factory.DGAdBannerFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Generic DGAdAdapter for banner ads.
 * <p>
 * Forwards the custom event callbacks to the {@link DGAdBannerAdapterListener} on the UI thread:
 * <p>
 * <ul>
 * <li>the banner loaded successfully with the banner view</li>
 * <li>the banner failed to load</li>
 * <li>the banner was expanded or collapsed</li>
 * <li>the banner was clicked or logged an impression</li>
 * <li>handling a click caused the application to move to the background</li>
 * </ul>
 */
public class DGAdBannerAdapter extends DGAdAdapter implements DGAdBannerCustomEvent.DGAdBannerCustomEventListener {

    /**
     * Read from the custom event once in the constructor and never refreshed.
     */
    protected boolean mIsAutoImpression = false;

    private View mBannerView = null;
    private DGAdBannerCustomEvent mCustomEvent = null;
    /**
     * May be null; every callback checks it, so the adapter still tracks its own load state
     * without a listener.
     */
    private DGAdBannerAdapterListener mListener = null;

    public DGAdBannerAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        this(platformId, info, adType, null);
    }

    public DGAdBannerAdapter(String platformId, Map<String, Object> info, DGAdType adType,
            DGAdBannerAdapterListener listener) {
        super(platformId, info, adType);
        mListener = listener;
        mCustomEvent = DGAdBannerFactory.buildCustomEvent(getPlatform());
        // The adapter registers as the event's listener before any load can start, so the load
        // callbacks always reach it.
        mCustomEvent.setAdListener(this);
        mIsAutoImpression = mCustomEvent.isAutoLogImpression();
        // The custom event supplies a placement id from info only when the base class left
        // mNetworkUnitId empty.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(info);
        }
    }

    /**
     * 是否由SDK自行发送展示行为上报给广告平台
     *
     * @return true，无需额外发送展示行为
     */
    public boolean isAutoImpression() {
        return mIsAutoImpression;
    }

    public DGAdBannerAdapterListener getListener() {
        return mListener;
    }

    public void setListener(DGAdBannerAdapterListener listener) {
        this.mListener = listener;
    }

    public View getBannerView() {
        return mBannerView;
    }

    public void loadAd() {
        DGAdAssert.checkUiThread();
        // An invalidated adapter has no custom event, so the failure goes through onBannerFailed
        // like any other load error.
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Clearing mLoaded lets onBannerLoaded accept the next banner, because it ignores loads
        // while the flag is true.
        mLoaded = false;
        mBannerView = null;
        try {
            mCustomEvent.loadBanner(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdSetting.recordException(e);
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    public void notifyWin(DGAdBidResult bidResult) {
        if (this.mCustomEvent != null) {
            this.mCustomEvent.notifyWin(bidResult);
        }
    }

    public void notifyLoss(DGAdBidResult bidResult) {
        if (this.mCustomEvent != null) {
            this.mCustomEvent.notifyLoss(bidResult);
        }
    }

    public boolean isExpired() {
        // After invalidate there is no custom event, so the ad counts as expired.
        return mCustomEvent != null ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            try {
                // Errors in the event's own cleanup are recorded but do not stop the adapter from
                // dropping its references and invalidating the base state.
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdSetting.recordException(e);
            }
        }
        mCustomEvent = null;
        mBannerView = null;
        super.invalidate();
    }

    /************************* DGAdBannerCustomEventListener Implementations *************************/

    @Override
    public void onBannerLoaded(final View bannerView) {
        // Only the first loaded callback after loadAd is handled, and later ones are ignored until
        // loadAd resets mLoaded. The bid is copied from the custom event before onAdapterDidLoad
        // and the listener are told. If invalidate nulled the event before this runnable ran, the
        // platform id is recorded instead.
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    mLoaded = true;
                    mBannerView = bannerView;
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else if (getPlatformId() != null){
                        DGAdSetting.recordException(getPlatformId());
                    }
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onBannerLoaded(self, bannerView);
                    }
                }
            }
        });
    }

    @Override
    public void onBannerFailed(final DGAdErrorCode errorCode) {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not gated by mLoaded. The base class is told first and then the
                // listener, even if a banner had already loaded.
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onBannerFailed(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onBannerExpanded() {
        // This callback and the expand, collapse, click, impression and leave-application
        // callbacks after it only forward to the listener on the UI thread; they change no adapter
        // state.
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerExpanded(self);
                }
            }
        });
    }

    @Override
    public void onBannerCollapsed() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerCollapsed(self);
                }
            }
        });
    }

    @Override
    public void onBannerClicked() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerClicked(self);
                }
            }
        });
    }

    @Override
    public void onBannerImpression() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerImpression(self);
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self);
                }
            }
        });
    }


    /**
     * **********************************BannerAdapterListener***********************************
     */

    public interface DGAdBannerAdapterListener {

        /**
         * Called on the UI thread once per load, with the same view that getBannerView returns
         * afterwards.
         */
        void onBannerLoaded(final DGAdBannerAdapter adapter, final View bannerView);

        /**
         * Called after DGAdAdapter.onAdapterDidFailWithError, including for loads attempted after
         * invalidate and for exceptions thrown by the custom event.
         */
        void onBannerFailed(final DGAdBannerAdapter adapter,
                final DGAdErrorCode errorCode);

        void onBannerExpanded(final DGAdBannerAdapter adapter);

        void onBannerCollapsed(final DGAdBannerAdapter adapter);

        void onBannerClicked(final DGAdBannerAdapter adapter);

        void onBannerImpression(final DGAdBannerAdapter adapter);

        void onLeaveApplication(final DGAdBannerAdapter adapter);

    }
}
