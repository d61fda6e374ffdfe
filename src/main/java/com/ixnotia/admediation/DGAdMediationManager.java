/*
 * Single hub between the game and its ad placements. launch stores the event listener and, on its
 * first call only, registers for cache and SDK events and starts the asynchronous config load.
 * Placements are built at once from whatever config is present and again each time the eCPM config
 * arrives, names already built being skipped. Each cache insert or removal goes to every placement
 * of the adapter's ad type, and each placement event is passed to the listener, some with an
 * optional debug toast. Consent prompting stands apart, counting declines in shared preferences.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the mediation and holds its placements, one for each placement of the eCPM config, with
 * the MAX unit and Amazon slots that the MAX config gives it. Placement events go to the listener
 * given at launch.
 */
public class DGAdMediationManager implements DGAdConfig.Listener, DGAdCacheDataBase.Listener, Supports.Listener,
        DGAdPlacement.DGAdPlacementListener {
    /** Declines of the consent question so far; once they reach the allowed number the answer is no. */
    private static final String KEY_CMP_DECLINES = "DGAd_CMP_declines";

    /**
     * Created lazily under getInstance's lock.
     */
    private static DGAdMediationManager sInstance;
    /**
     * Insertion order keeps pause, resume, setNoAdDefault and the cache fan-out visiting
     * placements in the order they were created.
     */
    private final Map<String, DGAdPlacement> mPlacements = new LinkedHashMap<>();
    private Context mContext;
    /**
     * Replaced on every launch, repeated ones included, so the latest listener receives the
     * events.
     */
    private DGAdPlacement.DGAdPlacementListener mListener;
    private DGAdConsentDialog.Listener mCMPListener;
    private boolean mLaunched = false;
    /**
     * Keeps the SDKs from being started a second time when createPlacements runs again after the
     * network config arrives.
     */
    private boolean mSdkStarted = false;
    private boolean mToastDebug = false;

    public static synchronized DGAdMediationManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdMediationManager();
        }
        return sInstance;
    }

    /**
     * Once per process: loads the configs (disk cache, else the bundled assets, then the network)
     * and creates and starts the placements they name. The SDKs start with the given activity.
     */
    public void launch(Activity activity, DGAdPlacement.DGAdPlacementListener listener) {
        // Set before the mLaunched check, so a repeated launch only swaps the listener.
        mListener = listener;
        if (mLaunched) {
            return;
        }
        mLaunched = true;
        // The activity is kept as the context and later handed to the SDK start calls.
        mContext = activity;
        DGAdCacheDataBase.getInstance().setListener(this);
        Supports.setListener(this);
        // When the config later reports onEcpmConfigLoaded, createPlacements runs again; its
        // containsKey check keeps one placement per name.
        DGAdConfig.getInstance().async(mContext, this);
        createPlacements();
    }

    private void createPlacements() {
        DGAdConfig config = DGAdConfig.getInstance();
        String[] names = config.getPlacements();
        // With no placement names yet, nothing is built and the SDKs are not started; the first
        // later call that finds names starts them.
        if (names == null) {
            return;
        }
        // A missing MAX config is read as empty, so every optString below falls back to null and
        // every flag to false.
        JSONObject max = config.getMaxConfig() != null ? config.getMaxConfig() : new JSONObject();
        if (!mSdkStarted) {
            mSdkStarted = true;
            Supports.init(mContext, max.optString("amazon_app_id", null));
            Supports.initMAX(mContext, max.optBoolean("disable_auto_retry", false));
        }
        for (String name : names) {
            if (mPlacements.containsKey(name)) {
                continue;
            }
            // Each placement's MAX unit, Amazon slot and video flag sit under its own name in the
            // MAX config.
            JSONObject units = max.optJSONObject(name) != null ? max.optJSONObject(name) : new JSONObject();
            String unitId = units.optString("max_unit_id", null);
            String amazonSlot = units.optString("amazon_slot", null);
            DGAdPlacement placement;
            DGAdType adType = DGAdConfig.getAdType(name);
            if (adType == DGAdType.Interstitial) {
                placement = new DGAdInterstitialPlacement(name, unitId, amazonSlot, units.optBoolean("video", false), this);
            } else if (adType == DGAdType.RewardedVideo) {
                placement = new DGAdRewardedVideoPlacement(name, unitId, amazonSlot, this);
            } else if (adType.isBanner()) {
                // Banner types also take a separate Amazon slot from "amazon_pad_slot".
                placement = new DGAdBannerPlacement(name, unitId, amazonSlot, units.optString("amazon_pad_slot", null), this);
            } else if (adType == DGAdType.Native) {
                // Native placements get no MAX unit or Amazon slot.
                placement = new DGAdNativePlacement(name, this);
            } else {
                // An unsupported type is skipped and not stored, so later lookups of that name
                // return null.
                DGAdLog.e("unsupported placement %s", name);
                continue;
            }
            mPlacements.put(name, placement);
            // Caching starts as soon as the placement is registered.
            placement.enableCache(true);
        }
    }

    public DGAdPlacement getPlacement(String placement) {
        return mPlacements.get(placement);
    }

    public Collection<DGAdPlacement> getPlacements() {
        return mPlacements.values();
    }

    public boolean hasCached(String placement) {
        DGAdPlacement p = mPlacements.get(placement);
        // False for unknown or disabled placements, whatever is cached.
        return p != null && p.isEnabled() && p.hasCached();
    }

    public boolean hasCached(String placement, long grades) {
        DGAdPlacement p = mPlacements.get(placement);
        return p != null && p.isEnabled() && p.hasCached(grades);
    }

    public boolean hasCacheByPlatforms(String placement, long platforms) {
        DGAdPlacement p = mPlacements.get(placement);
        return p != null && p.isEnabled() && p.hasCacheByPlatforms(platforms);
    }

    public int cacheCount(DGAdType adType) {
        return DGAdCacheDataBase.getInstance().count(adType);
    }

    public int cacheCount(DGAdType adType, long grades) {
        return DGAdCacheDataBase.getInstance().count(adType, grades);
    }

    /**
     * The eCPM configured for the platform whose unit id the placement names; 0 when unknown.
     */
    public double getEcpm(String placement, String networkPlacementId) {
        // Example: networkPlacementId is first mapped to a platform id through the placement data,
        // whose price is then returned; a missing placement, data or platform id gives 0 at that
        // step.
        DGAdPlacement p = mPlacements.get(placement);
        if (p == null || p.getPlacementData() == null) {
            return 0;
        }
        String platformId = p.getPlacementData().getPlatformId(networkPlacementId);
        return platformId == null ? 0 : p.getPlacementData().getPrice(platformId);
    }

    public DGAdNativeAdapter getNativeAd(String placement) {
        DGAdPlacement p = mPlacements.get(placement);
        // Null unless the placement exists, is native and is enabled.
        return p instanceof DGAdNativePlacement && p.isEnabled() ? ((DGAdNativePlacement) p).getNativeAd() : null;
    }

    public void enablePlacement(String placement, boolean enabled) {
        DGAdPlacement p = mPlacements.get(placement);
        // Only a change of state reaches enableCache, so repeated calls with the same value do
        // nothing.
        if (p != null && p.isEnabled() != enabled) {
            p.enableCache(enabled);
        }
    }

    /**
     * After a no-ads purchase: the placements of the types that purchase removes stop.
     */
    public void setNoAdDefault() {
        for (DGAdPlacement placement : mPlacements.values()) {
            // Each ad type decides through disabledByNoAd whether the purchase stops it;
            // placements already off are left alone.
            if (placement.getAdtype().disabledByNoAd() && placement.isEnabled()) {
                placement.enableCache(false);
            }
        }
    }

    public void pause() {
        for (DGAdPlacement placement : mPlacements.values()) {
            placement.pause();
            // The placement's MAX ad, when it has one, is paused with it; resume mirrors this.
            if (placement.getMaxAd() != null) {
                placement.getMaxAd().pause();
            }
        }
    }

    public void resume() {
        for (DGAdPlacement placement : mPlacements.values()) {
            placement.resume();
            if (placement.getMaxAd() != null) {
                placement.getMaxAd().resume();
            }
        }
    }

    public void enableToastDebug(boolean enabled) {
        mToastDebug = enabled;
    }

    public void setCMPConsentDialogListener(DGAdConsentDialog.Listener listener) {
        mCMPListener = listener;
    }

    /**
     * Asks for consent when the switch is on and the user's country needs it and has not answered.
     * Leaving the dialog without consent counts as a decline; continueTimes declines are allowed
     * before the answer is taken as no.
     */
    public void initCMP(Activity activity, boolean cmpOn, final int continueTimes) {
        // With the switch off or no consent needed, no dialog is shown and the activity's listener
        // is not called.
        if (!cmpOn || !needConsent()) {
            return;
        }
        new DGAdConsentDialog(activity, new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType type) {
                if (mCMPListener != null) {
                    mCMPListener.onClickUrl(type);
                }
            }

            @Override
            public void onDismissWithConsent(boolean consent) {
                SharedPreferences sp = DGAdUtils.getSharedPreferences();
                // Example with continueTimes 2: the first and second declines change nothing, the
                // third (3 > 2) revokes consent; any consent grants and resets the count to 0.
                // With continueTimes 0 the first decline revokes.
                int declines = consent ? 0 : sp.getInt(KEY_CMP_DECLINES, 0) + 1;
                sp.edit().putInt(KEY_CMP_DECLINES, declines).apply();
                if (consent) {
                    grantConsent();
                } else if (declines > continueTimes) {
                    revokeConsent();
                }
                // The activity's listener hears of the answer only after the stored state has been
                // updated.
                if (mCMPListener != null) {
                    mCMPListener.onDismissWithConsent(consent);
                }
            }
        }).show();
    }

    public static boolean needConsent() {
        return DGAdUtils.needConsent();
    }

    public static void grantConsent() {
        DGAdUtils.setGDPRConsent(DGAdUtils.GDPRState.AGREE);
    }

    public static void revokeConsent() {
        DGAdUtils.setGDPRConsent(DGAdUtils.GDPRState.REJECT);
    }

    @Override
    public void onEcpmConfigLoaded(DGAdConfig dgAdConfig) {
        // Builds the placements the loaded config adds; those already built are skipped.
        createPlacements();
    }

    @Override
    public void onMaxConfigLoaded(DGAdConfig dgAdConfig) {
    }

    @Override
    public void onMaxInitialized(String countryCode) {
        DGAdLog.d("MAX initialized: %s", countryCode);
    }

    @Override
    public void onCacheDidInsert(DGAdCacheDataBase cache, DGAdAdapter adapter) {
        // Every placement of the adapter's ad type hears of it, not only the one that loaded it;
        // removal fans out the same way.
        for (DGAdPlacement placement : mPlacements.values()) {
            if (placement.getAdtype() == adapter.getAdType()) {
                placement.onAdapterCached(adapter);
            }
        }
    }

    @Override
    public void onCacheDidRemove(DGAdCacheDataBase cache, DGAdAdapter adapter) {
        for (DGAdPlacement placement : mPlacements.values()) {
            if (placement.getAdtype() == adapter.getAdType()) {
                placement.onAdapterRemoved(adapter);
            }
        }
    }

    private void toast(String event, DGAdPlacement placement, DGAdInfo info) {
        if (mToastDebug) {
            // With no info the platform part of the toast is left empty.
            DGAdUtils.toast("%s %s %s", event, placement.getPlacement(), info == null ? "" : info.getPlatformId());
        }
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info) {
        // Only fills, failures to show and impressions are toasted; every event is passed to the
        // listener when one is set.
        toast("filled", placement, info);
        if (mListener != null) {
            mListener.onPlacementFilled(placement, info);
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo info) {
        toast("failed to show", placement, info);
        if (mListener != null) {
            mListener.onPlacementFailedToShow(placement, info);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdPlacement placement, DGAdInfo info) {
        if (mListener != null) {
            mListener.onPlacementDismissed(placement, info);
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        if (mListener != null) {
            mListener.onPlacementClick(placement, info, adInfo);
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        toast("impression", placement, info);
        if (mListener != null) {
            mListener.onPlacementImpression(placement, info, adInfo);
        }
    }

    @Override
    public void onRewardedAdPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        if (mListener != null) {
            mListener.onRewardedAdPlayCompleted(placement, info);
        }
    }

    @Override
    public void onRewardedAdDidFailToPlay(DGAdPlacement placement, DGAdInfo info) {
        if (mListener != null) {
            mListener.onRewardedAdDidFailToPlay(placement, info);
        }
    }

    @Override
    public void onRevenuePaid(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        if (mListener != null) {
            mListener.onRevenuePaid(placement, info, adInfo);
        }
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement placement, String info) {
        if (mListener != null) {
            mListener.onBannerDidRefresh(placement, info);
        }
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement placement, String info) {
        if (mListener != null) {
            mListener.onBannerDidFailToRefresh(placement, info);
        }
    }
}
