package com.ixnotia.admediation.type;

/**
 * Where a banner sits across the screen.
 */
public enum DGAdAnchor {
    /**
     * Horizontal placement only; the enum carries no vertical position.
     */
    Left,
    Center,
    Right
}
