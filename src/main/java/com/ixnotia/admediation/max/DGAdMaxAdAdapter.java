package com.ixnotia.admediation.max;

import com.applovin.mediation.MaxAd;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.type.DGAdPlatform;

/**
 * A loaded MAX ad as an adapter, so that it competes in the cache with the waterfall's ads. Its
 * price is the ad's revenue as an eCPM; it is a subs ad unless AdMob, Ad Manager or Facebook filled
 * it.
 */
public class DGAdMaxAdAdapter extends DGAdAdapter {
    private final DGAdMaxAd mMaxAd;

    public DGAdMaxAdAdapter(DGAdMaxAd maxAd, double discount) {
        mMaxAd = maxAd;
        MaxAd ad = maxAd.getMaxAd();
        mAdType = Supports.getAdType(ad);
        mPlatform = Supports.getAdPlatform(ad);
        mPlatformId = DGAdConfig.platformToString(mPlatform);
        mNetworkUnitId = ad.getAdUnitId();
        // Treated as loaded from the start; whether it can still be shown is answered by
        // isExpired.
        mLoaded = true;
        setGrade(Supports.getGrade(ad));
        setDiscount(discount);
        // MAX reports revenue per impression, so times 1000 gives the eCPM: 0.0025 becomes 2.5.
        setFloorEcpm(ad.getRevenue() * 1000);
        setIsSubs(mPlatform != DGAdPlatform.Admob && mPlatform != DGAdPlatform.GoogleAdManager && mPlatform != DGAdPlatform.Facebook);
    }

    @Override
    public DGAdInfo getAdInfo() {
        return DGAdInfo.build(mMaxAd.getMaxAd(), getFloorEcpm(), getCurrency());
    }

    @Override
    public boolean isExpired() {
        // Expires as soon as the wrapped MAX ad is no longer ready to show.
        return !mMaxAd.hasCached();
    }

    @Override
    public void showAd() {
        mMaxAd.showAd();
    }

    /**
     * Also takes it out of the cache, where it may still be.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        DGAdCacheDataBase.getInstance().invalidate(this);
    }
}
