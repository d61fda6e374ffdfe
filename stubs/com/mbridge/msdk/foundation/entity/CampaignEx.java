// Stand-in for the Mintegral campaign: its id, frequency caps and ad unit.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String id;
    private final int fca;
    private final int fcb;
    private final String campaignUnitId;

    public CampaignEx(String id, int fca, int fcb, String campaignUnitId) {
        this.id = id;
        this.fca = fca;
        this.fcb = fcb;
        this.campaignUnitId = campaignUnitId;
    }

    public String getId() {
        return id;
    }

    public int getFca() {
        return fca;
    }

    public int getFcb() {
        return fcb;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
