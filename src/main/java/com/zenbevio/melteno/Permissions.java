/*
 * Checks and requests Android runtime permissions for the Unity game, adjusting each request to
 * the OS level and the app's target SDK. A comma-separated request from the game is posted to the
 * handler and split into a list. Below API 33, and for targets below 33, the notification name
 * becomes the creation of the default channel; on API 33 targets the storage name becomes the two
 * media-read permissions. All asks share one request code. The activity's result callback must be
 * forwarded to onRequestPermissionsResult, which reports grants to the game as JSON and maps media
 * grants back to the storage name it asked for.
 */
package com.zenbevio.melteno;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.Utils;
import com.fenrezo.UnityMessenger;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Permissions {
    /**
     * These names come from newer API levels, but as compile-time String constants their values
     * are copied into this class, so reading them on older devices does not fail; the annotation
     * only silences the lint warning.
     */
    @SuppressLint("InlinedApi")
    public static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;
    @SuppressLint("InlinedApi")
    public static final String READ_MEDIA_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
    @SuppressLint("InlinedApi")
    public static final String READ_MEDIA_VIDEO = Manifest.permission.READ_MEDIA_VIDEO;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Every request made here uses this code, and onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_CODE = 201119;

    /**
     * Returns false when the user has turned off the app's notifications. From API 26 it also
     * returns false when the channel with id default_channel exists with importance NONE; a
     * channel not yet created counts as enabled.
     */
    public static boolean isNotificationSysOn(final Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        if (!areNotificationsEnabled) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManagerSystem = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManagerSystem.getNotificationChannel("default_channel");
            return notificationChannel == null || notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so every name reports true. The check
     * always uses the application context from Utils, never a caller's context.
     */
    public static boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = Utils.getContext().getApplicationContext();
        // On API 33 with a target of 33 or more, the storage name is answered by the two
        // media-read permissions that requestPermissions asks for in its place, and both must be
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && permission.equals(WRITE_EXTERNAL_STORAGE)
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return context.checkCallingOrSelfPermission(READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    context.checkCallingOrSelfPermission(READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        }

        // Before API 33 notifications are not a runtime permission, so the answer comes from the
        // notification settings instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                permission.equals(POST_NOTIFICATIONS)) {
            return isNotificationSysOn(context);
        }

        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null or empty input does nothing. The array is copied into a mutable list so that names can
     * be dropped or swapped before the system dialog.
     */
    public static void requestPermissions(final String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        final Activity activity = Utils.getActivity();
        ArrayList<String> list = new ArrayList<>(Arrays.asList(permissions));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (list.contains(POST_NOTIFICATIONS)
                    || list.contains(WRITE_EXTERNAL_STORAGE)) {
                // With a target below 33 the notification name is never sent to the system;
                // creating the default channel stands in for it, and a storage name in the list
                // passes through unchanged.
                if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    // target sdk < 33
                    // create the notification channel manually
                    SHNotification.createNotificationDefaultChannel(activity);
                    list.remove(POST_NOTIFICATIONS);
                } else {
                    // Example with target 34: [POST_NOTIFICATIONS, WRITE_EXTERNAL_STORAGE] becomes
                    // [POST_NOTIFICATIONS, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO], and the
                    // notification name is requested normally.
                    if (list.contains(WRITE_EXTERNAL_STORAGE)) {
                        list.remove(WRITE_EXTERNAL_STORAGE);
                        list.add(READ_MEDIA_IMAGES);
                        list.add(READ_MEDIA_VIDEO);
                    }
                }
            }
        } else {
            // version < 33

            if (list.contains(POST_NOTIFICATIONS)) {
                SHNotification.createNotificationDefaultChannel(activity);
                list.remove(POST_NOTIFICATIONS);
            }
        }

        // If every name was dropped, no dialog is shown, and no result comes back to
        // onRequestPermissionsResult for this ask.
        if (list.size() > 0) {
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), REQUEST_CODE);
        }
    }

    /**
     * Does nothing below API 33. The preference key is the permission name itself; once it is
     * stored, later calls return early whatever the user answered.
     */
    public static void requestNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (UserPrefs.contains(POST_NOTIFICATIONS)) {
            // have already requested
            return;
        }

        // A context that is not an Activity can't show the dialog and leaves the flag unset, so a
        // later call can still ask.
        if (ActivityCompat.checkSelfPermission(context, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // request only once; remember that it was asked
                UserPrefs.setBoolForKey(POST_NOTIFICATIONS, true);
                ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, REQUEST_CODE);
            }
        }
    }

    /**
     * Each name maps to its grant code, PERMISSION_GRANTED 0 or PERMISSION_DENIED -1, and the
     * object is sent even when it is empty.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            JSONObject obj = new JSONObject();

            for (int i = 0; i < permissions.length; i++) {
                try {
                    obj.put(permissions[i], grantResults[i]);

                    // Both media results write the storage key, so the later one wins: with images
                    // granted (0) and then video denied (-1), the storage entry ends as -1.
                    if (permissions[i].equals(READ_MEDIA_IMAGES) ||
                            permissions[i].equals(READ_MEDIA_VIDEO)) {
                        obj.put(WRITE_EXTERNAL_STORAGE, grantResults[i]);
                    }

                } catch (JSONException ignored) {
                }
            }

            UnityMessenger.onRequestPermissionsResult(obj.toString());
        }
    }

    /**
     * The string is split on commas, so "a,b" gives two names. The request runs when the handler
     * gets to the posted runnable, not on the caller's thread.
     */
    public static void requestPermissions(final String permissions) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                requestPermissions(permissions.split(","));
            }
        });
    }

    /**
     * Opens the system app-details screen for this package, where the user can change the app's
     * permissions.
     */
    public static void goSettings() {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = Utils.getActivity();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
    }

}
