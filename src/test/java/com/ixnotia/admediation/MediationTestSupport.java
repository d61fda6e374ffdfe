/*
 * Acts as the placement listener for the mediation tests. Each callback becomes one line of text
 * appended to events in arrival order, and tests wait on these lines with idleUntil and match them
 * exactly. Building an instance starts an activity, hands it to DGAdUtils and launches the manager
 * with this object as listener, so each test builds one first.
 */
package com.ixnotia.admediation;

import android.app.Activity;

import com.ixnotia.admediation.common.DGAdUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the mediation as the app does (an activity, then the manager's launch) and records what
 * its placements report, as "event placement platformId".
 */
public class MediationTestSupport implements DGAdPlacement.DGAdPlacementListener {
    /**
     * Lines look like filled fullscreen_0 adsense_0; tests clear the list to drop what the launch
     * reported.
     */
    final List<String> events = new ArrayList<>();
    final Activity activity;

    MediationTestSupport() {
        // setup() takes the activity through create, start and resume before the manager gets it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdUtils.setContext(activity);
        DGAdMediationManager.getInstance().launch(activity, this);
    }

    /**
     * Runs the main looper a second at a time, with the network threads, until the condition holds
     * or two simulated minutes pass.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 120 passes of one simulated second each, then one last check of the condition.
        for (int second = 0; second < 120; second++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A brief real pause gives background threads time to hand their results to the main
            // looper.
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    private void add(String event, DGAdPlacement placement, DGAdInfo info) {
        // A null info leaves the platform part empty, so the line ends with a space.
        events.add(event + " " + placement.getPlacement() + " " + (info == null ? "" : info.getPlatformId()));
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info) {
        add("filled", placement, info);
    }

    @Override
    public void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo info) {
        add("failedToShow", placement, info);
    }

    @Override
    public void onPlacementDismissed(DGAdPlacement placement, DGAdInfo info) {
        add("dismissed", placement, info);
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        add("click", placement, info);
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        add("impression", placement, info);
    }

    @Override
    public void onRewardedAdPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        add("rewarded", placement, info);
    }

    @Override
    public void onRewardedAdDidFailToPlay(DGAdPlacement placement, DGAdInfo info) {
        add("failedToPlay", placement, info);
    }

    @Override
    public void onRevenuePaid(DGAdPlacement placement, DGAdInfo info, Object adInfo) {
        // The price goes between the event word and the placement, as in revenue 3.0 fullscreen_0
        // adsense_0.
        add("revenue " + info.getPrice(), placement, info);
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement placement, String info) {
        // Refresh lines carry only the placement; the info text is dropped.
        events.add("bannerRefresh " + placement.getPlacement());
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement placement, String info) {
        events.add("bannerFailed " + placement.getPlacement());
    }
}
