package com.ixnotia.admediation;

/**
 * Told when an ad has loaded, with the load given as a DGAdEvent.
 */
public interface DGAdEventListener {
    /**
     * True consumes the event.
     */
    boolean onAdDidLoadEvent(DGAdEvent event);
}
