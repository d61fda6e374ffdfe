package com.dralerix.melteno.template;

import com.ixnotia.admediation.DGAdMediationManager;
import com.lanvavo.diguogameshow.AppConfig;
import com.zenbevio.melteno.LocalConfig;

import java.util.Locale;

/**
 * Plain Java helpers the game and the host call; usable before any native library is loaded.
 */
public class DDJni {

    /**
     * A test switch from the "test" object of assets/localconfig.json, matched in lower case, so
     * "DEBUG" and "debug" are one switch. A release build ships every switch off.
     */
    public static boolean isTestOn(String name) {
        // Locale.US keeps lower-casing the same on every device, so a Turkish locale cannot turn
        // "I" into a dotless i and miss the key. A null name throws NullPointerException.
        return LocalConfig.getTestConfigValue(name.toLowerCase(Locale.US));
    }

    /**
     * Asks the host activity for its exit dialog, on the main thread.
     */
    public static void showExitConfirmDlg() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                PubShareService.getInstance().getGameHandler().showExitConfirmDlg();
            }
        });
    }

    /**
     * Shows the consent dialog when the user still has to answer; the answer reaches the listener
     * the activity set on the mediation.
     */
    public static void showConsent() {
        // The setting is a float and is cut to an int, so 2.9 allows 2 declines. The 0.0 default
        // means the first decline already counts as no.
        int continueTimes = (int) AppConfig.getGameFunctionSetting(Utils.getContext(), "ad_cmp_continues_times", 0.0F);
        // cmpOn is always true here, so only needConsent decides whether the dialog shows.
        DGAdMediationManager.getInstance().initCMP(Utils.getActivity(), true, continueTimes);
    }
}
