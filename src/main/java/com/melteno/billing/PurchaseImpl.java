/*
 * Adapts a billing-library Purchase to the IUnityPurchase interface by passing each getter through
 * to the wrapped purchase. The sku type is fixed when the object is built; DDIap.toUnityPurchase
 * supplies it from getSkuType, so it does not follow later changes to the non-consumed list.
 */
package com.melteno.billing;

import com.android.billingclient.api.Purchase;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.UnitySkuType;

/**
 * com.melteno.billing.PurchaseImpl
 *
 */
public class PurchaseImpl implements IUnityPurchase {
    private Purchase purchase;
    private UnitySkuType skuType;

    public PurchaseImpl(Purchase purchase, UnitySkuType skuType) {
        this.purchase = purchase;
        this.skuType = skuType;
    }

    @Override
    public String getSku() {
        // Reports only the first sku of a purchase that lists several.
        return purchase.getSkus().get(0);
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }
}
