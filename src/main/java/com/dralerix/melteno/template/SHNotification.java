package com.dralerix.melteno.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import solitaire.card.free.plus.R;

/**
 * The app's notification channel, and its notifications while the game is in front.
 */
public class SHNotification {

    /**
     * Creates the default channel (id "default_channel"), which Permissions checks; on Android 13
     * this is what prompts an app targeting below 33 for the notification permission.
     */
    public static void createNotificationDefaultChannel(Context context) {
        // Notification channels exist only from Android 8 (API 26), so there is nothing to create
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Creating a channel whose id already exists changes neither it nor its importance, so
        // this can run on every launch.
        NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * On while the game is in the background; switching off, as the game comes back, clears the
     * app's notifications from the tray.
     */
    public static void switchNotification(boolean on) {
        // Only switching off does anything, and without a context there is nothing to clear yet.
        if (!on && Utils.getContext() != null) {
            NotificationManagerCompat.from(Utils.getContext()).cancelAll();
        }
    }
}
