/*
 * Runnable that stores a campaign record through the j store and then passes the campaign to the
 * outer c instance. When dao.a reports false for the campaign id, it builds a new f from the id,
 * getFca, getFcb, the fixed values 0 and 1 and the current time, and hands it to dao.a. Otherwise
 * it passes the id to dao.b.
 */
package com.mbridge.msdk.video.bt.a;

import com.mbridge.msdk.foundation.db.g;
import com.mbridge.msdk.foundation.db.j;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.f;
import com.mbridge.msdk.foundation.tools.q;

final class CampaignOperateTask implements Runnable {
    final c outer;
    final CampaignEx campaign;

    CampaignOperateTask(c outer, CampaignEx campaign) {
        this.outer = outer;
        this.campaign = campaign;
    }

    @Override
    public final void run() {
        try {
            j dao = j.a(g.a(com.mbridge.msdk.foundation.controller.a.e().g()));
            f entity;
            // A null dao skips the storage step, but the access$30600 call below still runs.
            if (dao != null) {
                if (!dao.a(this.campaign.getId())) {
                    entity = new f();
                    entity.a(this.campaign.getId());
                    entity.a(this.campaign.getFca());
                    entity.b(this.campaign.getFcb());
                    entity.d(0);
                    entity.c(1);
                    entity.a(System.currentTimeMillis());
                    dao.a(entity);
                } else {
                    dao.b(this.campaign.getId());
                }
            }

            c.access$30600(this.outer, this.campaign.getCampaignUnitId(), this.campaign);
        } catch (Throwable e) {
            q.a("OperateViews", e.getMessage(), e);
        }
    }
}
