package com.zenbevio.melteno.iap;

/**
 * A purchase as the game and the statistics see it, whatever the store.
 */
public interface IUnityPurchase {
    String getSku();

    /**
     * One of the three store-independent kinds declared in UnitySkuType.
     */
    UnitySkuType getSkuType();

    String getOrderId();

    String getPurchaseToken();

    long getPurchaseTime();

    boolean isAutoRenewing();
}
