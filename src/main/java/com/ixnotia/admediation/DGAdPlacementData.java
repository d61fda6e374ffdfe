/*
 * Parses one ad placement's JSON into several parts: a platform-to-SDK-id map, per-country
 * priorities, the cache-group strategies and an optional bidding config. It then derives three
 * floor prices from the eCPMs of the Middle and Low strategy groups. build is the entry point and
 * fills the fields in a fixed order, because the floor step at its end calls getPrices, which
 * reads mStrategies and mPriorities. Callers then map a price onto a grade with getGrade, or look
 * up SDK ids, priorities and eCPMs by platform id.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.bidding.DGAdBidConfig;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGAdPlacementData {
    /**
     * Maps platform id to SDK placement id; filled by collectSdkId and read by contains, getSdkId
     * and getPlatformId.
     */
    private Map<String, String> mToSdkId;
    private DGAdType mAdType;
    private DGAdOption mOption;
    private JSONObject mPlatforms;
    private DGAdPriority[] mPriorities;
    private Map<String, Double> mPrices;
    private DGAdStrategy[] mStrategies;
    private DGAdBidConfig mBidConfig;
    private double mHighFloorPrice;
    private double mMiddleFloorPrice;
    private double mLowFloorPrice;
    /**
     * Bit set of enabled grades, tested with isHit; starts as allValues and is replaced at the end
     * of build by the bid option's grades.
     */
    private long mGroupGrades;
    private boolean mIsSubs;

    /**
     * For each platform entry that is a JSON object, picks the params key that holds the SDK
     * placement id for that platform's type. Entries lacking that key are logged and skipped, and
     * entries that are not objects are skipped silently. An id already in toSdkId is overwritten.
     */
    public static void collectSdkId(JSONObject platforms, Map<String, String> toSdkId) {
        Iterator<String> iterator = platforms.keys();
        while (iterator.hasNext()) {
            String platformId = iterator.next();
            JSONObject params = platforms.optJSONObject(platformId);
            if (params != null) {
                String kSdkPlacementId = DGAdConfig.getSdkPlacmentKey(DGAdConfig.getAdPlatform(platformId));
                if (params.has(kSdkPlacementId)) {
                    String sdkPlacementId = params.optString(kSdkPlacementId);
                    toSdkId.put(platformId, sdkPlacementId);
                } else {
                    DGAdLog.e("platformId=%s, kSdkPlacementId=%s", platformId, kSdkPlacementId);
                }
            }
        }
    }

    /**
     * Floors start at zero, so until build replaces them any price of 0 or more meets the High
     * floor when High is in mGroupGrades.
     */
    public DGAdPlacementData() {
        mToSdkId = new HashMap<String, String>();
        mHighFloorPrice = 0;
        mMiddleFloorPrice = 0;
        mLowFloorPrice = 0;
        mGroupGrades = DGAdCacheGroupGrade.allValues();
    }

    public static DGAdPlacementData build(JSONObject placement, DGAdType adType, boolean isSubs) {
        DGAdPlacementData placementData = new DGAdPlacementData();
        placementData.mIsSubs = isSubs;
        placementData.mAdType = adType;
        placementData.mPlatforms = placement.optJSONObject(DGAdConfig.PLACEMENT_PLATFORMS);
        collectSdkId(placementData.mPlatforms, placementData.mToSdkId);
        JSONObject options = placement.optJSONObject(DGAdConfig.PLACEMENT_OPTIONS);
        // A placement without options takes the defaults of an empty one.
        placementData.mOption = DGAdOption.build(options != null ? options : new JSONObject(), isSubs);

        // The same lowercased country code is passed to the priority, strategy and bidding lookups
        // below.
        String countryCode = DGAdUtils.getCountryCode().toLowerCase();
        placementData.mPriorities = DGAdConfig.toPriorities(DGAdConfig.getCountryPlatforms(placement, countryCode));
        JSONArray jsonArray = placement.optJSONArray(DGAdConfig.PLACEMENT_STRATEGIES);
        ArrayList<DGAdStrategy> strategies = new ArrayList<DGAdStrategy>();
        // An entry with no indexes for this country is skipped before it is built. A built
        // strategy with no group indexes is dropped with a debug log, so every kept strategy has
        // at least one index for getPrices.
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject entry = jsonArray.optJSONObject(i);
            JSONArray indexs = DGAdStrategy.getIndexs(entry, countryCode);
            if (indexs != null && indexs.length() > 0) {
                // The strategy receives this placement data after mPriorities is already set.
                DGAdStrategy strategy = DGAdStrategy.build(entry, countryCode, placementData);
                if (strategy.getGoupIndexs() != null && strategy.getGoupIndexs().length > 0) {
                    strategies.add(strategy);
                } else {
                    DGAdLog.d("%s 丢弃缓存组:%s", placementData.getAdType(), strategy.getGrade());
                }
            }
        }
        // Must be stored before the getPrices calls below, which iterate mStrategies.
        placementData.mStrategies = strategies.toArray(new DGAdStrategy[strategies.size()]);
        if (placement.has(DGAdConfig.PLACEMENT_BIDDING)) {
            placementData.mBidConfig = DGAdBidConfig.build(placement.optJSONObject(DGAdConfig.PLACEMENT_BIDDING), countryCode, placementData);
        }

        // Both arrays come back sorted in descending order, so index 0 is the highest eCPM and the
        // last index is the lowest.
        Double[] middlePrices = placementData.getPrices(DGAdCacheGroupGrade.Middle);
        Double[] lowPrices = placementData.getPrices(DGAdCacheGroupGrade.Low);
        double highPrice = 0;
        double middlePrice = 0;
        double lowPrice = 0;
        // With Middle eCPMs 3, 5 and 4 (sorted 5, 4, 3), highPrice is 5 and middlePrice is 3. A
        // single entry of 4 sets both to 4, and an empty group leaves both at 0.
        if (middlePrices.length >= 1) {
            if (middlePrices.length > 1) {
                highPrice = middlePrices[0];
                middlePrice = middlePrices[middlePrices.length - 1];
            } else {
                highPrice = middlePrices[0];
                middlePrice = middlePrices[0];
            }
        }
        // The lowest Low-group eCPM becomes the base for the low floor; with no Low group it stays
        // 0.
        if (lowPrices.length > 0) {
            lowPrice = lowPrices[lowPrices.length - 1];
        }
        // E.g. high price 5.0 and high percent 1.2 give a high floor of 6.0.
        double hightPercent = placementData.getOption().getBidOption().getHighPercent();
        double lowPercent = placementData.getOption().getBidOption().getLowPercent();
        placementData.mHighFloorPrice = highPrice * hightPercent;
        // Unlike the other two floors, the middle floor takes no percent factor.
        placementData.mMiddleFloorPrice = middlePrice;
        // E.g. Low eCPMs 2.0 and 1.0 with low percent 0.5 give a low floor of 0.5.
        placementData.mLowFloorPrice = lowPrice * lowPercent;
        placementData.mGroupGrades = placementData.getOption().getBidOption().getGroupGrades();
        return placementData;
    }

    public boolean contains(String platformId) {
        return mToSdkId.containsKey(platformId);
    }

    /**
     * On the first call, builds a platform-to-eCPM cache from mPriorities and reuses it
     * afterwards. If a platform id repeats in mPriorities, its last eCPM wins. An unknown id fails
     * the state check, and if that returns, the method yields 0.
     */
    public double getPrice(String platformId) {
        if (null == mPrices) {
            mPrices = new HashMap<String, Double>();
            for (DGAdPriority priority : mPriorities) {
                mPrices.put(priority.getPlatformId(), priority.getEcpm());
            }
        }
        if (mPrices.containsKey(platformId)) {
            return mPrices.get(platformId);
        }
        DGAdAssert.checkState(false);
        return 0;
    }

    /**
     * Uses only the first strategy whose grade matches (note the break). Its group indexes are
     * positions in mPriorities. E.g. indexes 2 and 0 with eCPMs 1.5 and 4.0 yield 4.0 then 1.5.
     * With no matching strategy the result is an empty array.
     */
    public Double[] getPrices(DGAdCacheGroupGrade grade) {
        final ArrayList<Double> prices = new ArrayList<Double>();
        for (DGAdStrategy strategy : this.mStrategies) {
            if (strategy.getGrade() == grade) {
                int[] indexs = strategy.getGoupIndexs();
                for (int i = 0; i < indexs.length; ++i) {
                    int index = indexs[i];
                    DGAdPriority priority = mPriorities[index];
                    prices.add(priority.getEcpm());
                }
                break;
            }
        }
        if (prices.size() > 0) {
            // Orders values from high to low; equal values compare as 0.
            Collections.sort(prices, new Comparator<Double>() {
                @Override
                public int compare(Double o1, Double o2) {
                    if (o1.doubleValue() == o2.doubleValue()) {
                        return 0;
                    }
                    if (o1 > o2) {
                        return -1;
                    }
                    return 1;
                }
            });
        }
        return prices.toArray(new Double[prices.size()]);
    }

    /**
     * Returns the platform's params as a map, or null if the platform is absent. For banner types
     * it adds a size: Bbanner gets 300x250, while Banner and Hbanner get 320x50.
     */
    public Map<String, Object> getPlatformInfo(String platformId) {
        if (this.mPlatforms.has(platformId)) {
            JSONObject platformInfo = this.mPlatforms.optJSONObject(platformId);
            Map<String, Object> jsonMap = DGAdUtils.jsonToMap(platformInfo);
            if (DGAdType.Banner == mAdType || DGAdType.Hbanner == mAdType || DGAdType.Bbanner == mAdType) {
                if (DGAdType.Bbanner != mAdType) {
                    jsonMap.put("adWidth", 320);
                    jsonMap.put("adHeight", 50);
                } else {
                    jsonMap.put("adWidth", 300);
                    jsonMap.put("adHeight", 250);
                }
            }
            return jsonMap;
        } else {
            return null;
        }
    }

    public String getSdkId(String platformId) {
        return mToSdkId.get(platformId);
    }

    /**
     * Linear reverse lookup over mToSdkId. If two platforms share an SDK id, HashMap iteration
     * order decides which one is returned.
     */
    public String getPlatformId(String sdkId) {
        for (String platformId : mToSdkId.keySet()) {
            if (sdkId.equals(mToSdkId.get(platformId))) {
                return platformId;
            }
        }
        return null;
    }

    /**
     * Returns the first priority whose platform id matches, or null.
     */
    public DGAdPriority getPriority(String platformId) {
        for (int i = 0; i < mPriorities.length; ++i) {
            DGAdPriority priority = mPriorities[i];
            if (priority.getPlatformId().equals(platformId)) {
                return priority;
            }
        }
        return null;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public boolean hasBidding() {
        DGAdBidConfig bidConfig = mBidConfig;
        // Bidding counts only when a config was built and it lists at least one platform.
        return bidConfig != null && bidConfig.getPlatforms().length > 0;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdOption getOption() {
        return mOption;
    }

    public JSONObject getPlatforms() {
        return mPlatforms;
    }

    public DGAdPriority[] getPriorities() {
        return mPriorities;
    }

    public DGAdStrategy[] getStrategies() {
        return mStrategies;
    }

    public DGAdBidConfig getBidConfig() {
        return mBidConfig;
    }

    /**
     * Any grade other than High, Middle or Low has a floor of 0.
     */
    public double getFloorPrice(DGAdCacheGroupGrade grade) {
        switch (grade) {
            case High:
                return mHighFloorPrice;
            case Middle:
                return mMiddleFloorPrice;
            case Low:
                return mLowFloorPrice;
            default:
                return 0;
        }
    }

    /**
     * Checks grades from High down and returns the first enabled one whose floor the price
     * reaches. With floors 6, 3 and 0.5, a price of 4 gives Middle, a price of 7 gives Middle if
     * High is disabled, and a price of 0.2 gives null.
     */
    public DGAdCacheGroupGrade getGrade(double price) {
        if (price >= mHighFloorPrice && DGAdCacheGroupGrade.High.isHit(mGroupGrades)) {
            return DGAdCacheGroupGrade.High;
        } else if (price >= mMiddleFloorPrice && DGAdCacheGroupGrade.Middle.isHit(mGroupGrades)) {
            return DGAdCacheGroupGrade.Middle;
        } else if (price >= mLowFloorPrice && DGAdCacheGroupGrade.Low.isHit(mGroupGrades)) {
            return DGAdCacheGroupGrade.Low;
        }
        return null;
    }
}
