package com.melteno.billing;

import com.android.billingclient.api.Purchase;

/**
 * What DDIap reports to the game side; UnityIap implements it.
 */
public interface DDIapCallback {
    void onIabSetupFinished(boolean billingSupported);

    /**
     * A purchase acknowledged or consumed, or one owned and already acknowledged (restores too).
     */
    void onIabPurchaseFinished(Purchase purchase);

    /**
     * The game receives only the sku; message goes to the statistics.
     */
    void onIabPurchaseFailed(String sku, String message);

    /**
     * @param skuPrices the SKU to price map as JSON text, e.g. {"noads":"$1.99"}
     */
    void onIabValidateSucceeded(String skuPrices);

    /**
     * May be null; UnityIap passes it on to the game as null, not as an empty list.
     */
    void onSubscriptions(Purchase[] subscriptions);
}
