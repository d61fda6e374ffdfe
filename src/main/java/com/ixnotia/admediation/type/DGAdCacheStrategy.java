package com.ixnotia.admediation.type;

/**
 * Min: all placements share one request manager, one request at a time. Max: each placement runs
 * its own, on its own launch delay and interval.
 */
public enum DGAdCacheStrategy {
    /**
     * Min trades fill speed for fewer parallel requests.
     */
    Min,
    Max
}
