/*
 * Drives the manager's user-facing jobs: banners shown at an anchor and in a set frame, the no-ads
 * default, the consent dialog, and the privacy and terms dialogs. Each test builds a fresh
 * MediationTestSupport, which starts an activity and launches the manager. Dialogs are found
 * through ShadowDialog's latest dialog, so each check reads the dialog that the step just before
 * opened.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class MediationManagerTest {
    /**
     * Finds the MaxAdView among the banner view's direct children and returns null when there is
     * none; deeper descendants are not searched.
     */
    private static MaxAdView maxView(DGAdBannerPlacement placement) {
        DGAdBannerView view = placement.getBannerView();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bannerAndBbannerShowInTheirFrames() throws Exception {
        MediationTestSupport app = new MediationTestSupport();
        // Both banner placements are switched on first, since no banner is cached after launch.
        DGAdMediationManager.getInstance().enablePlacement("banner_0", true);
        DGAdMediationManager.getInstance().enablePlacement("bbanner_0", true);
        DGAdBannerPlacement banner = (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("banner_0");
        banner.setPosition(false, DGAdAnchor.Center);
        banner.showAD(false);
        // The result of this wait is not asserted; the next line fails with the event list in its
        // message, which shows what arrived instead.
        MediationTestSupport.idleUntil(() -> app.events.contains("impression banner_0 max-banner_0.5"));
        assertTrue(app.events.toString(), app.events.contains("impression banner_0 max-banner_0.5"));
        // The revenue report comes with the impression, for the same unit.
        assertTrue(app.events.contains("revenue 0.5 banner_0 max-banner_0.5"));
        assertEquals(View.VISIBLE, banner.getBannerView().getVisibility());
        assertNotNull(maxView(banner));
        assertTrue(DGAdMediationManager.getInstance().hasCached("banner_0"));

        DGAdBannerPlacement bbanner = (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement("bbanner_0");
        bbanner.setFrame(100, 200, 600, 500, false);
        bbanner.showAD(false);
        assertTrue(MediationTestSupport.idleUntil(() -> app.events.contains("filled bbanner_0 max-bbanner_0.8")));
        assertEquals(View.VISIBLE, bbanner.getBannerView().getVisibility());
        banner.hideAD();
        // hideAD makes the view GONE, not just invisible, so it takes no layout space.
        assertEquals(View.GONE, banner.getBannerView().getVisibility());
    }

    @Test
    public void theNoAdsDefaultStopsBannersAndNativesOnly() {
        new MediationTestSupport();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        // Expected: the banner, bbanner and native placements are disabled, and banner_0 holds no
        // cache, while fullscreen and rewarded placements stay on.
        manager.setNoAdDefault();
        assertFalse(manager.getPlacement("banner_0").isEnabled());
        assertFalse(manager.getPlacement("bbanner_0").isEnabled());
        assertFalse(manager.getPlacement("native_0").isEnabled());
        assertTrue(manager.getPlacement("fullscreen_0").isEnabled());
        assertTrue(manager.getPlacement("rewardedvideo_0").isEnabled());
        assertFalse(manager.hasCached("banner_0"));
    }

    @Test
    public void theConsentAnswerIsKeptAndReported() {
        MediationTestSupport app = new MediationTestSupport();
        // A German country code puts the user in the consent region, so needConsent starts out
        // true.
        DGAdUtils.setCountryCode("DE");
        List<String> heard = new ArrayList<>();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        manager.setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType type) {
                heard.add(type.name());
            }

            @Override
            public void onDismissWithConsent(boolean consent) {
                heard.add("consent " + consent);
            }
        });
        assertTrue(DGAdMediationManager.needConsent());

        manager.initCMP(app.activity, true, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog, as a back press would, counts as a refusal, so the listener hears
        // consent false.
        dialog.cancel();
        // Runs the tasks queued on the main looper so that callbacks posted there reach the
        // listener before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("consent false"), heard);
        assertTrue("one decline is allowed", DGAdMediationManager.needConsent());

        manager.initCMP(app.activity, true, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("consent false", "consent true"), heard);
        // The positive answer is stored: consent is no longer needed and the GDPR state reads
        // AGREE.
        assertFalse(DGAdMediationManager.needConsent());
        assertEquals(DGAdUtils.GDPRState.AGREE, DGAdUtils.getGDPRConsent());

        Dialog answered = ShadowDialog.getLatestDialog();
        // Once the answer is stored, initCMP opens no new dialog, so the latest dialog is still
        // the one already answered.
        manager.initCMP(app.activity, true, 1);
        assertSame("answered: not asked again", answered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePrivacyAndTermsDialogsLoadTheirPages() {
        MediationTestSupport app = new MediationTestSupport();
        DGSpreadPrivacyPolicy.showTermsOfService(app.activity);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The title and page are read from the dialog's own views: the title text and the URL last
        // loaded into its WebView.
        assertEquals("Terms of Service", ((TextView) terms.findViewById(R.id.pp_title_textview)).getText().toString());
        WebView page = terms.findViewById(R.id.ppWebView);
        assertEquals("https://privacy.example/terms.html", shadowOf(page).getLastLoadedUrl());
        // The close button dismisses the dialog.
        terms.findViewById(R.id.pp_close_button).performClick();
        assertFalse(terms.isShowing());

        DGSpreadPrivacyPolicy.showPrivacyPolicy(app.activity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("https://privacy.example/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.ppWebView)).getLastLoadedUrl());

        // hidden, the privacy dialog is kept, but the terms still open on their own page
        ((DGSpreadPrivacyPolicy) privacy).hidePP();
        DGSpreadPrivacyPolicy.showTermsOfService(app.activity);
        assertEquals("Terms of Service", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pp_title_textview)).getText().toString());
    }
}
