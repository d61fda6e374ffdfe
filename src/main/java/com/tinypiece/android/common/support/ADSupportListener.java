/*
 * Callbacks from ADSupport to the game, each sent on whichever thread the triggering call or
 * mediation event uses. Load, show and click come for banners, bbanners, interstitials, videos and
 * natives. Completion comes only for rewarded videos, and a dismissal is sent as either a video
 * close or an interstitial dismissal.
 */
package com.tinypiece.android.common.support;

/**
 * What the ads tell the game: id is the token the game showed the ad with, platform the network
 * that filled it.
 */
public interface ADSupportListener {
    void onBannerDidLoad(String id, String platform);

    void onBannerDidShow(String id, String platform);

    void onBannerDidClick(String id, String platform);

    void onBbannerDidLoad(String id, String platform);

    void onBbannerDidShow(String id, String platform);

    void onBbannerDidClick(String id, String platform);

    void onInterstitialDidLoad(String id, String platform);

    void onInterstitialDidShow(String id, String platform);

    void onInterstitialDidClick(String id, String platform);

    /**
     * Sent for each dismissed placement that is not a rewarded video, with the token popped from
     * that placement.
     */
    void onInterstitialDidDismiss(String id, String platform);

    void onVideoDidLoad(String id, String platform);

    void onVideoDidShow(String id, String platform);

    void onVideoDidClick(String id, String platform);

    void onVideoDidClose(String id, String platform);

    void onVideoDidComplete(String id, String platform);

    /**
     * Comes both from a failure to show, which pops the token, and from a failure to play, which
     * only reads it.
     */
    void onVideoDidFailToPlay(String id, String platform);

    void onNativeDidLoad(String id, String platform);

    void onNativeDidShow(String id, String platform);

    void onNativeDidClick(String id, String platform);

    /**
     * Sent by loadEcpm as soon as the mediation's launch call returns.
     */
    void onAdMediationDidLaunch();

    void onExitDialogDidCancel();

    /**
     * Sent by showNativeAdX before the native ad is posted; onPauseDialogDidClose follows when its
     * X is closed.
     */
    void onPauseDialogDidShow();

    void onPauseDialogDidClose();

    void tapjoyContentIsReady();

    void addTapjoyCurrency(int amount);
}
