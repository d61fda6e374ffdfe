package com.ixnotia.admediation;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;

/**
 * The container of a banner over the game: along the top or bottom edge at the banner's height, or
 * at a frame of its own (the 300x250 Bbanner).
 */
public class DGAdBannerView extends RelativeLayout {
    /**
     * The default is 320x50 dp until setBannerSize is called. The value is static, so every banner
     * view shares it.
     */
    private static Point sBannerSizeDp = new Point(320, 50);

    public DGAdBannerView(Context context) {
        super(context);
    }

    /**
     * The banner size, in dp, that placement and the space kept free for banners follow.
     */
    public static void setBannerSize(Point sizeDp) {
        // Copied, so a later change to the caller's Point has no effect here.
        sBannerSizeDp = new Point(sizeDp);
    }

    public static int getBannerHeightInPixels() {
        Context context = DGAdUtils.getContext();
        // The height is 0 before a context exists. The cast to int drops any fraction of a pixel.
        return context == null ? 0 : (int) DGAdDips.dipsToFloatPixels(sBannerSizeDp.y, context);
    }

    public void setPosition(boolean top, DGAdAnchor anchor) {
        // The height is read when this is called, so a later setBannerSize only takes effect after
        // setPosition runs again.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBannerHeightInPixels());
        params.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        // Any anchor other than Left or Right, null included, centres the banner.
        if (anchor == DGAdAnchor.Left) {
            params.addRule(ALIGN_PARENT_LEFT);
        } else if (anchor == DGAdAnchor.Right) {
            params.addRule(ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(CENTER_HORIZONTAL);
        }
        setLayoutParams(params);
    }

    /**
     * Places the view at x, y (pixels, from the parent's top left) with the given size; with
     * layoutSubviews the children are laid out again at once.
     */
    public void setFrame(float x, float y, float width, float height, boolean layoutSubviews) {
        // The casts cut toward zero, so a width of 10.9 px becomes 10.
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        setLayoutParams(params);
        if (layoutSubviews) {
            requestLayout();
        }
    }
}
