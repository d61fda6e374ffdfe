/*
 * Shows a dialog that loads either the privacy-policy or the terms-of-service page into a WebView,
 * taking the page URL from app metadata under the two keys below. The static entry points
 * showPrivacyPolicy and showTermsOfService keep at most one dialog in sInstance and set the shared
 * isShowTerms flag, which onCreate reads to pick the title and URL. dismiss and onBackPressed
 * clear sInstance, so the next static call builds a new dialog. setOnConfigChange rebuilds a kept
 * dialog against the current activity so that its size is computed again.
 */
package com.ixnotia.admediation;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;

public class DGSpreadPrivacyPolicy extends Dialog {
    protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
    protected static final String TermsOfService_URL_META_DATA_KEY = "TermsOfService_URL";

    private Window window = null;
    protected WebView ppWebView;
    protected Context context;
    /**
     * Static, so it outlives each instance; it is read only in onCreate, so it must be set before
     * a new dialog's first show.
     */
    private static boolean isShowTerms = false;

    /**
     * The single dialog that the static show methods reuse; it is null after dismiss or a back
     * press.
     */
    private static DGSpreadPrivacyPolicy sInstance;
    /**
     * Gap in pixels kept above the dialog; the height calculation subtracts it twice.
     */
    private int padding = 10;
    /**
     * Stays -1 below Android P, where the cutout attribute is not read, so the short-edges branch
     * is never taken there.
     */
    int layoutInDisplayCutoutMode = -1;

    public DGSpreadPrivacyPolicy(Context context) {
        super(context, R.style.spread_dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_spread_privacy_policy);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setDimAmount(0.80f);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = DGAdDips.screenWidthAsIntDips(DGAdUtils.getActivity());
        // Screen width in dips is turned back into pixels and cut to 90%; e.g. 400 dips at density
        // 2.75 gives 1100 px, so the dialog is 990 px wide.
        params.width = (int) ((int) DGAdDips.dipsToFloatPixels(screenWidth, DGAdUtils.getActivity())*0.9);
        // Height fills the real screen minus the banner, both padding gaps and the status bar;
        // e.g. 2400 - 150 - 20 - 75 = 2155 px.
        params.height = (int) (getRealScreenHeight(DGAdUtils.getContext()) - DGAdBannerView.getBannerHeightInPixels() - padding * 2 - getStatusBarHeight());
        params.gravity = Gravity.TOP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
        // In short-edges cutout mode the window can reach into the status-bar area, so the top
        // offset adds the status bar height to the padding.
        if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES){
            params.y = getStatusBarHeight() + padding;
        }else {
            params.y = padding;
        }
        getWindow().setAttributes(params);

        Button closeButton = findViewById(R.id.pp_close_button);
        closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView ppTextView = findViewById(R.id.pp_title_textview);
        String ppUrl;
        // isShowTerms is read only here, so the page an instance shows is fixed the first time it
        // is shown.
        if (isShowTerms) {
            ppUrl = DGAdUtils.getMetaData(context, TermsOfService_URL_META_DATA_KEY);
            ppTextView.setText(R.string.terms_of_service);
        } else {
            ppTextView.setText(R.string.privacy_policy);
            ppUrl = DGAdUtils.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        }
        ppWebView = findViewById(R.id.ppWebView);
        ppWebView.loadUrl(ppUrl);
        // Loading the URL in the same view and returning true keeps links followed from the page
        // inside this dialog.
        ppWebView.setWebViewClient(new WebViewClient() {
                                       @Override
                                       public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                           view.loadUrl(url);
                                           return true;
                                       }
                                   }
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the shared instance makes the next static show build a new dialog.
        sInstance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        sInstance = null;
    }

    public void showPP() {
        window = getWindow();
        show();
    }

    public void hidePP() {
        hide();
    }

    /**
     * isShowTerms must be set before a new instance's onCreate runs; a reused instance keeps the
     * page it was built with, so a kept instance of the other page is dismissed first.
     */
    public static void showTermsOfService(Context context) {
        if (sInstance != null && !isShowTerms) {
            sInstance.dismiss();
        }
        isShowTerms = true;
        if (sInstance == null) {
            sInstance = new DGSpreadPrivacyPolicy(context);
        }
        sInstance.showTerms();
    }

    public void showTerms() {
        window = getWindow();
        show();
    }

    public static void showPrivacyPolicy(Context context) {
        // A kept dialog built for terms would still show terms, so it is dismissed, which nulls
        // sInstance and forces a new one below.
        if (sInstance != null && isShowTerms) {
            sInstance.dismiss();
        }
        isShowTerms = false;
        if (sInstance == null) {
            sInstance = new DGSpreadPrivacyPolicy(context);
        }
        sInstance.showPP();
    }

    public static int getRealScreenHeight(Context context) {
        // getRealMetrics reports the full display height including the system bars, not only the
        // app area.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static void setOnConfigChange() {
        if (sInstance!=null) {
            Log.e("DGSpreadPrivacyPolicy", "setOnConfigChange---");
            Log.e("DGSpreadPrivacyPolicy", "isShowTerms---"+isShowTerms);
            // Dismiss nulls sInstance, so the matching show call builds a new dialog for the
            // current activity and onCreate recomputes its size; the static isShowTerms survives
            // and selects the same page.
            if (isShowTerms){
                sInstance.dismiss();
                showTermsOfService(DGAdUtils.getActivity());
            }else {
                sInstance.dismiss();
                showPrivacyPolicy(DGAdUtils.getActivity());
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; if the id is not found or the
     * lookup throws, it returns 75 px instead.
     */
    public static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                //根据资源ID获取响应的尺寸值
                int result = resources.getDimensionPixelSize(resourceId);
                return result;
            }
        } catch (Exception e) {

        }
        return 25 * 3;
    }

}
