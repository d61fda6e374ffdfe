/*
 * Shows the privacy policy in a dialog with a WebView that loads the URL stored under the
 * PrivacyPolicy_URL meta-data key. showPrivacyPolicy creates one shared instance lazily.
 * Dismissing the dialog or pressing back clears that instance, so the next request builds a fresh
 * dialog, while hidePP only hides it and keeps it for reuse. onCreate pins the window to the top
 * and sizes it from the real screen height minus the banner, the status bar and padding.
 */
package com.ixnotia.android;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

import solitaire.card.free.plus.R;

public class SpreadPrivacyPolicy extends Dialog {
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
    /**
     * The shared instance is null whenever no dialog is live, and in that case showPrivacyPolicy
     * creates a new one.
     */
    private static SpreadPrivacyPolicy sInstance;
    protected Context context;
    protected WebView ppWebView;

    private Window window = null;
    /**
     * Stays -1 below Android P, which sends the top offset into the plain-padding branch.
     */
    private int layoutInDisplayCutoutMode = -1;
    /**
     * Pixel gap kept above the dialog; it is subtracted twice when computing the height.
     */
    private int padding = 10;

    public SpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spread_privacy_policy);
        // Tapping outside the dialog or pressing back closes it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The transparent window and decor backgrounds let the layout's own shape show, while the
        // 0.8 dim darkens whatever lies behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        getWindow().setDimAmount(0.8f);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The screen width is taken in dips and converted back to pixels, and 90% of it is used; a
        // 1080-pixel-wide screen gives 972.
        int width = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity()), DGAdUtils.getActivity());
        params.width = (int) (width * 0.9);
        // The height leaves room for the banner, the status bar and padding on both sides: a
        // 2400-pixel screen with a 150-pixel banner and a 75-pixel status bar gives 2400 - 150 -
        // 20 - 75 = 2155.
        float heightFloat = getRealScreenHeight(DGAdUtils.getContext()) - DGAdBannerView.getBannerHeightInPixels() - padding * 2 - getStatusBarHeight();
        params.height = (int) heightFloat;
        params.gravity = Gravity.TOP;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
        }

        // When the window extends into the short-edge cutout, the top offset also skips the status
        // bar's height.
        if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            params.y = getStatusBarHeight() + padding;
        } else {
            params.y = padding;
        }
        getWindow().setAttributes(params);

        final Button closeButton = findViewById(R.id.pp_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv = this.findViewById(R.id.pp_title_textview);
        tv.setText(R.string.privacy_policy);

        ppWebView = findViewById(R.id.ppWebView);

        String pp_url = FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);

        ppWebView.loadUrl(pp_url);
        // Links followed inside the page load in this same WebView instead of leaving the dialog.
        ppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System UI is hidden again before closing, and clearing sInstance afterwards makes the
        // next showPrivacyPolicy call build a new dialog.
        UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
        sInstance = null;
    }

    @Override
    public void dismiss() {
        UISupport.getInstance().hideSystemUI();
        super.dismiss();
        sInstance = null;
    }

    public void showPP() {
        window = this.getWindow();
        this.show();
    }

    /**
     * Hides the dialog without clearing sInstance, so showPrivacyPolicy will show this same dialog
     * again.
     */
    public void hidePP() {
        UISupport.getInstance().hideSystemUI();
        this.hide();
    }

    /**
     * The context argument is used only when a new instance is made; an existing instance keeps
     * the context it was built with.
     */
    public static void showPrivacyPolicy(final Context context) {
        if (null == sInstance) {
            sInstance = new SpreadPrivacyPolicy(context);
        }
        sInstance.showPP();
    }

    public static int getRealScreenHeight(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display height including the system bars; the caller
        // subtracts the bars itself.
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        try {
            Resources r = Resources.getSystem();
            // Looks up the platform's status bar dimension; if it is missing or the lookup throws,
            // 75 pixels is returned.
            int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                return r.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }
        return 75;
    }
}
