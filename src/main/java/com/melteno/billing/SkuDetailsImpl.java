/*
 * Adapts a billing-library SkuDetails to the IUnitySkuDetails interface by passing each getter
 * through to the wrapped details. The sku type is supplied by DDIap.getSkuDetails and stays fixed
 * for the life of the object.
 */
package com.melteno.billing;

import com.android.billingclient.api.SkuDetails;
import com.zenbevio.melteno.iap.IUnitySkuDetails;
import com.zenbevio.melteno.iap.UnitySkuType;

/**
 * com.melteno.billing.SkuDetailsImpl
 *
 */
public class SkuDetailsImpl implements IUnitySkuDetails {
    private SkuDetails skuDetails;
    private UnitySkuType skuType;

    public SkuDetailsImpl(SkuDetails skuDetails, UnitySkuType skuType) {
        this.skuDetails = skuDetails;
        this.skuType = skuType;
    }

    @Override
    public String getSku() {
        return skuDetails.getSku();
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType;
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public String getIconUrl() {
        return skuDetails.getIconUrl();
    }

    @Override
    public long getPriceAmountMicros() {
        // The price in micro-units, one million per currency unit, so 0.99 is 990000.
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }
}
