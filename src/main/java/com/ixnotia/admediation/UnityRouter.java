/*
 * Static helpers shared by the Unity adapters. initUnityAds writes consent metadata and starts the
 * SDK with the game id from the info map, placementIdForExtras picks a placement id with a
 * fallback, and errorCode maps banner errors to mediation codes.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;

import java.util.Map;

public class UnityRouter {

    private static final String ZONE_ID_KEY = "platform_zone_id";
    private static final String GAME_ID_KEY = "platform_game_id";

    public static void initUnityAds(Map<String, Object> info, Context context,
            IUnityAdsInitializationListener listener) {
        // Consent is granted unless the user falls under GDPR. The same value goes under
        // gdpr.consent and privacy.consent, each in its own MetaData that is committed before
        // initialize runs.
        boolean normalConsent = !DGAdUtils.fallUnderGDPR();
        MetaData gdprMetaData1 = new MetaData(context);
        gdprMetaData1.set("gdpr.consent", normalConsent);
        gdprMetaData1.commit();
        MetaData gdprMetaData2 = new MetaData(context);
        gdprMetaData2.set("privacy.consent", normalConsent);
        gdprMetaData2.commit();
        MetaData gdprMetaData3 = new MetaData(context);
        gdprMetaData3.set("user.nonbehavioral", false);
        gdprMetaData3.commit();

        // The SDK starts with the application context and in the test mode given by DGAdSetting.
        // Without a game id the listener fails synchronously with INTERNAL_ERROR and an empty
        // message, which the adapters still log because it is not null.
        String gameId = (String) info.get(GAME_ID_KEY);
        if (gameId != null && !gameId.isEmpty()) {
            DGAdLog.d("UnityRouter initUnityAds gameId  = " + gameId);
            boolean debugModel = DGAdSetting.isTestAdModel();
            UnityAds.initialize(context.getApplicationContext(), gameId, debugModel, listener);
        } else {
            DGAdLog.e("initUnityAds platform_game_id is missing!");
            if (listener != null) {
                listener.onInitializationFailed(UnityAds.UnityAdsInitializationError.INTERNAL_ERROR,
                        "");
            }
        }
    }

    static String placementIdForExtras(Map<String, Object> info, String defaultPlacementId) {
        String placementId = defaultPlacementId;
        // With platform_zone_id mapped to "" or to null, placementId becomes empty and the default
        // is returned; with no such key the default is used directly.
        if (info.containsKey(ZONE_ID_KEY)) {
            placementId = (String) info.get(ZONE_ID_KEY);
        }
        if (!TextUtils.isEmpty(placementId)) {
            return placementId;
        } else {
            return defaultPlacementId;
        }
    }

    static DGAdErrorCode errorCode(final BannerErrorInfo errorInfo) {
        // Only NO_FILL keeps its meaning; every other banner error becomes UNSPECIFIED.
        if (BannerErrorCode.NO_FILL == errorInfo.errorCode) {
            return DGAdErrorCode.NO_FILL;
        } else {
            return DGAdErrorCode.UNSPECIFIED;
        }
    }

}
