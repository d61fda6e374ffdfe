package com.ixnotia.admediation.bidding;

import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacementData;
import com.ixnotia.admediation.factory.DGAdBidFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "bids" of a placement: for each country (or "all"), the platform ids that bid; only those the
 * placement configures and that can bid take part.
 */
public class DGAdBidConfig {
    /**
     * Empty, never null, when bids or the country's list is missing.
     */
    private String[] mPlatforms = new String[0];

    public static DGAdBidConfig build(JSONObject bids, String countryCode, DGAdPlacementData data) {
        DGAdBidConfig config = new DGAdBidConfig();
        if (bids == null) {
            return config;
        }
        // A present country key wins over "all". If its value is not an array, the result is
        // empty.
        JSONArray platforms = bids.has(countryCode) ? bids.optJSONArray(countryCode) : bids.optJSONArray("all");
        if (platforms == null) {
            return config;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < platforms.length(); i++) {
            String platformId = platforms.optString(i);
            // Kept only when the placement has the platform and its bid factory supports it. The
            // configured order is kept.
            if (data.contains(platformId) && DGAdBidFactory.isAdSupported(DGAdConfig.getAdPlatform(platformId))) {
                list.add(platformId);
            }
        }
        config.mPlatforms = list.toArray(new String[0]);
        return config;
    }

    public String[] getPlatforms() {
        return mPlatforms;
    }
}
