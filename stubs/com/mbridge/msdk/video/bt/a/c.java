// Stand-in for the Mintegral view operator: keeps the campaigns operated under each ad unit.
package com.mbridge.msdk.video.bt.a;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class c {
    private final Map<String, List<CampaignEx>> operated = new HashMap<>();

    static void access$30600(c outer, String unitId, CampaignEx campaign) {
        synchronized (outer.operated) {
            outer.operated.computeIfAbsent(unitId, k -> new ArrayList<>()).add(campaign);
        }
    }
}
