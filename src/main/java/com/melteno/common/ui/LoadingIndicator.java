/*
 * Keeps at most one indeterminate progress dialog on screen through static state. Each show first
 * dismisses any current dialog, then shows a new one and tags it with a fresh random id. The timed
 * variant posts a delayed dismissal that fires only if that same id is still current.
 */
package com.melteno.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.melteno.common.AppContext;

import java.util.UUID;

public class LoadingIndicator {

    static ProgressDialog sProgressDialog;
    static String sUUID;

    public static void showProgress(Context context, String msg) {
        _show(context, msg);
    }

    public static void showProgress(Context context, String msg, long timeout) {
        _show(context, msg);

        // Capturing the id lets a stale timer see that a newer dialog has replaced this one and
        // leave it open; if the show failed, the id is null and the timer does nothing.
        final String uuid = sUUID;

        AppContext.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog != null && sUUID != null && sUUID.equals(uuid)) {
                    dismiss();
                }
            }
        }, timeout);
    }

    public static void dismiss() {
        if (sProgressDialog != null) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                AppContext.recordException(e);
            }
            sProgressDialog = null;
        }
        if (sUUID != null) {
            sUUID = null;
        }
    }

    private static void _show(Context context, String msg) {
        dismiss();

        if (context == null) {
            return;
        }
        if (sProgressDialog != null) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            sProgressDialog = dialog;
            sUUID = UUID.randomUUID().toString();
        } catch (Exception e) {
            AppContext.recordException(e);
        }
    }

}
