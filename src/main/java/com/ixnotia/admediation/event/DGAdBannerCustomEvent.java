package com.ixnotia.admediation.event;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base for banner adapters: a load hands over the banner's view.
 */
public abstract class DGAdBannerCustomEvent extends DGAdCustomEvent {
    /**
     * Null until setAdListener; loadBanner gets its own listener argument, which this field does
     * not hold.
     */
    private DGAdBannerCustomEventListener mAdListener = null;

    public DGAdBannerCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdBannerCustomEventListener listener) {
        mAdListener = listener;
    }

    public abstract void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> localExtras);

    /**
     * Whether the network reports impressions itself; otherwise a shown banner counts as one.
     */
    public boolean isAutoLogImpression() {
        return true;
    }

    /**
     * Events a banner adapter reports back; onBannerLoaded carries the view to be shown,
     * onBannerFailed the reason.
     */
    public interface DGAdBannerCustomEventListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(DGAdErrorCode errorCode);

        void onBannerExpanded();

        void onBannerCollapsed();

        void onBannerClicked();

        void onBannerImpression();

        void onLeaveApplication();
    }
}
