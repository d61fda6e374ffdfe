// Stand-in for the Mintegral frequency-cap row: campaign id, caps, impression and click counts, time.
package com.mbridge.msdk.foundation.entity;

public class f {
    private String id;
    private int fca;
    private int fcb;
    private int impressions;
    private int clicks;
    private long time;

    public void a(String id) {
        this.id = id;
    }

    public String a() {
        return id;
    }

    public void a(int fca) {
        this.fca = fca;
    }

    public void a(long time) {
        this.time = time;
    }

    public void b(int fcb) {
        this.fcb = fcb;
    }

    public void c(int impressions) {
        this.impressions = impressions;
    }

    public int c() {
        return impressions;
    }

    public void d(int clicks) {
        this.clicks = clicks;
    }
}
