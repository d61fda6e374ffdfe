/*
 * Wraps a platform-specific rewarded-video custom event chosen by a factory. It forwards load,
 * show, bid and invalidate calls to that event and relays the event's callbacks to a Listener on
 * the UI thread. The constructor registers the adapter as the event's listener. loadAd clears the
 * loaded flag, and the first success callback afterwards sets the bid and notifies the base class
 * and the listener. invalidate drops the event, so isInvalidated turns true and later loads fail
 * at once. A lazily created static adapter with a weakly held listener is registered as the custom
 * event class's global listener the first time showAd finds none set.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.bidding.DGAdBidResult;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.factory.DGAdRewardedVideoFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DGAdRewardedVideoAdapter extends DGAdAdapter implements DGAdRewardedVideoCustomEvent.Listener {
    private DGAdRewardedVideoCustomEvent mCustomEvent = null;
    private Listener mListener = null;
    /**
     * Created on demand by getGlobalAdapter through the no-argument constructor, so its own
     * mCustomEvent stays null and it reports itself as invalidated and expired.
     */
    private static DGAdRewardedVideoAdapter sAdapter = null;

    public interface Listener {
        void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

        void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);

        void onRevenuePaid(DGAdRewardedVideoAdapter adapter);

        void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);
    }

    /**
     * Leaves the custom event and listener null; in this class it is called only by
     * getGlobalAdapter to build the shared instance.
     */
    protected DGAdRewardedVideoAdapter() {
    }

    public  DGAdRewardedVideoAdapter(String platformId, Map<String, Object> info, DGAdType adType, Listener listener) {
        super(platformId, info, adType);
        mListener = listener;
        mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(getPlatform());
        mCustomEvent.setAdListener(this);
        // A unit id already set by the base constructor takes priority; only when it is null or
        // empty does the custom event derive a placement id from the info map.
        if (TextUtils.isEmpty(mNetworkUnitId)) {
            mNetworkUnitId = mCustomEvent.sdkPlacementId(info);
        }
    }

    public DGAdRewardedVideoCustomEvent getCustomEvent() {
        return mCustomEvent;
    }

    public Listener getListener() { return mListener; }
    public void setListener(Listener listener) { mListener = listener; }


    @Override
    public void showAd() {
        // The shared adapter is registered only when no global listener is set, so repeated showAd
        // calls keep the first registration.
        if (DGAdRewardedVideoCustomEvent.getGlobalAdListener() == null) {
            DGAdRewardedVideoCustomEvent.setGlobalAdListener(getGlobalAdapter());
        }
        if (mCustomEvent != null) {
            mCustomEvent.show();
        } else {
            DGAdLog.e("DGAdRewardedVideoAdapter: mCustomEvent == null! %s", mPlatformId);
        }
    }

    @Override
    public void loadAd() {
        // Checked before the invalidated test, so a load from another thread is caught by the
        // assertion first.
        DGAdAssert.checkUiThread();
        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Reset so the next success callback is reported; onRewardedVideoLoadSuccess drops every
        // success that arrives while this flag is already true.
        mLoaded = false;
        // An exception thrown synchronously by the SDK is recorded and turned into the same
        // UI-thread failure callback that an asynchronous failure would produce.
        try {
            mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception exception) {
            DGAdSetting.recordException(exception);
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void notifyWin(DGAdBidResult bidResult) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyWin(bidResult);
        }
    }

    @Override
    public void notifyLoss(DGAdBidResult bidResult) {
        if (mCustomEvent != null) {
            mCustomEvent.notifyLoss(bidResult);
        }
    }

    @Override
    public boolean isExpired() {
        // With no custom event, for example after invalidate, the ad counts as expired.
        return mCustomEvent != null ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdSetting.recordException(e);
            }
        }
        // Cleared even when onInvalidate throws, so the adapter ends up invalidated either way.
        mCustomEvent = null;
        super.invalidate();
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        final   DGAdRewardedVideoAdapter    self = this;

        // Each listener notification is posted to the UI thread, and mListener is read when the
        // runnable runs, so a setListener call made in between decides who receives it.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Guards against duplicate success callbacks from the network, so the base class
                // and listener hear of at most one success per loadAd.
                if (!mLoaded) {
                    mLoaded = true;
                    // The event can be null if invalidate ran before this runnable; then no bid is
                    // set and the platform id is recorded instead.
                    if (mCustomEvent != null) {
                        setBid(mCustomEvent.getBid());
                    } else if (getPlatformId() != null) {
                        DGAdSetting.recordException(getPlatformId());
                    }
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadSuccess(self);
                    }
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures have no mLoaded guard, so every failure callback reaches the base class
                // and the listener.
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onRewardedVideoLoadFailure(self, errorCode);
                }
            }
        });

    }

    @Override
    public void onRewardedVideoStarted() {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoStarted(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoPlaybackError(self, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClicked(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClosed(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted(self);
                }
            }
        });
    }

    @Override
    public void onRevenuePaid(double ecpm, String currency) {
        final   DGAdRewardedVideoAdapter    self = this;

        // Only a positive eCPM replaces the floor values, which are set on the calling thread
        // before posting. For example, 0.0 keeps the earlier floor, yet the listener is still told
        // revenue was paid.
        if (ecpm > 0) {
            setFloorEcpm(ecpm);
            setFloorCurrency(currency);
        }
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRevenuePaid(self);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoExpired() {
        final   DGAdRewardedVideoAdapter    self = this;

        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoExpired(self);
                }
            }
        });
    }

    private static DGAdRewardedVideoAdapter getGlobalAdapter() {
        if (sAdapter == null) {
            sAdapter = new DGAdRewardedVideoAdapter();
        }
        return sAdapter;
    }

    /**
     * A null argument is logged and ignored, leaving the shared adapter unchanged.
     */
    public static void UpdateGlobalAdapter(DGAdRewardedVideoAdapter adp) {
        if (adp == null) {
            DGAdLog.e("UpdateGlobalAdapter is null!");
            return;
        }
        getGlobalAdapter().assign(adp);
    }

    /**
     * Held weakly so this static field does not keep the listener reachable; once it is collected,
     * getGlobalAdListener returns null.
     */
    private static WeakReference<Listener> sAdListener = null;

    public static Listener getGlobalAdListener() {
        return sAdListener == null ? null : sAdListener.get();
    }

    public static void setGlobalAdListener(Listener adListener) {
        // Compared by identity, so setting the same listener again does nothing. After the old
        // listener has been collected, passing null also returns here, because both sides are
        // null.
        if (getGlobalAdListener() == adListener) {
            return;
        }
        if (adListener == null) {
            sAdListener = null;
        } else {
            sAdListener = new WeakReference<>(adListener);
        }
        // Pushes the current global listener into the shared adapter, so the adapter registered by
        // showAd forwards callbacks to it.
        getGlobalAdapter().setListener(getGlobalAdListener());
    }
}
