/*
 * Holds the ad mediation configuration as a process-wide singleton that loads two JSON documents,
 * a MAX config and an eCPM config, through DGAdJson and reacts to its callbacks. async stores the
 * listener, creates each DGAdJson once and starts both loads. When eCPM data arrives from the
 * network or from cache, version-gated entries are merged into each placement's platforms, and
 * floor prices per cache grade are rebuilt for interstitial and rewarded video. Static helpers
 * translate between config strings and the DGAdType and DGAdPlatform enums, split placement ids of
 * the form "<prefix>_<suffix>", and turn platform arrays into DGAdPriority arrays. Most instance
 * getters read the loaded eCPM JSON and return null or zero when data or keys are missing.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdConfig implements DGAdJson.Listener
{
    /**
     * Gets one callback each time a config finishes loading; onJsonResponse calls it whether the
     * load succeeded or failed.
     */
    public static interface Listener
    {
        void onMaxConfigLoaded(DGAdConfig dgAdConfig);
        void onEcpmConfigLoaded(DGAdConfig dgAdConfig);
    }

    /**
     * Key names looked up inside a placement object of the eCPM config.
     */
    public static final String PLACEMENT_PLATFORMS = "platforms";
    public static final String PLACEMENT_SUBS = "subs";
    public static final String PLACEMENT_BIDDING = "bids";
    public static final String PLACEMENT_OPTIONS = "options";
    public static final String PLACEMENT_COUNTRIES = "countries";
    public static final String PLACEMENT_STRATEGIES = "strategies";
    public static final String PLACEMENT_COUNTRY_PLATFORM = "platform";

    /**
     * Field names that hold a platform's own placement id; getSdkPlacmentKey picks one per
     * platform, and several platforms share the same name.
     */
    public static final String PLACEMENT_ID_DEFAULT = "platform_placement_id";
    public static final String PLACEMENT_ID_ADMOB = "platform_id";
    public static final String PLACEMENT_ID_CHARTBOOST = "platform_ad_loc";
    public static final String PLACEMENT_ID_APPLOVIN = "platform_id";
    public static final String PLACEMENT_ID_ADCOLONY = "platform_zone_id";
    public static final String PLACEMENT_ID_UNITY = "platform_zone_id";
    public static final String PLACEMENT_ID_PANGLE = "platform_slot_id";

    /**
     * Ad type prefixes used in placement ids such as "fullscreen_0"; getAdType and
     * updateFloorPrices depend on these exact strings.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_HBANNER = "hbanner";
    public static final String AD_TYPE_BBANNER = "bbanner";
    public static final String AD_TYPE_INTERSTITIAL = "fullscreen";
    public static final String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    public static final String AD_TYPE_NATIVE = "native";

    /**
     * Platform prefixes used in platform placement ids; platformToString and getPlatform match on
     * "<prefix>_".
     */
    public static final String PLATFORM_ADMOB = "adsense";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_GOOGLE_AD_MANAGER = "google ad manager";
    public static final String PLATFORM_AMAZON = "amazon";
    public static final String PLATFORM_CHARTBOOST = "chartboost";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_IRONSOURCE = "ironsource";
    public static final String PLATFORM_VUNGLE = "vungle";
    public static final String PLATFORM_TAPJOY = "tapjoy";
    public static final String PLATFORM_ADCOLONY = "adcolony";
    public static final String PLATFORM_APPLOVIN = "applovin";
    public static final String PLATFORM_PANGLE = "pangle";
    public static final String PLATFORM_MINTEGRAL = "mintegral";
    public static final String PLATFORM_FYBER = "fyber";
    public static final String PLATFORM_INMOBI = "inmobi";
    public static final String PLATFORM_VERVE = "verve";
    public static final String PLATFORM_SMAATO = "smaato";
    public static final String PLATFORM_PUBMATIC = "pubmatic";
    public static final String PLATFORM_YANDEX = "yandex";
    public static final String PLATFORM_BIGO = "bigoads";
    public static final String PLATFORM_BIDMACHINE = "bidmachine";

    public static final String PLATFORM_APP_ID = "platform_app_id";
    public static final String PLATFORM_APP_KEY = "platform_app_key";
    public static final String PLATFORM_UNIT_ID = "platform_ad_unit_id";
    public static final String PLATFORM_PLACEMENT_ID = "platform_placement_id";

    private static final String MAX_URL = "https://res.adconfig.example/ads/MAX/%s.json";
    private static final String MAX_CONFIG = "MAX.json";
    private static final String MAX_TEST_URL = "http://192.168.110.31/ad/MAX/%s.json";
    private static final String ECPM_URL = "https://cb.ecpmconfig.example/config/ecpm_bid2?package=%s&country=%s";
    private static final String ECPM_CONFIG = "ecpm.json";
    private static DGAdConfig instance;

    private Listener listener;
    private DGAdJson ecpmConfig;
    private DGAdJson maxConfig;
    private Map<DGAdType, Map<DGAdCacheGroupGrade, Double>> floorPrices;
    /**
     * Starts at Min and is only stored and returned here.
     */
    private DGAdCacheStrategy strategy = DGAdCacheStrategy.Min;

    public DGAdCacheStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(DGAdCacheStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Logs and returns null for any type without a string, such as Unknown.
     */
    public static String adTypeToString(DGAdType adType) {
        switch (adType) {
            case Banner:
                return AD_TYPE_BANNER;
            case Hbanner:
                return AD_TYPE_HBANNER;
            case Bbanner:
                return AD_TYPE_BBANNER;
            case Interstitial:
                return AD_TYPE_INTERSTITIAL;
            case RewardedVideo:
                return AD_TYPE_REWARDEDVIDEO;
            case Native:
                return AD_TYPE_NATIVE;
            default:
                DGAdLog.e("不支持的广告类型 %s", adType);
                return null;
        }
    }

    /**
     * Returns an empty string for any enum value not listed, such as Unknown, so getPlatform then
     * matches keys starting with "_".
     */
    public static String platformToString(DGAdPlatform adPlatform) {
        switch (adPlatform) {
            case Admob:
                return PLATFORM_ADMOB;
            case Facebook:
                return PLATFORM_FACEBOOK;
            case GoogleAdManager:
                return PLATFORM_GOOGLE_AD_MANAGER;
            case Amazon:
                return PLATFORM_AMAZON;
            case Chartboost:
                return PLATFORM_CHARTBOOST;
            case Unity:
                return PLATFORM_UNITY;
            case IronSource:
                return PLATFORM_IRONSOURCE;
            case Vungle:
                return PLATFORM_VUNGLE;
            case Tapjoy:
                return PLATFORM_TAPJOY;
            case Adcolony:
                return PLATFORM_ADCOLONY;
            case AppLovin:
                return PLATFORM_APPLOVIN;
            case Pangle:
                return PLATFORM_PANGLE;
            case Mintegral:
                return PLATFORM_MINTEGRAL;
            case Fyber:
                return PLATFORM_FYBER;
            case InMobi:
                return PLATFORM_INMOBI;
            case Verve:
                return PLATFORM_VERVE;
            case Smaato:
                return PLATFORM_SMAATO;
            case PubMatic:
                return PLATFORM_PUBMATIC;
            case Yandex:
                return PLATFORM_YANDEX;
            case BigoAds:
                return PLATFORM_BIGO;
            case Bidmachine:
                return PLATFORM_BIDMACHINE;
        }
        return "";
    }

    /**
     * Lowercases the name and then tests substrings in a fixed order where the first hit wins, so
     * order matters. For example, "Google AdMob" contains "admob" and maps to Admob before the
     * "google" test can map it to GoogleAdManager. "Liftoff Monetize" maps to Vungle, "DT
     * Exchange" maps to Fyber, and a name with no match gives Unknown.
     */
    public static DGAdPlatform stringToPlatform(String platformName) {
        platformName = platformName.toLowerCase();
        if (platformName.contains(PLATFORM_ADMOB) || platformName.contains("admob")) {
            return DGAdPlatform.Admob;
        } else if (platformName.contains(PLATFORM_FACEBOOK) || platformName.contains("meta")) {
            return DGAdPlatform.Facebook;
        } else if (platformName.contains("google")) {
            return DGAdPlatform.GoogleAdManager;
        } else if (platformName.contains(PLATFORM_AMAZON)) {
            return DGAdPlatform.Amazon;
        } else if (platformName.contains(PLATFORM_CHARTBOOST)) {
            return DGAdPlatform.Chartboost;
        } else if (platformName.contains(PLATFORM_UNITY)) {
            return DGAdPlatform.Unity;
        } else if (platformName.contains(PLATFORM_IRONSOURCE)) {
            return DGAdPlatform.IronSource;
        } else if (platformName.contains(PLATFORM_VUNGLE) || platformName.contains("liftoff monetize")) {
            return DGAdPlatform.Vungle;
        } else if (platformName.contains(PLATFORM_TAPJOY)) {
            return DGAdPlatform.Tapjoy;
        } else if (platformName.contains(PLATFORM_ADCOLONY)) {
            return DGAdPlatform.Adcolony;
        } else if (platformName.contains(PLATFORM_APPLOVIN) || platformName.equalsIgnoreCase("APPLOVIN_EXCHANGE")) {
            return DGAdPlatform.AppLovin;
        } else if (platformName.contains(PLATFORM_PANGLE) || platformName.contains("toutiao")) {
            return DGAdPlatform.Pangle;
        } else if (platformName.contains(PLATFORM_MINTEGRAL)) {
            return DGAdPlatform.Mintegral;
        } else if (platformName.contains("dt exchange") || platformName.contains(PLATFORM_FYBER)) {
            return DGAdPlatform.Fyber;
        } else if (platformName.contains(PLATFORM_INMOBI) || platformName.equalsIgnoreCase("InMobi")) {
            return DGAdPlatform.InMobi;
        } else if (platformName.contains(PLATFORM_VERVE)) {
            return DGAdPlatform.Verve;
        } else if (platformName.contains(PLATFORM_SMAATO)) {
            return DGAdPlatform.Smaato;
        } else if (platformName.contains(PLATFORM_PUBMATIC)) {
            return DGAdPlatform.PubMatic;
        } else if (platformName.contains(PLATFORM_BIGO)) {
            return DGAdPlatform.BigoAds;
        } else if (platformName.contains(PLATFORM_BIDMACHINE)) {
            return DGAdPlatform.Bidmachine;
        } else if (platformName.contains(PLATFORM_YANDEX)) {
            return DGAdPlatform.Yandex;     // 放在最后
        }

        return DGAdPlatform.Unknown;
    }

    /**
     * Chooses the JSON field that holds the platform's placement id. Admob and AppLovin share
     * "platform_id", Adcolony and Unity share "platform_zone_id", Chartboost and Pangle have their
     * own names, and every other platform uses the default.
     */
    public static String getSdkPlacmentKey(DGAdPlatform adPlatform) {
        switch (adPlatform) {
            case Admob:
            case AppLovin:
                return PLACEMENT_ID_ADMOB;
            case Chartboost:
                return PLACEMENT_ID_CHARTBOOST;
            case Adcolony:
            case Unity:
                return PLACEMENT_ID_ADCOLONY;
            case Pangle:
                return PLACEMENT_ID_PANGLE;
            default:
                return PLACEMENT_ID_DEFAULT;
        }
    }

    /**
     * Takes the text before the last underscore and compares it ignoring case. For example,
     * "fullscreen_0" gives "fullscreen" and maps to Interstitial, "fullscreen_a_1" gives
     * "fullscreen_a" and maps to Unknown, and an id with no underscore maps to Unknown.
     */
    public static DGAdType getAdType(String placementId) {
        int lastUnderlineIndex = placementId.lastIndexOf('_');
        if (-1 != lastUnderlineIndex) {
            String adTypeString = placementId.substring(0, lastUnderlineIndex);
            if (adTypeString.equalsIgnoreCase(AD_TYPE_BANNER)) {
                return DGAdType.Banner;
            } else if (adTypeString.equalsIgnoreCase(AD_TYPE_HBANNER)) {
                return DGAdType.Hbanner;
            } else if (adTypeString.equalsIgnoreCase(AD_TYPE_BBANNER)) {
                return DGAdType.Bbanner;
            } else if (adTypeString.equalsIgnoreCase(AD_TYPE_INTERSTITIAL)) {
                return DGAdType.Interstitial;
            } else if (adTypeString.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO)) {
                return DGAdType.RewardedVideo;
            } else if (adTypeString.equalsIgnoreCase(AD_TYPE_NATIVE)) {
                return DGAdType.Native;
            }
        }

        return DGAdType.Unknown;
    }

    /**
     * Splits the id the same way and passes the prefix to stringToPlatform, so "adsense_3" maps to
     * Admob.
     */
    public static DGAdPlatform getAdPlatform(String placementId) {
        int lastUnderlineIndex = placementId.lastIndexOf('_');
        if (-1 != lastUnderlineIndex) {
            String platformString = placementId.substring(0, lastUnderlineIndex);
            return stringToPlatform(platformString);
        }

        return DGAdPlatform.Unknown;
    }

    /**
     * Only these two types read a "subs" section in getPlatforms(placement, true).
     */
    public static boolean isSubsSupports(DGAdType adType) {
        return DGAdType.Interstitial == adType || DGAdType.RewardedVideo == adType;
    }

    /**
     * Falls back in three steps: the array for the country, then the "all" array, then the array
     * under whichever key the countries object iterates first. Each step is used only when the one
     * before gave null or an empty array. It can still return null if no step finds an array.
     */
    public static JSONArray getCountryPlatforms(JSONObject placementData, String countryId) {
        JSONObject countries = placementData.optJSONObject(PLACEMENT_COUNTRIES);
        JSONArray platforms = null;
        if (countries.has(countryId)) {
            platforms = countries.optJSONArray(countryId);
        }

        if (null == platforms || 0 == platforms.length()) {
            platforms = countries.optJSONArray("all");
        }

        if (null == platforms || 0 == platforms.length()) {
            Iterator<String> keys = countries.keys();
            if (keys.hasNext()) {
                platforms = countries.optJSONArray(keys.next());
            }
        }

        return platforms;
    }

    /**
     * Builds one DGAdPriority per array element and keeps the array order; null or empty input
     * gives an empty array, not null.
     */
    public static DGAdPriority[] toPriorities(JSONArray platforms) {
        if (null == platforms || 0 == platforms.length()) {
            return new DGAdPriority[]{};
        }

        List<DGAdPriority> priorities = new ArrayList<>();
        for (int i = 0; i < platforms.length(); ++i) {
            DGAdPriority priority = DGAdPriority.build(platforms.optJSONObject(i));
            priorities.add(priority);
        }

        return priorities.toArray(new DGAdPriority[priorities.size()]);
    }

    /**
     * Works like the single-argument overload but keeps only entries whose platform supports
     * adType, according to DGAdFactory. The platform comes from the priority's platform id prefix,
     * for example "pangle_1" maps to Pangle.
     */
    public static DGAdPriority[] toPriorities(JSONArray platforms, DGAdType adType) {
        if (null == platforms || 0 == platforms.length()) {
            return new DGAdPriority[]{};
        }

        List<DGAdPriority> priorities = new ArrayList<>();
        for (int i = 0; i < platforms.length(); ++i) {
            DGAdPriority priority = DGAdPriority.build(platforms.optJSONObject(i));
            DGAdPlatform adPlatform = getAdPlatform(priority.getPlatformId());
            if (DGAdFactory.isAdSupported(adPlatform, adType)) {
                priorities.add(priority);
            }
        }

        return priorities.toArray(new DGAdPriority[priorities.size()]);
    }

    /**
     * Keeps the order of the input, so index i of the result matches priorities[i].
     */
    public static String[] getPlatforms(DGAdPriority[] priorities) {
        List<String> platforms = new ArrayList<>();
        for (DGAdPriority priority : priorities) {
            platforms.add(priority.getPlatformId());
        }

        return platforms.toArray(new String[platforms.size()]);
    }

    /**
     * Lists the top-level keys of the eCPM config except "options" (compared ignoring case).
     * Returns null instead of an empty array when the config is not loaded or has no other keys.
     */
    public String[] getPlacements() {
        if (null == ecpmConfig || null == ecpmConfig.getJsonObject()) {
            return null;
        }

        Iterator<String> itr = ecpmConfig.getJsonObject().keys();
        List<String> placements = new ArrayList<>(ecpmConfig.getJsonObject().length());
        while (itr.hasNext()) {
            String placement = itr.next();
            if (!placement.equalsIgnoreCase(PLACEMENT_OPTIONS)) {
                placements.add(placement);
            }
        }
        if (placements.isEmpty()) {
            return null;
        }
        return placements.toArray(new String[placements.size()]);
    }

    /**
     * A missing placement, or one whose value is not an object, makes getJSONObject throw; this
     * method logs that and returns null.
     */
    public JSONObject getPlacementData(String placement) {
        if (null == ecpmConfig || null == ecpmConfig.getJsonObject()) {
            return null;
        }
        try {
            return ecpmConfig.getJsonObject().getJSONObject(placement);
        } catch (JSONException e) {
            DGAdLog.e(e.toString());
        }
        return null;
    }

    /**
     * Uses the strict getter, so a missing "platforms" object is logged; the two-argument overload
     * below fails quietly instead.
     */
    public JSONObject getPlatforms(String placement) {
        JSONObject placementData = getPlacementData(placement);
        if (null != placementData) {
            try {
                return placementData.getJSONObject(PLACEMENT_PLATFORMS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * With isSub set, reads "platforms" from the placement's "subs" object. Returns null when the
     * placement, "subs" or "platforms" is missing, and logs nothing.
     */
    public JSONObject getPlatforms(String placement, boolean isSub) {
        JSONObject placementData = getPlacementData(placement);
        if (null != placementData) {
            if (isSub) {
                placementData = placementData.optJSONObject(PLACEMENT_SUBS);
                if (placementData == null) {
                    return null;
                }
            }
            return placementData.optJSONObject(PLACEMENT_PLATFORMS);
        }
        return null;
    }

    /**
     * Returns the first entry whose key starts with the platform prefix plus "_" and whose value
     * is an object. If several keys match, JSONObject key iteration order decides which one is
     * returned. For example, Admob looks for keys starting with "adsense_".
     */
    public JSONObject getPlatform(String placement, boolean isSubs, DGAdPlatform platform) {
        JSONObject platforms = getPlatforms(placement, isSubs);
        if (null == platforms) {
            return null;
        }

        String platformName = platformToString(platform) + "_";
        Iterator<String> itr = platforms.keys();
        while (itr.hasNext()) {
            String placementId = itr.next();
            if (placementId.startsWith(platformName)) {
                JSONObject platformJsonObj = platforms.optJSONObject(placementId);
                if (null != platformJsonObj) {
                    return platformJsonObj;
                }
            }
        }
        return null;
    }

    public JSONObject getPlacementOption(String placement) {
        JSONObject placementData = getPlacementData(placement);
        if (null != placementData) {
            try {
                return placementData.getJSONObject(PLACEMENT_OPTIONS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }

    /**
     * The value is read with optInt, so it is cut to an int before widening to long; a missing
     * option or placement gives 0.
     */
    public long getPlacementOptionNumber(String placement, String key) {
        JSONObject option = getPlacementOption(placement);
        if (null != option) {
            return option.optInt(key, 0);
        }
        return 0;
    }

    /**
     * Reads the app version once, then filters both the main section and the subs section of every
     * placement. Filtering mutates the loaded eCPM JSON in place.
     */
    void applyFilters() {
        String[] placements = getPlacements();
        if (placements == null) {
            DGAdLog.e("getPlacements() == null!");
            return;
        }
        String curVersion = DGAdUtils.getAppVersion();
        for (int i = 0; i < placements.length; ++i) {
            String placement = placements[i];
            applyFilters(placement, curVersion, false);
            applyFilters(placement, curVersion, true);
        }
    }
    // Copies each version-gated entry into "platforms" when the app version lies within its gte/lte range.
    void applyFilters(String placement, String curVersion, boolean isSubs) {
        // With isSubs, the subs object replaces the placement object, so the "versions" and
        // "platforms" below are read from inside "subs".
        JSONObject data = ecpmConfig.getJsonObject().optJSONObject(placement);
        if (isSubs) {
            data = data.optJSONObject(PLACEMENT_SUBS);
        }
        if (data == null) {
            return;
        }
        if (!data.has("versions")) {
            return;
        }
        JSONObject versions = data.optJSONObject("versions");
        // Each key under "versions" names one platform entry. An entry with no "version" object is
        // skipped.
        Iterator<String> itr = versions.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            JSONObject platform = versions.optJSONObject(key);
            if (!platform.has("version")) {
                continue;
            }
            JSONObject versionObj = platform.optJSONObject("version");

            // Both bounds are inclusive, and a missing bound counts as met. For example, with app
            // version 1.5, gte "1.2" and lte "2.0", the entry passes; with lte "1.4", it fails.
            boolean gtOk = true, ltOk = true;
            if (versionObj.has("gte")) {
                gtOk = (DGAdUtils.compareAppVersion(curVersion, versionObj.optString("gte")) >= 0);
            }
            if (versionObj.has("lte")) {
                ltOk = (DGAdUtils.compareAppVersion(curVersion, versionObj.optString("lte")) <= 0);
            }

            if (gtOk && ltOk) {
                // put replaces any existing platform under the same key, so a version-gated entry
                // overrides the default entry for that platform.
                JSONObject platforms = data.optJSONObject(PLACEMENT_PLATFORMS);
                try {
                    platforms.put(key, platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * In debug builds, the test address is used instead of the production one; both put the
     * package name into the path.
     */
    public static String getMaxUrl() {
        String packageName = DGAdUtils.getPackageName();
        if (DGAdSetting.isDebug()) {
            return String.format(MAX_TEST_URL, packageName);
        } else {
            return String.format(MAX_URL, packageName);
        }
    }

    /**
     * Puts the package name and the lowercased country code into the query, so the eCPM config
     * fetched is specific to the country.
     */
    public static String getEcpmUrl() {
        String packageName = DGAdUtils.getPackageName();
        String countryCode = DGAdUtils.getCountryCode().toLowerCase();
        return String.format(ECPM_URL, packageName, countryCode);
    }

    /**
     * Created on the first call and then reused for the life of the process.
     */
    public static DGAdConfig getInstance() {
        if (null == instance) {
            instance = new DGAdConfig();
        }
        return instance;
    }

    /**
     * Each call replaces the listener. The two DGAdJson objects are built only on the first call,
     * so later calls reuse the URLs computed then. Both loads then start again.
     */
    public void async(Context context, Listener listener) {
        this.listener = listener;
        if (null == maxConfig) {
            maxConfig = new DGAdJson(context, getMaxUrl(), 1, this);
        }
        if (null == ecpmConfig) {
            ecpmConfig = new DGAdJson(context, getEcpmUrl(), 0, this);
        }
        maxConfig.async(context);
        ecpmConfig.async(context);
    }

    /**
     * Reads through maxConfig, which is set only by async.
     */
    public JSONObject getMaxConfig() {
        return maxConfig.getJsonObject();
    }

    public JSONObject getEcpmConfig() {
        return ecpmConfig.getJsonObject();
    }

    /**
     * Builds the table on first use if the eCPM data arrived without a callback rebuilding it.
     * Returns 0.0 for an ad type or grade that has no entry, for example for Banner.
     */
    public double getFloorPrice(DGAdType adType, DGAdCacheGroupGrade groupGrade) {
        if (null == floorPrices) {
            updateFloorPrices();
        }

        if (null == floorPrices || !floorPrices.containsKey(adType)) {
            return 0.0;
        }

        Map<DGAdCacheGroupGrade, Double> gradePrices = floorPrices.get(adType);
        if (!gradePrices.containsKey(groupGrade)) {
            return 0.0;
        }

        return gradePrices.get(groupGrade);
    }

    /**
     * Only the "fullscreen_0" and "rewardedvideo_0" placements feed the table, and each is stored
     * under the ad type at the same index, so these arrays must stay aligned. Existing entries are
     * overwritten, not cleared, so a placement that disappears from a later config keeps its old
     * prices.
     */
    private void updateFloorPrices() {
        if (null == ecpmConfig) {
            return;
        }

        if (null == floorPrices) {
            floorPrices = new HashMap<>();
        }

        String[] placements = new String[] {AD_TYPE_INTERSTITIAL + "_0", AD_TYPE_REWARDEDVIDEO + "_0"};
        DGAdType[] adTypes = new DGAdType[] {DGAdType.Interstitial, DGAdType.RewardedVideo};
        DGAdCacheGroupGrade[] groups = new DGAdCacheGroupGrade[] {DGAdCacheGroupGrade.High, DGAdCacheGroupGrade.Middle, DGAdCacheGroupGrade.Low};

        for(int i = 0; i < placements.length; ++i) {
            if (!ecpmConfig.getJsonObject().has(placements[i])) {
                continue;
            }

            JSONObject placementObj = ecpmConfig.getJsonObject().optJSONObject(placements[i]);
            if (placementObj == null){
                DGAdAssert.checkState(false);
                continue;
            }

            DGAdType adType = adTypes[i];
            if (!floorPrices.containsKey(adType)) {
                floorPrices.put(adType, new HashMap<DGAdCacheGroupGrade, Double>());
            }
            Map<DGAdCacheGroupGrade, Double> gradePrices = floorPrices.get(adType);
            // DGAdPlacementData works out the floor price of each grade from the main section (not
            // subs); all three grades are written even if the config has values for only some of
            // them.
            DGAdPlacementData placementData = DGAdPlacementData.build(placementObj, adType,false);
            for (int j=0; j < groups.length; ++j) {
                DGAdCacheGroupGrade gradeType = groups[j];
                double floorPrice = placementData.getFloorPrice(gradeType);
                gradePrices.put(gradeType, floorPrice);
            }
        }

        DGAdLog.d("%s", floorPrices);
    }

    // DGAdJson override
    @Override
    public String getAssetsData(DGAdJson json, Context context) {
        // For each config, when a crypto helper is set, tries the ".txt" asset first (for example
        // "MAX.txt") and decrypts it. If that asset is empty or missing, falls back to the plain
        // ".json" asset.
        if (json == maxConfig) {
            if (null != DGAdSetting.getCrypto()) {
                String assetData = DGAdFileHelper.readAssetFileData(context, MAX_CONFIG.replace(".json", ".txt"));
                if (!TextUtils.isEmpty(assetData)) {
                    assetData = DGAdSetting.getCrypto().decrypt(assetData);
                    return assetData;
                }
            }
            return DGAdFileHelper.readAssetFileData(context, MAX_CONFIG);
        } else if (json == ecpmConfig) {
            if (null != DGAdSetting.getCrypto()) {
                String assetData = DGAdFileHelper.readAssetFileData(context, ECPM_CONFIG.replace(".json", ".txt"));
                if (!TextUtils.isEmpty(assetData)) {
                    assetData = DGAdSetting.getCrypto().decrypt(assetData);
                    return assetData;
                }
            }
            return DGAdFileHelper.readAssetFileData(context, ECPM_CONFIG);
        } else {
            DGAdAssert.checkState(false);
            return null;
        }
    }

    @Override
    public void onJsonResponse(DGAdJson json, String error) {
        if (null == error) {
            if (json == ecpmConfig) {
                applyFilters();
                updateFloorPrices();
            }
        }

        if (null != listener) {
            if (json == ecpmConfig) {
                listener.onEcpmConfigLoaded(this);
            } else if (json == maxConfig) {
                listener.onMaxConfigLoaded(this);
            }
        }
    }

    @Override
    public void onCacheData(DGAdJson json) {
        if (json == ecpmConfig) {
            applyFilters();
            updateFloorPrices();
        }
    }
}
