/*
 * Placement contract: show or hide its ad, build an adapter for a platform id, and react to its
 * refresh timer.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdTimer;

public interface DGAdPlacementInterface {
    void showAD(boolean resume);

    void hideAD();

    void showADByPlatforms(long platforms);

    DGAdAdapter buildAdapter(String platform);

    void onRefresh(DGAdTimer timer);
}
