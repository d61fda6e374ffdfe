/*
 * Keeps one process-wide list of native ad renderers, created lazily by getInstance. DGAdNativeAd
 * asks it for the renderer of each ad whose view it creates or fills.
 */
package com.ixnotia.admediation.natives;

import java.util.ArrayList;
import java.util.List;

public class DGAdNativeRendererRegistry {
    private static DGAdNativeRendererRegistry sInstance;
    private final List<DGAdAdRenderer> mRenderers = new ArrayList<>();

    public static synchronized DGAdNativeRendererRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdNativeRendererRegistry();
        }
        return sInstance;
    }

    /**
     * Duplicates are kept, and order matters: an earlier renderer for the same ads shadows later
     * ones.
     */
    public void registerAdRenderer(DGAdAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * The first renderer registered that supports the ad, or null.
     */
    public DGAdAdRenderer getRendererForAd(DGAdBaseNativeAd ad) {
        for (DGAdAdRenderer renderer : mRenderers) {
            if (renderer.supports(ad)) {
                return renderer;
            }
        }
        return null;
    }
}
