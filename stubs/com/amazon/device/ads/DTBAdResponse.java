// Stand-in for Amazon Publisher Services: a bid for the slots requested.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = sizes;
    }
}
