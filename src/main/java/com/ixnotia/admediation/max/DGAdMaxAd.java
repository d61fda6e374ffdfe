/*
 * Base for AppLovin MAX ads: holds the unit ids and discount, the currently loaded MaxAd with an
 * adapter wrapped around it, and a pause flag that subclasses consult before loading. setMaxAd
 * keeps the adapter in step with the ad, and grade and platform queries read the loaded MaxAd
 * through Supports. A retry schedule read once from remote config spaces out reloads after
 * failures. Subclasses such as DGAdMaxInterstitial override showAd and loadAd and relay MAX
 * callbacks through the Listener interface.
 */
package com.ixnotia.admediation.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.concurrent.TimeUnit;

public class DGAdMaxAd {
    /**
     * Retry delays in whole seconds, built lazily by getIntervals and then shared by every
     * instance for the rest of the process.
     */
    private static int[] intervals;

    private double discount;
    protected String unitId;
    protected String amazonUnitId;
    private MaxAd maxAd;
    private DGAdMaxAdAdapter adapter;
    private boolean isPaused = false;

    public static int[] getIntervals() {
        if (intervals == null) {
            // Each value is truncated to int, so 12.7 becomes 12; with the fallback array given
            // here the delays run from 10 to 50 seconds.
            float fIntervals[] = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{
                    10.f, 20.f, 30.f, 40.f, 50.f});
            intervals = new int[fIntervals.length];
            for (int i = 0; i < fIntervals.length; i++) {
                intervals[i] = (int) fIntervals[i];
            }
        }
        return intervals;
    }

    /**
     * How long to wait before loading again after the given number of failed loads in a row.
     */
    protected static long retryDelayMillis(int retryAttempt) {
        long delayMillis;
        if (getIntervals().length > 0) {
            // Attempts past the end reuse the last interval: with the fallback table attempt 1
            // waits 10 s, and attempt 7 gives min(6, 4) = index 4, so 50 s. retryAttempt must be
            // at least 1 here, since 0 gives index -1.
            int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[index]);
        } else {
            // With an empty table, backoff is 2^attempt seconds clamped between 6 and 64: attempt
            // 1 gives max(6, 2) = 6 s, attempt 3 gives 8 s, and attempt 6 or more gives 64 s.
            long retryDelay = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delayMillis = TimeUnit.SECONDS.toMillis(retryDelay);
        }
        return delayMillis;
    }

    public DGAdMaxAd(String unitId, String amazonUnitId, double discount) {
        this.unitId = unitId;
        this.amazonUnitId = amazonUnitId;
        this.discount = discount;
    }

    public DGAdCacheGroupGrade getGrade() {
        if (maxAd != null) {
            return Supports.getGrade(maxAd);
        }
        return null;
    }

    public DGAdPlatform getPlatform() {
        if (maxAd != null) {
            return Supports.getAdPlatform(maxAd);
        }
        return null;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    protected void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
        if (maxAd != null) {
            // Each non-null ad gets a fresh adapter that wraps this object and carries the
            // discount given at construction.
            this.adapter = new DGAdMaxAdAdapter(this, discount);
        } else {
            // Clearing the ad invalidates and drops the adapter, so getAdapter returns null while
            // no ad is held.
            if (this.adapter != null) {
                this.adapter.invalidate();
                this.adapter = null;
            }
        }

    }

    public DGAdMaxAdAdapter getAdapter() {
        return adapter;
    }

    public boolean hasCached() {
        return maxAd != null;
    }

    /**
     * Calls the possibly overridden hasCached(), then also requires the loaded ad's grade to
     * satisfy isHit for supportGrades; with no grade the answer is false.
     */
    public boolean hasCached(long supportGrades) {
        if (hasCached()) {
            DGAdCacheGroupGrade grade = getGrade();
            if (grade != null && grade.isHit(supportGrades)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as the grade check, but matches the loaded ad's platform against the platforms
     * argument.
     */
    public boolean hasCacheByPlatforms(long platforms) {
        if (hasCached()) {
            DGAdPlatform platform = getPlatform();
            if (platform != null && platform.isPlatformHit(platforms)) {
                return true;
            }
        }
        return false;
    }

    public void showAd() {
        // The base class has no ad format to show or load; DGAdMaxInterstitial overrides both.
        DGAdAssert.checkState(false);
    }

    public void loadAd(Activity activity) {
        DGAdAssert.checkState(false);
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void pause() {
        // Only sets the flag; a subclass that checks it, such as DGAdMaxInterstitial, defers its
        // loads until resume.
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    /**
     * Callbacks receive this wrapper rather than the raw MaxAd, except onAdLoadFailed, which gets
     * the unit id because no ad exists after a failed load.
     */
    public interface Listener {
        void onAdLoaded(DGAdMaxAd ad);

        void onAdLoadFailed(String unitId, MaxError error);

        void onAdDisplayed(DGAdMaxAd ad);

        void onAdDisplayFailed(DGAdMaxAd ad, MaxError error);

        void onAdHidden(DGAdMaxAd ad);

        void onAdClicked(DGAdMaxAd ad);

        void onRevenuePaid(DGAdMaxAd ad);
    }
}
