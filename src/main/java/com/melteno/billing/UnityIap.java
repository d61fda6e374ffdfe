/*
 * A lazily created singleton passes the game's IUnityIap calls to the DDIap singleton and sends
 * DDIap's callbacks back out. setup must run first: it reads the manifest lists, applies the no-ad
 * SKUs, calls DDIap.onCreate with this object as the callback, and only then marks itself inited.
 * Each start call records the SKU being bought, and the success or failure callback clears it,
 * which is how the statistics tell a real purchase apart from a restored one.
 */
package com.melteno.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.Utils;
import com.fenrezo.UnityMessenger;
import com.zenbevio.melteno.LocalConfig;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.iap.IUnityIap;
import com.zenbevio.melteno.iap.IUnityPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's purchases: sets DDIap up from the manifest's product lists, and hands its results to
 * the game (UnityMessenger), to the statistics (UnitySta) and to the host activity.
 * Meta-data (comma-separated SKUs): com.melteno.iap.skus (in-app), com.melteno.iap.subs,
 * com.melteno.iap.nonconsumable, com.melteno.iap.noad (when given, only these remove ads), and
 * com.melteno.iap.key (the license key of the app).
 */
public class UnityIap implements IUnityIap, DDIapCallback {
    static final String META_KEY = "com.melteno.iap.key";
    static final String META_SKUS = "com.melteno.iap.skus";
    static final String META_SUBS = "com.melteno.iap.subs";
    static final String META_NON_CONSUMABLE = "com.melteno.iap.nonconsumable";
    static final String META_NO_AD = "com.melteno.iap.noad";
    private static UnityIap INSTANCE;
    private boolean mInited = false;
    /**
     * The SKU the game started buying. Only its success is revenue: restored purchases are reported
     * to the game again on every query and must not be counted twice.
     */
    private String mPurchasingSku;

    private UnityIap() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static UnityIap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UnityIap();
        }
        return INSTANCE;
    }

    public static boolean isIAPNoAD() {
        return DDIap.getInstance().isNoAD();
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * @return false when the manifest names no product
     */
    public boolean setup(Activity activity) {
        List<String> skus = getSkus(activity, META_SKUS);
        List<String> subs = getSkus(activity, META_SUBS);
        // Either list alone is enough; with both empty, DDIap.onCreate is never called and mInited
        // stays false.
        if (skus.isEmpty() && subs.isEmpty()) {
            return false;
        }
        DDIap iap = DDIap.getInstance();
        List<String> noAdSkus = getSkus(activity, META_NO_AD);
        if (!noAdSkus.isEmpty()) {
            // Automatic no-ad types are switched off before the flagging, so only the listed SKUs
            // remove ads; without the noad entry, DDIap's own settings stay in place.
            iap.setAutoNoAdTypes(DDIap.DDIapType.None);
            for (String sku : noAdSkus) {
                iap.setNoAdInfo(sku, true);
            }
        }
        // The no-ad settings are applied before onCreate, and mInited is set only after onCreate
        // returns.
        iap.onCreate(LocalConfig.getString(activity, META_KEY), skus, subs, this, getSkus(activity, META_NON_CONSUMABLE));
        mInited = true;
        return true;
    }

    private static List<String> getSkus(Context context, String name) {
        List<String> skus = new ArrayList<>();
        // Blank pieces are skipped and the rest are trimmed, e.g. " gems, ,noads," gives [gems,
        // noads].
        for (String sku : LocalConfig.getString(context, name).split(",")) {
            if (!sku.trim().isEmpty()) {
                skus.add(sku.trim());
            }
        }
        return skus;
    }

    private static JSONObject toJson(Purchase purchase) {
        JSONObject json = new JSONObject();
        // A failing put leaves the remaining fields out instead of failing the whole message; only
        // the first SKU is written.
        try {
            json.put(DDIap.ORIGINAL_ORDERID, purchase.getOrderId());
            json.put(DDIap.ORIGINAL_SKU, purchase.getSkus().get(0));
            json.put(DDIap.ORIGINAL_PURCHASETOKEN, purchase.getPurchaseToken());
            json.put(DDIap.ORIGINAL_PURCHASETIME, purchase.getPurchaseTime());
            json.put(DDIap.ORIGINAL_AUTORENEWING, purchase.isAutoRenewing());
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean isIAPSupported() {
        return DDIap.getInstance().isBillingSupported();
    }

    @Override
    public boolean isSubscriptionsSupported() {
        return DDIap.getInstance().areSubscriptionsSupported();
    }

    @Override
    public void purchase(final String productId) {
        // Set before the purchase starts so the finish callback can match it; starting another
        // purchase replaces it, so only the latest SKU counts as revenue.
        mPurchasingSku = productId;
        UnitySta.onIapStartPurchase(productId, DDIap.getInstance().getSkuDetails(productId));
        DDIap.getInstance().purchase(Utils.getActivity(), productId);
    }

    @Override
    public void subscription(final String productId) {
        mPurchasingSku = productId;
        UnitySta.onIapStartPurchase(productId, DDIap.getInstance().getSkuDetails(productId));
        DDIap.getInstance().subscription(Utils.getActivity(), productId);
    }

    @Override
    public void restore() {
        DDIap.getInstance().restore();
    }

    @Override
    public void testReset() {
        DDIap.getInstance().testClearNoAd();
    }

    @Override
    public void onStart() {
        DDIap.getInstance().onStart();
    }

    @Override
    public void onStop() {
        DDIap.getInstance().onStop();
    }

    @Override
    public void onPause() {
        DDIap.getInstance().onPause();
    }

    @Override
    public void onResume() {
        DDIap.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        DDIap.getInstance().onDestroy();
    }

    @Override
    public IUnityPurchase[] getSubscriptions() {
        Purchase[] subscriptions = DDIap.getInstance().getSubscriptions();
        // A null from DDIap stays null instead of becoming an empty array.
        if (subscriptions == null) {
            return null;
        }
        IUnityPurchase[] purchases = new IUnityPurchase[subscriptions.length];
        for (int i = 0; i < subscriptions.length; i++) {
            purchases[i] = DDIap.getInstance().toUnityPurchase(subscriptions[i]);
        }
        return purchases;
    }

    /**
     * The configured SKUs are listed whatever the game names.
     */
    @Override
    public void validate(final String[] items) {
        DDIap.getInstance().querySkuDetails();
    }

    @Override
    public void onIabSetupFinished(boolean billingSupported) {
        UnityMessenger.onIabSetupFinished(billingSupported);
    }

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        String sku = purchase.getSkus().get(0);
        // The game hears of every finished purchase, restored or new, before any statistics are
        // sent.
        UnityMessenger.onProductPurchaseSucceeded(toJson(purchase).toString());
        // Only the SKU being bought is counted, and clearing it makes a second report of the same
        // purchase, e.g. from a later restore, skip the revenue event.
        if (sku.equals(mPurchasingSku)) {
            mPurchasingSku = null;
            UnitySta.onIapPurchaseEvent(DDIap.getInstance().toUnityPurchase(purchase), DDIap.getInstance().getSkuDetails(sku));
        }
        // The host's game handler is told last, whether or not the purchase counted as revenue.
        PubShareService.getInstance().getGameHandler().onIabPurchaseFinished(sku);
    }

    @Override
    public void onIabPurchaseFailed(String sku, String message) {
        // A failure for a different SKU leaves the pending purchase in place; the statistics
        // record every failure.
        if (sku.equals(mPurchasingSku)) {
            mPurchasingSku = null;
        }
        UnityMessenger.onProductPurchaseFailed(sku);
        UnitySta.onIabPurchaseFailed(sku, DDIap.getInstance().getSkuDetails(sku), message);
    }

    @Override
    public void onIabValidateSucceeded(String skuPrices) {
        UnityMessenger.onProductValidateSucceeded(skuPrices);
    }

    @Override
    public void onSubscriptions(Purchase[] subscriptions) {
        // A null array is passed on as null, not as an empty JSON array.
        JSONArray json = null;
        if (subscriptions != null) {
            json = new JSONArray();
            for (Purchase purchase : subscriptions) {
                json.put(toJson(purchase));
            }
        }
        UnityMessenger.onSubscriptions(json);
    }
}
