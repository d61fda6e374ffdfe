package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdErrorCode;

/**
 * A group of a placement's caching: it runs requests for its platforms on its own timer.
 */
public interface IAdGroup {
    /**
     * How a group reports its request results and gets an adapter for a platform id.
     */
    interface Listener {
        void onRequestLoaded(DGAdRequest request);

        void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode errorCode);

        DGAdAdapter adapterForPlatform(String platformId);
    }

    boolean isRunning();

    boolean hasCached();

    void launch();

    void pause();

    void resume();

    void stop();

    void invalidate();

    String[] getPlatforms();
}
