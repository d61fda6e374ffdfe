/*
 * Captures one ad impression's type, platform, unit IDs, price, currency, grade and network name
 * as a plain value object, filled in by one of two static builders: one copying from a
 * DGAdAdapter, the other from a MaxAd mediation callback plus an optional reported revenue. The
 * MaxAd path also decides the price source and the subs flag from the platform. Only price and
 * currency can be changed after building; the transaction ID is created lazily on first read.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.UUID;

public class DGAdInfo {
    private DGAdType mAdType = DGAdType.Unknown;
    private DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    private double mPrice = 0.0;
    private String mPlatformId = "";
    private String mCurrency = "USD";
    private String mNetworkUnitId = "";
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;
    private boolean mIsSubs;
    private String mTransactionId;
    private String mNetworkName = "";
    private String mPlacement = "";

    /**
     * Set to true only by the MaxAd builder; the adapter builder leaves it false.
     */
    private boolean mIsMaxMediation = false;

    public DGAdType getAdType() { return mAdType; };
    public DGAdPlatform getPlatform() { return mPlatform; };
    public String getPlatformId() { return mPlatformId; }
    public double getPrice() { return mPrice; }
    public String getNetworkPlacementId() { return mNetworkUnitId; }
    public DGAdCacheGroupGrade getGrade() { return mGrade; }
    public boolean getIsSubs() {return mIsSubs;}
    public String getCurrency() {return mCurrency;}
    public String getCreativeId() {return mCreativeId;}
    public void setCurrency(String currency) {
        mCurrency = currency;
    }
    public void setPrice(double price) { mPrice = price; }
    public String getNetworkName() {
        return mNetworkName;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public boolean isMaxMediation() {
        return mIsMaxMediation;
    }

    private String mCreativeId;

    /**
     * Generates a random UUID suffixed with "-" and the platform ID on the first call and caches
     * it, so later calls return the same ID unless the field is still empty.
     */
    public String getTransactionId() {
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString() + "-" + mPlatformId;
        }
        return mTransactionId;
    }

    /**
     * The network name is filled only for three platforms; placement keeps its empty default and
     * the creative ID is null.
     */
    public static DGAdInfo build(DGAdAdapter adapter) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = adapter.getAdType();
        info.mPlatform = adapter.getPlatform();
        info.mPlatformId = adapter.getPlatformId();
        info.mNetworkUnitId = adapter.getNetworkUnitId();
        info.mPrice = adapter.getPrice();
        info.mCurrency = adapter.getCurrency();
        info.mGrade = adapter.getGrade();
        info.mIsSubs = adapter.isSubs();
        info.mCreativeId = null;
        info.mIsMaxMediation = false;

        if (info.mPlatform == DGAdPlatform.Admob) {
            info.mNetworkName = "AdMob Network";
        } else if(info.mPlatform == DGAdPlatform.Facebook) {
            info.mNetworkName = "Meta Audience Network (bidding)";
        } else if (info.mPlatform == DGAdPlatform.Unity) {
            info.mNetworkName = "Unity Ads";
        }

        return info;
    }

    /**
     * A positive revenue argument wins together with its currency; otherwise the price comes from
     * the MaxAd and the currency stays at its "USD" default.
     */
    public static DGAdInfo build(MaxAd maxAd, double revenue, String currency) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = Supports.getAdType(maxAd);
        info.mPlatform = Supports.getAdPlatform(maxAd);
        info.mGrade = Supports.getGrade(maxAd);
        info.mPlatformId = maxAd.getAdUnitId();
        info.mNetworkUnitId = maxAd.getNetworkPlacement();
        info.mNetworkName = maxAd.getNetworkName();
        info.mPlacement = maxAd.getPlacement();
        info.mIsMaxMediation = true;

        if (revenue > 0) {
            info.mPrice = revenue;
            info.mCurrency = currency;
        } else {
            // Scales the MaxAd revenue by 1000, so 0.0025 becomes a price of 2.5.
            info.mPrice = maxAd.getRevenue() * 1000;
            // For banners on this platform, a positive eCPM from the mediation manager for key
            // "banner_0" and this network placement replaces the scaled revenue; zero or negative
            // keeps it.
            if (info.mAdType.isBanner() && DGAdPlatform.Admob == info.mPlatform) {
                double ecpm = DGAdMediationManager.getInstance().getEcpm("banner_0", maxAd.getNetworkPlacement());
                if (ecpm > 0) {
                    info.mPrice = ecpm;
                }
            }
        }

        info.mCreativeId = maxAd.getCreativeId();

        // The subs flag is false for these three platforms and true for every other platform,
        // Unknown included.
        if (info.mPlatform == DGAdPlatform.Admob || info.mPlatform == DGAdPlatform.GoogleAdManager || info.mPlatform == DGAdPlatform.Facebook) {
            info.mIsSubs = false;
        } else {
            info.mIsSubs = true;
        }

        return info;
    }
}
