/*
 * Renders FacebookNative.FacebookNativeAd instances using a FacebookViewBinder, which names a
 * layout and the view ids inside it. createAdView only inflates that layout. renderAdView casts
 * the ad, sets the title, text and call-to-action views when their ids resolve to TextViews, then
 * hands the root, media view and icon to the ad's registerChildViewsForInteraction. The registry
 * gives this renderer only ads that pass supports, which keeps the cast in renderAdView valid.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;

/**
 * Inflates the layout of its binder and fills it with a Facebook native ad: title, text, call to
 * action, media and icon, all of them clickable.
 */
public class FacebookAdRenderer implements DGAdAdRenderer {
    private final FacebookViewBinder mViewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutResId, parent, false);
    }

    @Override
    public void renderAdView(View view, DGAdBaseNativeAd ad) {
        // Unchecked cast: a non-Facebook ad throws ClassCastException here, so call this only for
        // ads accepted by supports.
        FacebookNative.FacebookNativeAd facebookAd = (FacebookNative.FacebookNativeAd) ad;
        setText(view.findViewById(mViewBinder.titleId), facebookAd.getTitle());
        setText(view.findViewById(mViewBinder.textId), facebookAd.getText());
        setText(view.findViewById(mViewBinder.callToActionId), facebookAd.getCallToAction());
        // The icon view is cast to MediaView, so the view under adIconViewId must be a MediaView
        // or absent, since null casts without error.
        facebookAd.registerChildViewsForInteraction(view, view.findViewById(mViewBinder.mediaViewId),
                (MediaView) view.findViewById(mViewBinder.adIconViewId));
    }

    private static void setText(View view, String text) {
        // A missing view (findViewById gave null) or a view that is not a TextView is skipped
        // silently; instanceof is false for null.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public boolean supports(DGAdBaseNativeAd ad) {
        return ad instanceof FacebookNative.FacebookNativeAd;
    }

    public static class FacebookViewBinder {
        final int layoutResId;
        final int titleId;
        final int textId;
        final int mediaViewId;
        final int adIconViewId;
        final int callToActionId;
        final int adChoicesRelativeLayoutId;

        /**
         * Private, so a binder exists only through Builder; the ids are copied at build time, and
         * later builder calls do not change a binder already built.
         */
        private FacebookViewBinder(Builder builder) {
            layoutResId = builder.layoutResId;
            titleId = builder.titleId;
            textId = builder.textId;
            mediaViewId = builder.mediaViewId;
            adIconViewId = builder.adIconViewId;
            callToActionId = builder.callToActionId;
            adChoicesRelativeLayoutId = builder.adChoicesRelativeLayoutId;
        }

        /**
         * Only the layout id is required; ids left unset stay 0.
         */
        public static class Builder {
            private final int layoutResId;
            private int titleId;
            private int textId;
            private int mediaViewId;
            private int adIconViewId;
            private int callToActionId;
            private int adChoicesRelativeLayoutId;

            public Builder(int layoutResId) {
                this.layoutResId = layoutResId;
            }

            public Builder titleId(int id) {
                titleId = id;
                return this;
            }

            public Builder textId(int id) {
                textId = id;
                return this;
            }

            public Builder mediaViewId(int id) {
                mediaViewId = id;
                return this;
            }

            public Builder adIconViewId(int id) {
                adIconViewId = id;
                return this;
            }

            public Builder callToActionId(int id) {
                callToActionId = id;
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                adChoicesRelativeLayoutId = id;
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
