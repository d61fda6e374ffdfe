/*
 * Each test starts a plain activity and points MeltenoGameShow at it. It then installs a proxy
 * delegate that records calls and starts the show. The tests drive the self-promo banner, native
 * ad and interstitial, and compare two things: the store-page intent each click starts, and the
 * delegate calls recorded in order.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The self-promo banner, native ad and interstitial, shown, clicked and closed, with the delegate's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class SelfPromoTest {
    /**
     * Each entry is a void delegate method's name plus Arrays.toString of its arguments, for
     * example "didDisplayNative[menu]".
     */
    private final List<String> delegateCalls = new ArrayList<>();
    private Activity activity;

    @Before
    public void startThePromotion() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeltenoGameShow.setContext(activity);
        MeltenoGameShowResponder.setDelegate((MeltenoGameShowDelegate) Proxy.newProxyInstance(
                MeltenoGameShowDelegate.class.getClassLoader(), new Class<?>[] {MeltenoGameShowDelegate.class},
                (proxy, method, args) -> {
                    // Every boolean delegate method is answered true and is never recorded, so
                    // delegateCalls holds only void calls.
                    if (method.getReturnType() == boolean.class) {
                        return true;
                    }
                    // args is null for a method with no parameters, which leaves a bare name such
                    // as "didCloseInterstitial".
                    delegateCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        MeltenoGameShow.start();
    }

    /**
     * Takes the next started intent and returns its action and data joined by a space, or null if
     * nothing was started.
     */
    private String storePageOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void theBannerShowsThePromotedAppAndOpensItsStorePage() {
        FGBannerView banner = FGBannerView.getInstance(activity);
        // The banner shows the item MeltenoGameShow supplies after start().
        banner.setItem(MeltenoGameShow.getBannerItem());
        activity.setContentView(banner);
        assertEquals("Spider Solitaire", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertEquals("Classic spider solitaire, free.", ((TextView) banner.findViewById(R.id.content)).getText().toString());

        assertTrue(banner.performClick());
        assertEquals(Intent.ACTION_VIEW + " market://details?id=solitaire.card.spider.example", storePageOpened());
        assertEquals(1, delegateCalls.size());
        // The click produces exactly one delegate call, and its first argument is null.
        assertTrue(delegateCalls.get(0), delegateCalls.get(0).startsWith("didClickBanner[null, "));
    }

    @Test
    public void theNativeAdIsPresentedClickedAndClosed() {
        assertTrue(MeltenoGameShow.hasNative());
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        FGNativeHelper.setAdParentLayout(parent);
        // The native ad gets a 600x400 area at the origin of the parent set above.
        FGNativeHelper.setNativeAdRect(0, 0, 600, 400, false);
        FGNativeHelper.showNativeAd(false, null, "menu");
        // Showing reports didDisplayNative at once, with the placement "menu".
        assertEquals(List.of("didDisplayNative[menu]"), delegateCalls);
        TextView cta = parent.findViewById(R.id.native_cta);
        assertEquals("Install", cta.getText().toString());

        FGNativeAd ad = FGNativeHelper.getNativeAd();
        // After showing, the main image holds a loaded bitmap.
        assertNotNull(((BitmapDrawable) ad.mAdViewMainImage.getDrawable()).getBitmap());
        ad.mAdView.performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=solitaire.card.spider.example", storePageOpened());
        FGNativeHelper.hideNativeAd(true);
        // Clicking and then hiding with true adds didClickNative and then didHideNative, after the
        // display call.
        assertEquals(List.of("didDisplayNative[menu]", "didClickNative[menu]", "didHideNative[menu]"), delegateCalls);
        // emptied, then given an item without a picture, it draws no picture, not the recycled one
        ad.setItem(new FGAppNativeItem());
        // The cast needs the drawable to still be a BitmapDrawable; only its bitmap is null.
        assertNull(((BitmapDrawable) ad.mAdViewMainImage.getDrawable()).getBitmap());
    }

    @Test
    public void theInterstitialShowsInItsOwnActivityAndCloses() {
        assertTrue(MeltenoGameShow.hasInterstitial());
        MeltenoGameShow.showInterstitial("level_end");
        // showInterstitial starts FGScreenShowerActivity. The test builds that activity itself
        // from the same intent.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(FGScreenShowerActivity.class.getName(), shown.getComponent().getClassName());

        FGScreenShowerActivity host = Robolectric.buildActivity(FGScreenShowerActivity.class, shown).setup().get();
        // Setting up the host reports the display, with "level_end" as its first argument.
        assertEquals(1, delegateCalls.size());
        assertTrue(delegateCalls.get(0), delegateCalls.get(0).startsWith("didDisplayInterstitial[level_end, "));
        host.findViewById(R.id.interstitial_close).performClick();
        // The close button adds didCloseInterstitial as the second call and finishes the host.
        assertEquals("didCloseInterstitial", delegateCalls.get(1));
        assertTrue(host.isFinishing());

        FGScreenShowerActivity again = Robolectric.buildActivity(FGScreenShowerActivity.class, shown).setup().get();
        again.findViewById(R.id.interstitial_imageView).performClick();
        // The second host adds its own display call at index 2. The image click then adds
        // didClickInterstitial at index 3, opens the store page and finishes the host.
        assertTrue(delegateCalls.get(3), delegateCalls.get(3).startsWith("didClickInterstitial[level_end, "));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=solitaire.card.spider.example", storePageOpened());
        assertTrue(again.isFinishing());

        MeltenoGameShow.setInterstitialEnable(false);
        // With the interstitial disabled, hasInterstitial reports false.
        assertTrue(!MeltenoGameShow.hasInterstitial());
    }
}
