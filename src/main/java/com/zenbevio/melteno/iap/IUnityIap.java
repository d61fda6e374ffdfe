package com.zenbevio.melteno.iap;

/**
 * Store-billing operations plus Activity lifecycle callbacks. Implementations are expected to
 * receive onStart, onStop, onPause, onResume and onDestroy from the hosting Activity, and purchase
 * results are reported elsewhere, since every call here returns void.
 */
public interface IUnityIap {
    /**
     * Is iap supported.
     */
    boolean isIAPSupported();

    /**
     * Is subscriptions supported.
     */
    boolean isSubscriptionsSupported();

    /**
     * Purchase.
     *
     * @param productId the product id
     */
    void purchase(final String productId);

    /**
     * Subscription.
     *
     * @param productId the product id
     */
    void subscription(final String productId);

    /**
     * Restore.
     */
    void restore();

    /**
     * Test reset.
     */
    void testReset();

    /**
     * On start.
     */
    void onStart();

    /**
     * On stop.
     */
    void onStop();

    /**
     * On pause.
     */
    void onPause();

    /**
     * On resume.
     */
    void onResume();

    /**
     * On destroy.
     */
    void onDestroy();

    /**
     * Get the subscriptions.
     */
    IUnityPurchase[] getSubscriptions();

    /**
     * Validate.
     */
    void validate(final String[] items);
}
