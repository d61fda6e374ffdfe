/*
 * Drives UnityShare's two paths in a started app. It writes a small PNG into the cache, asks for
 * the system share sheet, checks the chooser and the send intent inside it, then fires the
 * chooser's result sender in place of the player's pick and waits for the game to hear success.
 * Last, it saves the same file to the album and checks the recorded MediaStore insert. Each step
 * is polled with idleUntil rather than asserted right after the call.
 */
package com.ixnotia.android.unity;

import static com.ixnotia.admediation.MediationTestSupport.idleUntil;
import static com.ixnotia.android.unity.AppRun.gameHears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dralerix.melteno.template.UnityShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

/**
 * UnityShare as the game calls it: the system share sheet, and the photo album. Saving to the
 * album decodes the image, which needs Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @Test
    public void theShareSheetReportsThePickAndTheAlbumGetsTheImage() throws Exception {
        AppRun app = new AppRun();
        File image = new File(app.activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 ARGB bitmap written as PNG at quality 100 gives a real file that the album
            // save can decode under native graphics.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UnityShare.shareViaOS("Solitaire", "https://privacy.example/solitaire", image.getPath());
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        assertTrue(idleUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        // The started intent is the chooser; the ACTION_SEND intent it offers is carried in its
        // EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Title and link are joined by "\n\r": "Solitaire" + "\n\r" + the link gives the expected
        // text.
        assertEquals("Solitaire\n\rhttps://privacy.example/solitaire", share.getStringExtra(Intent.EXTRA_TEXT));
        // the player picks an app: the system calls back through the chooser's sender
        ((IntentSender) chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)).sendIntent(app.activity, 0, null, null, null);
        assertTrue(gameHears("onUnityShareResult(true)"));

        UnityShare.shareViaAlbum(image.getPath());
        // Waits until at least one insert has been recorded on the activity's content resolver.
        assertTrue(idleUntil(() -> !shadowOf(app.activity.getContentResolver()).getInsertStatements().isEmpty()));
        ShadowContentResolver.InsertStatement saved = shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        // Only the prefix is checked: the saved name starts with the file's base name "shot" and
        // an underscore.
        assertTrue(saved.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("shot_"));
    }
}
