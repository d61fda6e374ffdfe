// Stand-in for the Play Store behind Google Play Billing: the device's owned purchases and the
// store listings. It answers unpaid: setup succeeds, nothing is owned and a purchase flow ends as
// cancelled, unless a test's own call to payNextPurchase() lets the next flow be paid. It signs no
// purchase: each carries an empty signature, which no key verifies. A product's price is carried
// after the last '_' of its id, as in "noads_2.99"; an id without one is not listed.
package stubs;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Owned purchases live only in memory for this process, unlike Play Billing, where they stay with
 * the account across runs and installs.
 */
public final class StandInBilling extends BillingClient {
    /** Purchase records owned on this device, each with its "type". */
    private static final List<JSONObject> owned = new ArrayList<>();
    private static boolean payNext = false;
    private final Context context;
    private final PurchasesUpdatedListener listener;

    public StandInBilling(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A test's call: the player pays in the next purchase flow instead of cancelling it. */
    public static void payNextPurchase() {
        payNext = true;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static JSONObject find(String purchaseToken) {
        for (JSONObject record : owned) {
            if (record.optString("purchaseToken").equals(purchaseToken)) {
                return record;
            }
        }
        return null;
    }

    private static Purchase purchase(JSONObject record) {
        try {
            return new Purchase(record.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always answers OK here, and no method waits for it, unlike Play Billing, where
        // calls made before setup finishes answer SERVICE_DISCONNECTED.
        StandInAds.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Ending the connection changes nothing here, and later calls still answer, unlike Play
     * Billing, where they then answer SERVICE_DISCONNECTED.
     */
    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported supported here, while Play Billing can answer
        // FEATURE_NOT_SUPPORTED.
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject record : owned) {
            if (record.optString("type").equals(skuType)) {
                purchases.add(purchase(record));
            }
        }
        StandInAds.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> listed = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            double price = StandInAds.ecpm(sku);
            if (price <= 0) {
                continue;
            }
            try {
                listed.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", sku).put("description", "").put("price", String.format(Locale.US, "$%.2f", price))
                        .put("price_amount_micros", Math.round(price * 1000000)).put("price_currency_code", "USD").toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StandInAds.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), listed));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNext) {
            StandInAds.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase."), null));
            return result(BillingResponseCode.OK, "");
        }
        payNext = false;
        SkuDetails details = params.getSkuDetails();
        // A replaced purchase is removed at once, whatever the proration mode, unlike Play
        // Billing, where a deferred replacement waits for the next renewal.
        owned.remove(find(params.getOldSkuPurchaseToken()));
        JSONObject record = new JSONObject();
        try {
            record.put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.getPackageName())
                    .put("productId", details.getSku()).put("type", details.getType())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false)
                    .put("autoRenewing", SkuType.SUBS.equals(details.getType()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(record);
        StandInAds.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase(record))));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        JSONObject record = find(params.getPurchaseToken());
        owned.remove(record);
        StandInAds.post(() -> responseListener.onConsumeResponse(record != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        JSONObject record = find(params.getPurchaseToken());
        if (record != null) {
            try {
                record.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StandInAds.post(() -> responseListener.onAcknowledgePurchaseResponse(record != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")));
    }
}
