/*
 * Shows toasts and the shared loading indicator, using the current activity when there is one and
 * the application context otherwise.
 */
package com.melteno.common.util;

import android.content.Context;
import android.widget.Toast;

import com.melteno.common.AppContext;
import com.melteno.common.R;
import com.melteno.common.ui.LoadingIndicator;

import java.util.Locale;

public class UiUtil {

    public static void toast(String text, Object... args) {
        Context context = AppContext.getInstance().getActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        if (context != null) {
            try {
                // Formatting only when arguments are given keeps a literal % in plain text from
                // being parsed, and Locale.US keeps number formatting independent of the device
                // locale.
                if (args.length == 0) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, String.format(Locale.US, text, args), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppContext.recordException(e);
            }
        }
    }

    public static void showProgress() {
        Context context = AppContext.getInstance().getActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        // Takes the waiting text from string resources; hideProgress removes the dialog through
        // the same shared indicator.
        LoadingIndicator.showProgress(context, context.getString(R.string.ui_progress_waiting));
    }
    public static void hideProgress() {
        LoadingIndicator.dismiss();
    }

}
