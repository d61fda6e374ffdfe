/*
 * Adds to GameHandlerInterface the banner, interstitial, rewarded, native ad, Tapjoy, analytics
 * screen and SDK start calls that the game makes on the host activity directly. One activity
 * implements both interfaces, while PubShareService holds only its GameHandlerInterface view, so
 * these calls need a reference to the activity itself.
 */
package com.dralerix.melteno.template;

/**
 * The rest of the host activity's game surface, which the game calls on the activity itself.
 */
public interface GameBaseHandlerInterface extends GameHandlerInterface {
    float showAD(boolean isBannerOn, boolean isBottomBanner, int offsetY);

    void pauseADBanner();

    void resumeADBanner();

    void startGAIScreenForApp(String screenName);

    void loadAD();

    void setIsPlayingMiniGame(boolean isPlayingMiniGame);

    void pauseMCAdStickee();

    void resumeMCAdStickee();

    void setADLayoutUp(boolean isUp);

    boolean isGameInterstitialAdReady(String placement);

    boolean hasAdWithPlatforms(String placement, long platforms);

    boolean showGameRewardedInterstitialAd();

    boolean isGameRewardedInterstitialAdReady();

    boolean isRewardVideoReady();

    void setWillShowRewardInterstitial(boolean bShow);

    void setWillPausingAllAdsOnNativeShow();

    boolean hasNativeAd();

    boolean hasAdMobNativeAd();

    void setNativeAdRect(float x, float y, float width, float height);

    void showNativeAD(String tag, String token);

    /**
     * animation is one of NativeHelper's slide-in sides, whose getValue gives the code the native
     * helper expects.
     */
    void doPresentAnimation(NativeHelper.NativeAnimation animation, long delay);

    void pauseNativeAD();

    boolean hasTapjoyRewards();

    void showTapjoyRewards();

    void initSdk();

    boolean hasBbanner(String placement);

    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String token);

    boolean hasNativeAdX();

    void showNativeAdX(String tag, String token, int pos);
}
