/*
 * Implemented by the host activity and registered through PubShareService.setGameHandler; bridges
 * fetch it with getGameHandler, which returns null until it is set, so a call made before
 * registration finds no handler.
 */
package com.dralerix.melteno.template;

import android.graphics.Rect;

/**
 * What the Java bridges (UnityAd, UnityFB, UnityShare, DDJni, the purchase flow) ask of the game's
 * host activity, reached through PubShareService.
 */
public interface GameHandlerInterface {
    void loadHandlerPostMethod(Runnable r);

    void loadEcpm();

    boolean showAdWithPlatforms(String token, String placement, long platforms);

    float showBanner(float timeInterval, boolean isBannerOn, boolean isBottomBanner, int offsetY, String normalToken, String horzToken);

    boolean showGameInterstitialAd(String token, String placement);

    void setRewardVideoToken(String token);

    void showRewardVideo();

    void showBbanner(String token, String placement, Rect frame, boolean opengl);

    void hideBbanner(String placement, boolean clean);

    void resumeBbanner(String placement, String token);

    void showNativeAD(String tag, float x, float y, float width, float height, String token);

    void hideNativeAD(boolean reload);

    void resumeNativeAD(String tag);

    /**
     * DDJni.showExitConfirmDlg calls this from a Runnable handed to Utils.run.
     */
    void showExitConfirmDlg();

    void onIabPurchaseFinished(String sku);
}
