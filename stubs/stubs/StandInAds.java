// Shared by the ad SDK stand-ins in stubs/: answers are posted on the main looper, as the real SDKs
// answer from their own threads, and a paid value comes from the ad unit id the project requested.
package stubs;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    private StandInAds() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The eCPM (USD per thousand impressions) that a unit id carries after its last '_', as in
     * "banner_1.5"; a unit id without one earns nothing.
     */
    public static double ecpm(String unitId) {
        if (unitId == null) {
            return 0;
        }
        try {
            return Double.parseDouble(unitId.substring(unitId.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
