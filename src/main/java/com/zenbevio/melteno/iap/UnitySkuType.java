/*
 * The product kind that purchases and store listings report through getSkuType.
 */
package com.zenbevio.melteno.iap;

public enum UnitySkuType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
