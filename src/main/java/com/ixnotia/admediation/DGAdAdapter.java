/*
 * Base of every platform adapter: it keeps identity, price, grade and load state, while subclasses
 * override loadAd, showAd, isExpired and the bid notifications, which do nothing here. Static
 * synchronized bookkeeping, shared by all instances and keyed by network unit id, tracks ids on
 * screen and runs of no-fills. onAdapterDidFailWithError advances a run and starts a freeze,
 * onAdapterDidLoad clears both, and getSdkFrozenMs reports the freeze time left.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import com.ixnotia.admediation.bidding.DGAdBid;
import com.ixnotia.admediation.bidding.DGAdBidResult;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One platform's ad of one type: the unit of caching and showing. Process-wide, it keeps which unit
 * ids are on screen, and freezes a unit id for its frozen time once it has failed to fill its
 * frozen number of requests in a row.
 */
public class DGAdAdapter {
    /**
     * Keyed by unit id, so two adapters with the same id share one in-use mark.
     */
    private static final Set<String> sIdsInUse = new HashSet<>();
    /**
     * Length of each id's current run of no-fills, cleared on a load or when a freeze starts.
     */
    private static final Map<String, Integer> sNoFills = new HashMap<>();
    /**
     * Wall-clock end of each freeze in milliseconds; an entry stays after it passes until a load
     * removes it, getSdkFrozenMs reading it as 0.
     */
    private static final Map<String, Long> sFrozenUntil = new HashMap<>();

    protected String mPlatformId;
    protected DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    protected Map<String, Object> mInfo;
    protected DGAdType mAdType = DGAdType.Unknown;
    protected String mNetworkUnitId;
    protected boolean mLoaded = false;
    private boolean mInvalidated = false;
    private DGAdCacheGroupGrade mGrade;
    private boolean mIsSubs = false;
    private double mDiscount = 1.0;
    private double mFloorEcpm = 0;
    private String mFloorCurrency = "USD";
    /**
     * Both this and mFrozenReqNums must be positive for a no-fill to count; either left at its
     * default 0 turns freezing off for this adapter.
     */
    private long mFrozenMs = 0;
    private long mFrozenReqNums = 0;
    private DGAdBid mBid;

    /**
     * For subclasses that fill the fields themselves, for example through assign.
     */
    protected DGAdAdapter() {
    }

    /**
     * The unit id is read from info under the platform's SDK placement key; without it, it stays
     * null for the subclass to fill.
     */
    public DGAdAdapter(String platformId, Map<String, Object> info, DGAdType adType) {
        mPlatformId = platformId;
        mInfo = info;
        mAdType = adType;
        // The platform is resolved first because the placement key lookup depends on it.
        mPlatform = DGAdConfig.getAdPlatform(platformId);
        String sdkPlacementKey = DGAdConfig.getSdkPlacmentKey(mPlatform);
        if (info != null && !TextUtils.isEmpty(sdkPlacementKey) && info.containsKey(sdkPlacementKey)) {
            // The value is cast, so a non-String entry under the key throws ClassCastException.
            mNetworkUnitId = (String) info.get(sdkPlacementKey);
        } else {
            DGAdLog.e("mNetworkUnitId init failed!platformId=%s,info=%s", platformId, info);
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public String getNetworkUnitId() {
        return mNetworkUnitId;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    /**
     * The bid price when a bid is set, otherwise the floor.
     */
    public double getPrice() {
        // Example: with floor 2.5 and no bid this returns 2.5; after setBid with a bid priced 4.0
        // it returns 4.0 whatever the floor, while getCurrency still reports the floor currency.
        return mBid != null ? mBid.getPrice() : mFloorEcpm;
    }

    public String getCurrency() {
        return mFloorCurrency;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdCacheGroupGrade grade) {
        mGrade = grade;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public void setIsSubs(boolean isSubs) {
        mIsSubs = isSubs;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public void setDiscount(double discount) {
        mDiscount = discount;
    }

    public double getFloorEcpm() {
        return mFloorEcpm;
    }

    public void setFloorEcpm(double floorEcpm) {
        mFloorEcpm = floorEcpm;
    }

    public void setFloorCurrency(String currency) {
        mFloorCurrency = currency;
    }

    public void setFrozenMs(long frozenMs) {
        mFrozenMs = frozenMs;
    }

    public void setFrozenReqNums(long frozenReqNums) {
        mFrozenReqNums = frozenReqNums;
    }

    public DGAdBid getBid() {
        return mBid;
    }

    public void setBid(DGAdBid bid) {
        mBid = bid;
    }

    public DGAdInfo getAdInfo() {
        return DGAdInfo.build(this);
    }

    public boolean isInvalidated() {
        return mInvalidated;
    }

    public void invalidate() {
        // Clearing mLoaded with the flag keeps an invalidated adapter from reporting a loaded ad;
        // only assign can set the flag back.
        mInvalidated = true;
        mLoaded = false;
    }

    public boolean isExpired() {
        return false;
    }

    public void loadAd() {
    }

    public void showAd() {
    }

    public void notifyWin(DGAdBidResult result) {
    }

    public void notifyLoss(DGAdBidResult result) {
    }

    /**
     * Takes over other's ad, so that this instance stands for it.
     */
    protected void assign(DGAdAdapter other) {
        // Every field is copied, bid and load state included; the static maps are keyed by unit
        // id, so in-use marks, no-fill runs and freezes carry over too.
        mPlatformId = other.mPlatformId;
        mPlatform = other.mPlatform;
        mInfo = other.mInfo;
        mAdType = other.mAdType;
        mNetworkUnitId = other.mNetworkUnitId;
        mLoaded = other.mLoaded;
        mInvalidated = other.mInvalidated;
        mGrade = other.mGrade;
        mIsSubs = other.mIsSubs;
        mDiscount = other.mDiscount;
        mFloorEcpm = other.mFloorEcpm;
        mFloorCurrency = other.mFloorCurrency;
        mFrozenMs = other.mFrozenMs;
        mFrozenReqNums = other.mFrozenReqNums;
        mBid = other.mBid;
    }

    public static synchronized void setIsInUse(DGAdAdapter adapter, boolean inUse) {
        // Adapters without a unit id are ignored here, so isInUse is false for them.
        if (adapter == null || adapter.getNetworkUnitId() == null) {
            return;
        }
        if (inUse) {
            sIdsInUse.add(adapter.getNetworkUnitId());
        } else {
            sIdsInUse.remove(adapter.getNetworkUnitId());
        }
    }

    public static synchronized boolean isInUse(DGAdAdapter adapter) {
        return adapter != null && isIdInUse(adapter.getNetworkUnitId());
    }

    public static synchronized boolean isIdInUse(String unitId) {
        return unitId != null && sIdsInUse.contains(unitId);
    }

    /**
     * The time the unit id stays frozen, 0 when it is not.
     */
    public static synchronized long getSdkFrozenMs(String unitId) {
        Long until = sFrozenUntil.get(unitId);
        // Example: frozen until now + 30000 gives 30000; once that time passes it gives 0, never a
        // negative; an id never frozen also gives 0.
        return until == null ? 0 : Math.max(0, until - System.currentTimeMillis());
    }

    public static synchronized void onAdapterDidLoad(DGAdAdapter adapter) {
        sNoFills.remove(adapter.getNetworkUnitId());
        sFrozenUntil.remove(adapter.getNetworkUnitId());
    }

    /**
     * Counts a no-fill of the unit id; the one that reaches the frozen number freezes it and starts
     * the count again.
     */
    public static synchronized void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        String unitId = adapter.getNetworkUnitId();
        // Only NO_FILL counts; any other error neither advances nor resets the run.
        if (unitId == null || errorCode != DGAdErrorCode.NO_FILL || adapter.mFrozenReqNums <= 0 || adapter.mFrozenMs <= 0) {
            return;
        }
        // Example: with mFrozenReqNums 3 and mFrozenMs 60000, the third no-fill in a row freezes
        // the id until now + 60000 and drops the run, so the next no-fill starts again at 1. The
        // run is shared per id but the threshold comes from whichever adapter reports.
        int noFills = sNoFills.getOrDefault(unitId, 0) + 1;
        if (noFills >= adapter.mFrozenReqNums) {
            sNoFills.remove(unitId);
            sFrozenUntil.put(unitId, System.currentTimeMillis() + adapter.mFrozenMs);
            DGAdLog.d("frozen %s for %d ms after %d no-fills", unitId, adapter.mFrozenMs, noFills);
        } else {
            sNoFills.put(unitId, noFills);
        }
    }
}
