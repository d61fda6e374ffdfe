package com.melteno.billing;

/**
 * IAP 信息
 *
 */
public class DDIapInfo {

    /**
     * Holds the no-ads setting that setNoAdInfo stores for one SKU.
     */
    private String mSku = null;
    /**
     * Defaults to true, but build always sets it from its argument.
     */
    private boolean mNoAd = true;

    public static DDIapInfo build(final String sku, final boolean isNoAd) {
        return new DDIapInfo().setSku(sku).setNoAd(isNoAd);
    }

    /**
     * 获取 Sku
     *
     * @return string
     */
    public String getSku() {
        return mSku;
    }

    /**
     * 设置 Sku
     *
     * @param sku
     * @return
     */
    public DDIapInfo setSku(final String sku) {
        mSku = sku;
        return this;
    }

    /**
     * 是否为去广
     *
     * @return true：为去广Sku；false：非去广Sku；
     */
    public boolean isNoAd() {
        return mNoAd;
    }

    /**
     * 设置为去广
     *
     * @param noad 是否为去广
     * @return
     */
    public DDIapInfo setNoAd(boolean noad) {
        mNoAd = noad;
        return this;
    }

}
