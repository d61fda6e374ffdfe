package com.zenbevio.melteno.iap;

/**
 * A product's store listing as the game and the statistics see it.
 */
public interface IUnitySkuDetails {
    String getSku();

    UnitySkuType getSkuType();

    String getPrice();

    String getTitle();

    String getDescription();

    String getIconUrl();

    /**
     * In millionths of the currency unit, so 0.99 is 990000.
     */
    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
