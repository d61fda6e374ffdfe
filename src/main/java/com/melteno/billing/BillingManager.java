/*
 * Wraps one BillingClient whose connection starts in the constructor; the setup callback sets the
 * billing and subscription flags that later calls read, so a query made before setup finishes
 * treats subscriptions as unsupported. Owned purchases and store listings arrive through chained
 * async calls, and each chain ends in one BillingUpdatesListener call. Two pieces of state last
 * between calls: the SkuDetails map, which querySkuDetails fills and launchBillingFlow reads, and
 * the subscription array, which queryPurchases refreshes, onPurchasesUpdated extends and the
 * upgrade flow searches for the old token.
 */
package com.melteno.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixnotia.admediation.common.DGAdLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing for DDIap: connects, queries the owned purchases and the store listings of the
 * configured in-app and subscription SKUs, and consumes, acknowledges and buys. Only purchases
 * whose signature verifies against the app's public key reach the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Results usually come back here from BillingClient callbacks, but onSkuDetailsResponse runs
     * on the caller's thread when both SKU lists are empty, and onPurchasesUpdated does when a
     * billing flow fails to launch.
     */
    public interface BillingUpdatesListener {
        void onBillingSetupFinished();

        void onConsumePurchase(Purchase purchase, BillingResult result);

        void onAcknowledgePurchase(Purchase purchase, BillingResult result);

        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

        void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
    }

    private final BillingClient mBillingClient;
    private final BillingUpdatesListener mListener;
    private final List<String> mInappSkus;
    private final List<String> mSubsSkus;
    /**
     * Keyed by SKU in first-insertion order and never cleared, so a later query overwrites an
     * entry but keeps the listings from earlier queries.
     */
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<>();
    private final String mBase64PublicKey;
    /**
     * Starts empty rather than null, so getSubscriptions and the upgrade search can iterate it
     * before any query.
     */
    private Purchase[] mSubscriptions = new Purchase[0];
    private boolean mBillingSupported = false;
    private boolean mSubscriptionSupported = false;

    public BillingManager(Context context, BillingUpdatesListener listener, String base64PublicKey,
                          List<String> inappSkus, List<String> subsSkus) {
        mListener = listener;
        mBase64PublicKey = base64PublicKey;
        mInappSkus = inappSkus != null ? inappSkus : new ArrayList<String>();
        mSubsSkus = subsSkus != null ? subsSkus : new ArrayList<String>();
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Subscription support is only asked for once billing itself reports OK; otherwise
                // both flags stay false.
                mBillingSupported = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                mSubscriptionSupported = mBillingSupported && mBillingClient.isFeatureSupported(
                        BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
                mListener.onBillingSetupFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only billing support is cleared; the subscription flag keeps its last value, and
                // no reconnection is started here.
                mBillingSupported = false;
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    /**
     * Reports the owned in-app purchases and subscriptions as one list, and keeps the subscriptions.
     */
    public void queryPurchases() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapp) -> {
            // If the in-app query failed or subscriptions are unsupported, the chain stops here
            // and the listener gets only the in-app result and its verified purchases.
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK || !mSubscriptionSupported) {
                mListener.onPurchasesUpdated(inappResult, verified(inapp));
                return;
            }
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                List<Purchase> purchases = verified(inapp);
                // After a failed subscription query the previous mSubscriptions stay and the list
                // holds only in-app purchases, but the listener still receives subsResult, so a
                // failure code can arrive together with verified in-app purchases.
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mSubscriptions = verified(subs).toArray(new Purchase[0]);
                    purchases.addAll(Arrays.asList(mSubscriptions));
                }
                mListener.onPurchasesUpdated(subsResult, purchases);
            });
        });
    }

    /**
     * Reports the listings of both SKU lists at once, so the game gets one full price map.
     */
    public void querySkuDetails() {
        // Runs the in-app step, then the subscription step (an empty list when subscriptions are
        // unsupported, which skips straight on), then reports OK with every listing in the map. A
        // failing step reports its own result, and the later steps never run.
        querySkuDetails(BillingClient.SkuType.INAPP, mInappSkus, () -> querySkuDetails(BillingClient.SkuType.SUBS,
                mSubscriptionSupported ? mSubsSkus : new ArrayList<String>(), () -> mListener.onSkuDetailsResponse(
                        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), getSkuDetails())));
    }

    private void querySkuDetails(String skuType, List<String> skus, Runnable next) {
        // With nothing to ask for, the chain continues at once on the caller's thread, without
        // contacting Play.
        if (skus.isEmpty()) {
            next.run();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mListener.onSkuDetailsResponse(result, skuDetailsList);
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                // A SKU already in the map is replaced by the fresher listing.
                mSkuDetails.put(skuDetails.getSku(), skuDetails);
            }
            next.run();
        });
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public List<SkuDetails> getSkuDetails() {
        // Returns a copy in map order, so callers cannot change the map through it.
        return new ArrayList<>(mSkuDetails.values());
    }

    public boolean isBillingSupported() {
        return mBillingSupported;
    }

    public boolean isSubscriptionSupported() {
        return mSubscriptionSupported;
    }

    public Purchase[] getSubscriptions() {
        return mSubscriptions;
    }

    public boolean isSubscriptions(String sku) {
        return mSubsSkus.contains(sku);
    }

    public boolean isSubscriptions(Purchase purchase) {
        // Only the first SKU of the purchase decides; e.g. a purchase of ["pro","gems"] counts as
        // a subscription only when "pro" is in the subscription list.
        return isSubscriptions(purchase.getSkus().get(0));
    }

    public void consumeAsync(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The listener receives the Purchase passed in, not the token Play echoes back.
        mBillingClient.consumeAsync(params, (result, purchaseToken) -> mListener.onConsumePurchase(purchase, result));
    }

    public void ackAsync(final Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.acknowledgePurchase(params, result -> mListener.onAcknowledgePurchase(purchase, result));
    }

    public void launchBillingFlow(Activity activity, String sku) {
        launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(sku)));
    }

    /**
     * Replaces the owned subscription oldSku with newSku.
     */
    public void launchBillingFlow(Activity activity, String newSku, String oldSku) {
        String oldToken = null;
        // Searches every kept subscription by its first SKU; if several match, the last one's
        // token is used.
        for (Purchase purchase : mSubscriptions) {
            if (purchase.getSkus().get(0).equals(oldSku)) {
                oldToken = purchase.getPurchaseToken();
            }
        }
        launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(newSku))
                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldToken).build()));
    }

    private void launchBillingFlow(Activity activity, BillingFlowParams.Builder params) {
        BillingResult result = mBillingClient.launchBillingFlow(activity, params.build());
        // Only a launch failure is reported from here, with a null list; the outcome of a launched
        // flow arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mListener.onPurchasesUpdated(result, null);
        }
    }

    /**
     * The purchases whose original JSON Play signed (SHA1withRSA) with the key matching the app's
     * base64 X.509 public key; with no readable key, none.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) {
                verified.add(purchase);
            } else {
                DGAdLog.e("purchase %s refused: its signature does not verify", purchase.getOrderId());
            }
        }
        return verified;
    }

    private boolean isSignatureValid(Purchase purchase) {
        // An empty key, or a purchase with no signature, fails verification outright.
        if (TextUtils.isEmpty(mBase64PublicKey) || TextUtils.isEmpty(purchase.getSignature())) {
            return false;
        }
        try {
            // The key is decoded and parsed again on every call, so a malformed key rejects each
            // purchase and nothing is cached.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A bought subscription joins the kept ones at once, before the next query.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only an OK result with a list is filtered and tracked; any other result reaches the
        // listener with Play's list untouched, which may be null.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases = verified(purchases);
            // The new array is built on a copy and swapped in at the end, so a caller still
            // holding the old array from getSubscriptions does not see it change.
            List<Purchase> subscriptions = new ArrayList<>(Arrays.asList(mSubscriptions));
            for (Purchase purchase : purchases) {
                if (isSubscriptions(purchase)) {
                    subscriptions.add(purchase);
                }
            }
            mSubscriptions = subscriptions.toArray(new Purchase[0]);
        }
        mListener.onPurchasesUpdated(result, purchases);
    }
}
