// Stand-in for Amazon Publisher Services.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
