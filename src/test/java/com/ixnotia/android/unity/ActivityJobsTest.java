package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static com.ixnotia.android.unity.AppRun.logged;
import static com.ixnotia.android.unity.AppRun.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralerix.melteno.template.UnityFB;
import com.ixnotia.android.SpreadPrivacyPolicy;
import com.zenbevio.melteno.Permissions;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import solitaire.card.free.plus.R;

/**
 * What the activity does for the player and the game once started: lifecycle, back press, the
 * permission result, the privacy policy and Facebook. Each test starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the ads load in the first start of a process: the lifecycle test comes first
public class ActivityJobsTest {
    @Test
    public void a_pauseAndResumeReachTheEngineTheAdsAndTheNotifications() throws Exception {
        AppRun app = new AppRun();
        // The ads load only in a process's first start, which is why this test runs first and
        // waits for the interstitial.
        assertTrue(idleUntil(() -> app.activity.isGameInterstitialAdReady("fullscreen_0")));

        app.controller.pause();
        assertTrue(logged("Unity", "UnityPlayer pause"));
        // While paused, an interstitial show is refused and returns false.
        assertFalse(app.activity.showGameInterstitialAd("{}", "fullscreen_0")); // no ad while in the background
        NotificationManager notifications = app.activity.getSystemService(NotificationManager.class);
        // A notification posted while paused must be cleared by the resume.
        notifications.notify(1, new Notification.Builder(app.activity, "default_channel")
                .setSmallIcon(R.drawable.ic_notification_small).setContentText("daily reward").build());

        app.controller.resume();
        // Counts every resume logged: the one from starting up and this one.
        assertEquals(2, logs("Unity").stream().filter("UnityPlayer resume"::equals).count());
        // Resuming clears every posted notification.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(app.activity.showGameInterstitialAd("{}", "fullscreen_0"));
    }

    @Test
    public void b_theBackPressAsksAndOkTellsTheGameToQuit() throws Exception {
        AppRun app = new AppRun();
        app.activity.onBackPressed();
        String question = app.activity.getString(R.string.dlg_exit_title);
        // The exit dialog appears on a later looper turn, so the test waits for a dialog whose
        // message is the exit question.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && question.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK sends onAppQuit to the game.
        assertTrue(gameHears("onAppQuit"));
    }

    @Test
    public void c_aPermissionResultReachesTheGame() throws Exception {
        AppRun app = new AppRun();
        Permissions.requestPermissions(Permissions.READ_MEDIA_IMAGES);
        // The static request reaches the activity later, so the test waits until one is recorded.
        assertTrue(idleUntil(() -> shadowOf(app.activity).getLastRequestedPermission() != null));

        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // 0 is PackageManager.PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        // the media answer also stands for the storage permission older games ask for
        assertTrue(gameHears("onRequestPermissionsResult({\"android.permission.READ_MEDIA_IMAGES\":0,\"android.permission.WRITE_EXTERNAL_STORAGE\":0})"));
    }

    @Test
    public void d_thePrivacyPolicyOpensInADialog() throws Exception {
        AppRun app = new AppRun();
        SpreadPrivacyPolicy.showPrivacyPolicy(app.activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://privacy.example/privacy.html", shadowOf((WebView) dialog.findViewById(R.id.ppWebView)).getLastLoadedUrl());
        // The title comes from the app's own string resource.
        assertEquals(app.activity.getString(R.string.privacy_policy), ((TextView) dialog.findViewById(R.id.pp_title_textview)).getText().toString());

        dialog.findViewById(R.id.pp_close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void e_facebookLoginIsCancelledAndShareAndEventsGoOut() throws Exception {
        AppRun app = new AppRun();
        UnityFB.login("[\"public_profile\"]");
        UnityFB.share("Solitaire", "I won", "", "https://privacy.example/solitaire");
        UnityFB.logEvent("level_done", "{\"level\":\"3\"}");
        // the plain values of an array parameter are left out of the request
        UnityFB.graphRequest("me", "{\"score\":10,\"tags\":[\"daily\",2]}");
        // no one signs in to Facebook here: the login and the share dialog are cancelled
        assertTrue(gameHears("onFBLogin()"));
        // The cancelled share reports {"err":"Cancel"} to the game.
        assertTrue(gameHears("onFBShare({\"err\":\"Cancel\"})"));
        assertTrue(logged("Facebook", "logIn [public_profile]"));
        // The share goes out with only the link and the quote. The title and the empty argument do
        // not appear.
        assertTrue(logged("Facebook", "ShareDialog show {link=https://privacy.example/solitaire, quote=I won}"));
        assertTrue(logged("Facebook", "logEvent level_done Bundle[{level=3}]"));
        // no one is signed in: Graph answers with its error, and the game gets the path alone
        assertTrue(gameHears("onFBGraphRequest({\"path\":\"me\"})"));
    }
}
