/*
 * Static bridge that lets the Unity game drive ads, consent and a tablet check through the native
 * game handler and the ad mediation manager. Calls that show, hide, enable or change consent are
 * posted to the Utils handler and return at once, so their effects happen later. Cache queries,
 * consent status, banner height and the consent dialog call run directly on the caller's thread.
 * Placement names, tokens, grades and platform numbers pass through unchanged; only showBbanner
 * reshapes its input, into a Rect.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.type.DGAdType;
import com.tinypiece.android.common.support.ADSupport;

public class UnityAd {
    /**
     * Only asks the game handler to run loadEcpm; nothing else is prepared here.
     */
    public static void initAd() {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().loadEcpm();
                }
            });
    }

    public static void enableAdPlacement(final String placement, final boolean value) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DGAdMediationManager.getInstance().enablePlacement(placement, value);
                }
            });
    }

    /**
     * Answered at once from the mediation cache, so it may not yet reflect a show or enable call
     * still queued on the handler.
     */
    public static boolean hasAd(final String placement) {
        return DGAdMediationManager.getInstance().hasCached(placement);
    }

    /**
     * The grades and platforms values are handed to the mediation library as given, with no checks
     * here.
     */
    public static boolean hasAdWithGrades(final String placement, final int grades) {
        return DGAdMediationManager.getInstance().hasCached(placement, grades);
    }

    public static boolean hasAdWithPlatforms(final String placement, final int platforms) {
        return DGAdMediationManager.getInstance().hasCacheByPlatforms(placement, platforms);
    }

    /**
     * The integer is turned into the library's ad type by DGAdType.parse; the second overload adds
     * a grade filter passed through as is.
     */
    public static int countAd(int adType) {
        return DGAdMediationManager.getInstance().cacheCount(DGAdType.parse(adType));
    }

    public static int countAd(int adType, final int grads) {
        return DGAdMediationManager.getInstance().cacheCount(DGAdType.parse(adType), grads);
    }

    /**
     * The handler takes the token first and the placement second, the reverse of this method's
     * parameter order.
     */
    public static void showAd(final String placement,
                              final String token,
                              final int platforms) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().showAdWithPlatforms(token, placement, platforms);
                }
            });
    }

    /**
     * Precondition: the game handler object must itself be an Activity, or the cast throws
     * ClassCastException. Unlike the show calls, this runs on the caller's thread.
     */
    public static float getBannerHeight() {
        return ADSupport.getInstance((Activity) PubShareService.getInstance().getGameHandler()).getAdHeight();
    }

    public static void showBanner(final boolean top, final String token) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The same token is passed in both token slots, and 2 and 0 are passed through
                    // unchanged; the handler asks for the bottom edge, the game names the top.
                    // hideBanner uses the same call with the show flag false and empty tokens.
                    PubShareService.getInstance().getGameHandler().showBanner(2, true, !top, 0, token, token);
                }
            });
    }


    public static void hideBanner() {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().showBanner(2, false, false, 0, "", "");
                }
            });
    }

    /**
     * As in showAd, token and placement swap order on the way to the handler.
     */
    public static void showInterstitialAd(final String placement, final String token) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().showGameInterstitialAd(token, placement);
                }
            });
    }

    /**
     * The token is set and the video shown within one posted runnable, so no other work posted to
     * the handler can run between the two steps.
     */
    public static void showRewardedVideo(final String token) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    GameHandlerInterface gameHandler = PubShareService.getInstance().getGameHandler();
                    gameHandler.setRewardVideoToken(token);
                    gameHandler.showRewardVideo();
                }
            });
    }

    /**
     * Floats are cut to ints as a left, top, right, bottom Rect. For example, x 10.7, y 20, w
     * 300.9, h 50 gives (10, 20, 311, 70), with right taken from the sum 311.6. The handler takes
     * the token before the theme.
     */
    public static void showBbanner(final String theme, final String token, final float x, final float y, final float w, final float h, final boolean opengl) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));
                    PubShareService.getInstance().getGameHandler().showBbanner(token, theme, rect, opengl);
                }
            });
    }

    /**
     * loadNext is passed to the handler unchanged.
     */
    public static void hideBbanner(final String theme, final boolean loadNext) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().hideBbanner(theme, loadNext);
                }
            });
    }

    public static void resumeBbanner(final String theme, final String token) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().resumeBbanner(theme, token);
                }
            });
    }

    /**
     * The coordinates stay floats and the theme comes before the token, unlike showBbanner, which
     * builds a Rect and puts the token first.
     */
    public static void showNativeAd(final String theme, final String token,
                                    final float x, final float y, final float w, final float  h,
                                    final boolean opengl) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().showNativeAD(theme, x, y, w, h, token);
                }
            });
    }

    public static void hideNativeAd(boolean reload) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().hideNativeAD(reload);
                }
            });
    }

    public static void resumeNativeAd(String theme) {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PubShareService.getInstance().getGameHandler().resumeNativeAD(theme);
                }
            });
    }

    public static boolean needConsent() {
        return DGAdMediationManager.needConsent();
    }

    /**
     * Granting and revoking are posted, so needConsent called right after may still report the
     * earlier state.
     */
    public static void grantConsent() {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DGAdMediationManager.grantConsent();
                }
            });
    }

    public static void revokeConsent() {
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DGAdMediationManager.revokeConsent();
                }
            });
    }

    /**
     * Goes straight to DDJni on the caller's thread, unlike grant and revoke, which are posted.
     */
    public static void showConsent() {
            DDJni.showConsent();
    }

    /**
     * The configuration's screen-size bucket comes first: large or xlarge counts as a tablet. The
     * physical diagonal is measured only if that check fails and an activity exists. With neither,
     * the answer is false.
     */
    public static boolean deviceIsTablet() {
        if (Utils.getContext() != null && ((Utils.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            return true;
        }
        if (Utils.getActivity() != null) {
            return physicalDimensions(Utils.getActivity());
        }
        return false;
    }

    private static boolean physicalDimensions(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Each side is taken in fractional inches. For example, 1200 by 1920 pixels at 320 dpi
        // gives 3.75 and 6, a diagonal of about 7.08, so the device is a tablet.
        double width = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
        double height = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
        double screenDiagonal = Math.sqrt(width * width + height * height);

        // A phone of 1080 by 2400 pixels at 420 dpi gives about 2.57 by 5.71 inches, a diagonal of
        // about 6.27, so it is below 7 and not a tablet.
        return screenDiagonal >= 7;
    }
}
