// Stand-in for the Mintegral campaign frequency DAO: rows kept in memory, keyed by campaign id.
package com.mbridge.msdk.foundation.db;

import com.mbridge.msdk.foundation.entity.f;

import java.util.HashMap;
import java.util.Map;

public class j {
    private final Map<String, f> rows = new HashMap<>();

    public static j a(g helper) {
        return helper == null ? null : helper.campaignDao;
    }

    public synchronized boolean a(String campaignId) {
        return rows.containsKey(campaignId);
    }

    public synchronized void a(f row) {
        rows.put(row.a(), row);
    }

    /** Counts one more impression of a stored campaign. */
    public synchronized void b(String campaignId) {
        f row = rows.get(campaignId);
        if (row != null) {
            row.c(row.c() + 1);
        }
    }
}
