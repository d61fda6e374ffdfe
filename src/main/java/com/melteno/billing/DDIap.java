/*
 * Wraps a BillingManager in one shared instance and turns its billing events into DDIapCallback
 * calls, while keeping a no-ads flag saved in the activity's preferences. onCreate must run first:
 * it builds the BillingManager with this object as its listener, and most other methods do nothing
 * or fail until it exists. The lifecycle methods query purchases and product details once per
 * start and hold purchase updates that arrive while paused. purchase, subscription and
 * updateSubscription record mCurrentSku, so that a later failure can be matched to the item the
 * game asked for. Each successful purchase is consumed, acknowledged or reported straight away,
 * and the consume and acknowledge results come back through handlePurchase.
 */
package com.melteno.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;
import com.zenbevio.melteno.iap.UnitySkuType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import solitaire.card.free.plus.R;

/**
 * DDIap 接口管理类
 *
 */
public class DDIap implements BillingManager.BillingUpdatesListener {
    /**
     * Preference key for the saved no-ads flag: isNoAD reads it once, setNoAD writes true and
     * testClearNoAd writes false.
     */
    final static String KEY_NOAD = "DDIap_NOAD";
    public final static String ORIGINAL_ORDERID = "orderId";
    public final static String ORIGINAL_SKU = "productId";
    public final static String ORIGINAL_PURCHASETOKEN = "purchaseToken";
    public final static String ORIGINAL_PURCHASETIME = "purchaseTime";
    public final static String ORIGINAL_AUTORENEWING = "autoRenewing";
    final static String TAG = "melteno";
    /**
     * Created on first call to getInstance; the method is synchronized so callers racing on that
     * first call get the same object.
     */
    private static DDIap INSTANCE;
    /**
     * When true, purchase() skips the billing flow and fakes a success through testHandlePurchase.
     */
    private static boolean iapDebug = false;

    BillingManager mHelper;
    DDIapCallback mCallback;
    /**
     * Skus kept rather than consumed. While this is null, isConsumable treats every sku as
     * consumable.
     */
    List<String> mNonConsumedSkus;
    /**
     * Per-sku no-ads settings from setNoAdInfo, created on first use. An entry here overrides
     * mAutoNoAdType for its sku.
     */
    HashMap<String, DDIapInfo> mPurchaseInfo;
    /**
     * Sku of the purchase flow in progress. It is set on launch and cleared on the first success
     * or failure for it, so each flow is reported once.
     */
    String mCurrentSku;
    /**
     * Successful updates that arrived while paused. onResume replays them, and while this is
     * non-null onStart skips querying.
     */
    List<Purchase> mPendingPurchases;
    boolean mPaused = false;
    /**
     * Limits query() to one run between onStop calls.
     */
    boolean mQuery = false;
    /**
     * Set only by testClearNoAd; it turns on the toast shown after a successful consume.
     */
    boolean mTestModel = false;
    /**
     * Cache of the saved flag: -1 means not read yet, 0 means ads shown, 1 means no ads.
     */
    int mNoAd = -1;
    DDIapType mAutoNoAdType = DDIapType.NonSubscription;

    private DDIap() {
    }

    public synchronized static DDIap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DDIap();
        }
        return INSTANCE;
    }

    @Override
    public void onBillingSetupFinished() {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // Reports false whenever the helper is gone or says billing is unsupported.
                    mCallback.onIabSetupFinished(isBillingSupported());
                }
            }
        });
    }

    @Override
    public void onConsumePurchase(final Purchase purchase, final BillingResult result) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                // Runs first so the purchase is reported or failed before the test toast is shown.
                handlePurchase(purchase, result);
                if (mTestModel && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DGAdUtils.toast("测试接口 => Sku:%s 消费成功！广告生效需要重启！", purchase.getSkus().get(0));
                }
            }
        });
    }

    @Override
    public void onAcknowledgePurchase(final Purchase purchase, final BillingResult result) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                handlePurchase(purchase, result);
            }
        });
    }

    /**
     * Shared end point for consume and acknowledge results. A failure is reported only when it
     * matches mCurrentSku, so a background restore that fails for another sku is dropped silently.
     * Example: a consume of "coins" fails while mCurrentSku is "coins", which clears mCurrentSku
     * and calls onIabPurchaseFailed("coins", debugMessage).
     */
    private void handlePurchase(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
                onPurchaseFailed(purchase.getSkus().get(0), result.getDebugMessage());
            }
            return;
        }

        // Success clears the pending flow only when it matches. The purchase is reported either
        // way, including restored ones.
        if (purchase.getSkus().get(0).equals(mCurrentSku)) {
            mCurrentSku = null;
        }

        if (mCallback != null) {
            mCallback.onIabPurchaseFinished(purchase);
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        Utils.run(new Runnable() {
            @Override
            public void run() {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // While paused, a newer OK update replaces any list still waiting.
                    if (mPaused) {
                        mPendingPurchases = purchases;
                    } else {
                        handlePurchases(purchases);
                    }
                } else {
                    // Each listed purchase is failed with the result's message. With no purchases
                    // listed, the failure is charged to mCurrentSku, which is then cleared.
                    if (purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            onPurchaseFailed(purchase.getSkus().get(0), result.getDebugMessage());
                        }
                    } else if (mCurrentSku != null) {
                        onPurchaseFailed(mCurrentSku, result.getDebugMessage());
                        mCurrentSku = null;
                    }
                }
            }
        });
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        // A non-OK product details result is dropped, so onIabValidateSucceeded is not called for
        // it.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        Utils.run(new Runnable() {
            @Override
            public void run() {
                handleSkuDetails(skuDetailsList);
            }
        });
    }

    /**
     * Builds a JSON object from sku to its formatted price, for example {"coins":"$0.99"}. A later
     * duplicate sku overwrites the earlier one, an entry that throws is skipped, and an empty list
     * gives "{}".
     */
    private void handleSkuDetails(List<SkuDetails> skuDetailsList) {
        JSONObject skuPrice = new JSONObject();
        for (int n = 0; n != skuDetailsList.size(); n++) {
            SkuDetails price = skuDetailsList.get(n);
            try {
                skuPrice.put(price.getSku(), price.getPrice());
            } catch (JSONException e) {
            }
        }
        String res = skuPrice.toString();
        if (mCallback != null) {
            mCallback.onIabValidateSucceeded(res);
        }
    }

    public void onCreate(final String base64EncodedPublicKey, final List<String> skuList,
                         final List<String> subscriptionSkuList, final DDIapCallback callback, final List<String> nonConsumedSkus) {
        mCallback = callback;
        // Copied, so setNonConsumableSku adds to this list and not to the caller's.
        mNonConsumedSkus = nonConsumedSkus != null ? new ArrayList<String>(nonConsumedSkus) : null;
        // All listener methods above are driven by this manager.
        mHelper = new BillingManager(Utils.getContext(), this, base64EncodedPublicKey, skuList, subscriptionSkuList);
    }

    public void onDestroy() {
        if (null != mHelper) {
            mHelper.destroy();
            // With the helper gone, canPurchase is false, so later purchase calls fail and show
            // the dialog.
            mHelper = null;
        }
    }

    public void onStart() {
        if (mPendingPurchases != null) {
            // Held purchases will be replayed by onResume, so no fresh query is needed.
            return;
        }
        query();
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        // Cleared first so that updates arriving from here on are handled directly instead of
        // being held.
        mPaused = false;
        if (mPendingPurchases != null) {
            List<Purchase> p = mPendingPurchases;
            // The field is emptied before handling so the held list is processed only once.
            mPendingPurchases = null;
            handlePurchases(p);
        } else {
            query();
        }
    }

    public void onStop() {
        // Allows the next onStart or onResume to query again.
        mQuery = false;
    }

    private void query() {
        // canPurchase also guarantees mHelper is not null before it is used.
        if (!mQuery && canPurchase()) {
            mQuery = true;
            mHelper.queryPurchases();
            mHelper.querySkuDetails();
        }
    }

    public void showUnSupportMessageDialog() {
        // Needs a current activity from Utils to host the dialog.
        new AlertDialog.Builder(Utils.getActivity())
                .setTitle(R.string.dlg_iab_notice)
                .setMessage(R.string.dlg_iab_not_support)
                .setPositiveButton(R.string.dlg_iab_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 设置一个类型检测广告
     * 1，None:表示接口不自动检测购买&恢复的商品，游戏层自己处理成功购买&恢复的Sku;
     * 2，NonSubscription:非订阅类型检测，购买&恢复非订阅商品后，则设置为无广；
     * 3，Subscription:订阅类型检测，购买&恢复订阅商品后，则设置为无广；
     * 4，All:全部检测广告，表示购买的所有Sku，只要购买&恢复后，都会设置为无广；
     * 已通过 setNoAdInfo 设置信息的Sku按其设置处理，不受该类型影响；
     *
     * @param types
     */
    public void setAutoNoAdTypes(DDIapType types) {
        mAutoNoAdType = types;
    }

    /**
     * 检查支付
     *
     * @return
     */
    public boolean isBillingSupported() {
        return mHelper != null && mHelper.isBillingSupported();
    }

    /**
     * 检查是否支持订阅
     *
     * @return true：支持
     */
    public boolean areSubscriptionsSupported() {
        return mHelper != null && mHelper.isSubscriptionSupported();
    }

    /**
     * 为 Unity 接口
     *
     * @param itemSku
     * @return
     */
    public UnitySkuType getSkuType(final String itemSku) {
        // With a helper, only cached details of type "subs" count as a subscription. The type then
        // falls to CONSUMABLE, or to ENTITLED when the sku is in mNonConsumedSkus. Example: an
        // in-app sku passed to setNonConsumableSku gives ENTITLED.
        if (mHelper != null) {
            SkuDetails sku = mHelper.getSkuDetails(itemSku);
            if (sku != null && "subs".equals(sku.getType())) {
                return UnitySkuType.SUBSCRIPTION;
            }
        } else {
            if (isSubscriptions(itemSku)) {
                return UnitySkuType.SUBSCRIPTION;
            }
        }

        if (isConsumable(itemSku)) {
            return UnitySkuType.CONSUMABLE;
        }
        return UnitySkuType.ENTITLED;
    }

    /**
     * 为 Unity 接口
     *
     * @param purchase
     * @return
     */
    public IUnityPurchase toUnityPurchase(Purchase purchase) {
        // The type is worked out from the first sku only.
        return new PurchaseImpl(purchase, getSkuType(purchase.getSkus().get(0)));
    }

    /**
     * 为 Unity 接口
     *
     * @param itemSku
     * @return
     */
    public IUnitySkuDetails getSkuDetails(final String itemSku) {
        // Returns null when there is no helper or the details for this sku are not cached.
        if (mHelper != null) {
            SkuDetails skuDetails = mHelper.getSkuDetails(itemSku);
            if (skuDetails != null) {
                return new SkuDetailsImpl(skuDetails, getSkuType(itemSku));
            }
        }
        return null;
    }

    public Purchase[] getSubscriptions() {
        if (mHelper != null) {
            return mHelper.getSubscriptions();
        }
        return null;
    }

    /**
     * 是否能够购买
     *
     * @return
     */
    public boolean canPurchase() {
        return isBillingSupported();
    }

    /**
     * 判断是否去排广告
     *
     * @return true：已解除去广告；false：未解除去广告；
     */
    public boolean isNoAD() {
        if (-1 == mNoAd) {
            // Read lazily from the current activity's private preferences; later calls use the
            // cache.
            mNoAd = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(KEY_NOAD, false) ? 1 : 0;
        }
        return 1 == mNoAd;
    }

    /**
     * 判断是否订阅的商品
     * @param sku
     * @return
     */
    public boolean isSubscriptions(String sku) {
        return mHelper != null && mHelper.isSubscriptions(sku);
    }

    /**
     * 判断是否订阅的商品
     * @param purchase
     * @return
     */
    public boolean isSubscriptions(Purchase purchase) {
        return mHelper != null && mHelper.isSubscriptions(purchase);
    }

    /**
     * 获取商品的信息
     *
     * @param sku
     * @return
     */
    public DDIapInfo getIapInfo(final String sku) {
        if (mPurchaseInfo != null && mPurchaseInfo.containsKey(sku)) {
            return mPurchaseInfo.get(sku);
        }
        return null;
    }

    /**
     * 设置商品信息是否为去广
     *
     * @param isNoAd
     */
    public void setNoAdInfo(final String sku, boolean isNoAd) {
        // An existing entry is changed in place, so a second call for the same sku replaces the
        // first setting.
        DDIapInfo iapInfo = getIapInfo(sku);
        if (iapInfo == null) {
            if (mPurchaseInfo == null) {
                mPurchaseInfo = new HashMap<String, DDIapInfo>();
            }
            DDIapInfo newIapInfo = DDIapInfo.build(sku, isNoAd);
            mPurchaseInfo.put(sku, newIapInfo);
        } else {
            iapInfo.setNoAd(isNoAd);
        }
    }

    /**
     * 设置非消费商品
     *
     * @param sku
     */
    public void setNonConsumableSku(final String sku) {
        // Null and empty skus are ignored, and duplicates are not added twice.
        if (sku == null || sku.isEmpty()) {
            return;
        }
        if (mNonConsumedSkus == null) {
            mNonConsumedSkus = new ArrayList<String>();
        }
        if (!mNonConsumedSkus.contains(sku)) {
            mNonConsumedSkus.add(sku);
        }
    }

    private void setNoAD() {
        // Returning early avoids writing preferences again once the flag is set.
        if (isNoAD()) {
            return;
        }
        // The cache is set before the asynchronous apply, so isNoAD answers true at once.
        mNoAd = 1;
        SharedPreferences preferences = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOAD, true);
        editor.apply();
    }

    private boolean isConsumable(final String sku) {
        if (mNonConsumedSkus != null) {
            return !mNonConsumedSkus.contains(sku);
        }
        return true;
    }

    /**
     * A non-null message, even "", is passed through. Only null gets a fallback, chosen by whether
     * billing is supported.
     */
    private void onPurchaseFailed(String sku, String message) {
        if (mCallback != null) {
            if (message != null) {
                mCallback.onIabPurchaseFailed(sku, message);
            } else if (isBillingSupported()) {
                mCallback.onIabPurchaseFailed(sku, "An unknown error occured!");
            } else {
                mCallback.onIabPurchaseFailed(sku, "Can't purchase on this device!");
            }
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        if (mCallback != null) {
            // The subscription snapshot is sent for every non-null list, before any purchase in it
            // is handled.
            mCallback.onSubscriptions(getSubscriptions());
        }

        // An empty OK list while a flow is pending counts as a failure with an empty message.
        if (purchases.isEmpty() && mCurrentSku != null) {
            onPurchaseFailed(mCurrentSku, "");
            mCurrentSku = null;
            return;
        }

        for (Purchase purchase : purchases) {
            // Purchases not yet in the PURCHASED state are skipped, and they fail the current flow
            // only if they match it.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                    onPurchaseFailed(mCurrentSku, "");
                    mCurrentSku = null;
                }
                continue;
            }

            DDIapInfo iapInfo = getIapInfo(purchase.getSkus().get(0));
            // An explicit setNoAdInfo entry wins over the automatic rule. Example: with
            // NonSubscription and no entry, a one-time sku turns ads off but a subscription sku
            // leaves them on.
            if (isNoAD() == false) {
                if (iapInfo != null) {
                    if (iapInfo.isNoAd()) {
                        setNoAD();
                    }
                } else if (DDIapType.None != mAutoNoAdType) {
                    if (DDIapType.All == mAutoNoAdType) {
                        setNoAD();
                    } else if (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(purchase)) {
                        setNoAD();
                    } else if (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(purchase)) {
                        setNoAD();
                    }
                }
            }

            // Consumable one-time purchases are consumed, and other unacknowledged ones are
            // acknowledged. Both report later through handlePurchase. Purchases already
            // acknowledged are reported here at once, so each successful purchase is reported by
            // one of these three paths.
            if (isConsumable(purchase.getSkus().get(0)) && !isSubscriptions(purchase)) {
                mHelper.consumeAsync(purchase);
            } else if (!purchase.isAcknowledged()) {
                mHelper.ackAsync(purchase);
            } else {
                if (purchase.getSkus().get(0).equals(mCurrentSku)) {
                    mCurrentSku = null;
                }

                if (mCallback != null) {
                    mCallback.onIabPurchaseFinished(purchase);
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void purchase(Activity activity, final String itemSku) {
        // Cached product details are required, so purchasing before they load fails with the
        // null-message fallback and shows the dialog.
        if (canPurchase() && mHelper.getSkuDetails(itemSku) != null) {
            mCurrentSku = itemSku;
            if (iapDebug) {
                testHandlePurchase(itemSku);
            } else {
                mHelper.launchBillingFlow(activity, itemSku);
            }
        } else {
            onPurchaseFailed(itemSku, null);
            showUnSupportMessageDialog();
        }
    }

     public void subscription(Activity activity, final String itemSku) {
        if (canPurchase() && areSubscriptionsSupported() && mHelper.getSkuDetails(itemSku) != null) {
            mCurrentSku = itemSku;
            // Unlike purchase(), this always launches the real flow and ignores the debug switch.
            mHelper.launchBillingFlow(activity, itemSku);
        } else {
            onPurchaseFailed(itemSku, null);
            showUnSupportMessageDialog();
        }
    }

     public void updateSubscription(Activity activity, final String oldItemSku, final String newItemSku) {
        if (canPurchase() && areSubscriptionsSupported() && mHelper.getSkuDetails(oldItemSku) != null && mHelper.getSkuDetails(newItemSku) != null) {
            // The outcome is matched against the new sku, since that is the one the upgrade flow
            // reports.
            mCurrentSku = newItemSku;
            mHelper.launchBillingFlow(activity, newItemSku, oldItemSku);
        } else {
            onPurchaseFailed(newItemSku, null);
            showUnSupportMessageDialog();
        }
    }

    public static String SUB_MANAGER_URL = "https://play.google.com/store/account/subscriptions";

    public String userManagerSubscription() {
        // With no data, the base management page is returned. Otherwise the first subscription
        // with a non-empty sku and package gets them added as query parameters. If every entry is
        // skipped or the array is empty, the result is "".
        Purchase[] subs = getSubscriptions();
        if (subs == null) {
            return SUB_MANAGER_URL;
        }
        for (Purchase p : subs) {
            if (p.getSkus().get(0).equals("") || p.getPackageName().equals("")) {
                continue;
            }
            return SUB_MANAGER_URL + String.format("?sku=%s&package=%s", p.getSkus().get(0), p.getPackageName());
        }
        return "";
    }

    @Deprecated
    public void validate(final String itemSku) {
        querySkuDetails();
    }

    public void querySkuDetails() {
        if (canPurchase()) {
            // Cached details are reported at once. An empty cache starts an asynchronous query
            // whose result arrives through onSkuDetailsResponse.
            List<SkuDetails> skus = mHelper.getSkuDetails();
            if (skus.isEmpty()) {
                mHelper.querySkuDetails();
            } else {
                handleSkuDetails(skus);
            }
        }
    }

    public void restore() {
        if (canPurchase()) {
            // The results come back asynchronously through the listener methods above.
            mHelper.queryPurchases();
        } else {
            showUnSupportMessageDialog();
        }
    }

    public void restoreTransaction() {
        restore();
    }

    /**
     * Resets all no-ads state, then queries purchases again. With the auto type set to None and no
     * non-consumed list, replayed purchases no longer turn ads off, and every non-subscription
     * purchase is consumed, which triggers the test toast.
     */
    public void testClearNoAd() {
        DGAdUtils.toast("测试接口 => 清理去广告&非消费类型...");
        mTestModel = true;
        mPurchaseInfo = null;
        mNonConsumedSkus = null;
        mAutoNoAdType = DDIapType.None;
        mNoAd = 0;
        SharedPreferences preferences = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOAD, false);
        editor.apply();
        if (mHelper != null) {
            mHelper.queryPurchases();
        }
    }
    public void testHandlePurchase(String sku) {
        DDIapInfo iapInfo = getIapInfo(sku);
        // Builds a purchase record with state 1, an empty order id and token, and autoRenewing set
        // by whether the sku is a subscription. Locale.US keeps the %d numbers in ASCII digits.
        String purchaseData = String.format(Locale.US, "{" +
                        "\"orderId\": \"%s\"," +
                        "\"packageName\": \"%s\"," +
                        "\"productId\": \"%s\"," +
                        "\"purchaseTime\": %d," +
                        "\"purchaseState\": %d," +
                        "\"purchaseToken\": \"%s\"," +
                        "\"autoRenewing\": %b}"
                , "", Utils.getContext().getPackageName(), sku, System.currentTimeMillis(),1,"",isSubscriptions(sku));

        Purchase purchase = null;
        try {
            purchase = new Purchase(purchaseData, "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applies the same no-ads rule as handlePurchases, keyed by sku instead of by purchase.
        if (isNoAD() == false) {
            if (iapInfo != null) {
                if (iapInfo.isNoAd()) {
                    setNoAD();
                }
            } else if (DDIapType.None != mAutoNoAdType) {
                if (DDIapType.All == mAutoNoAdType) {
                    setNoAD();
                } else if (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(sku)) {
                    setNoAD();
                } else if (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(sku)) {
                    setNoAD();
                }
            }
        }
        if (sku.equals(mCurrentSku)) {
            mCurrentSku = null;
        }
        if (mCallback != null) {
            mCallback.onIabPurchaseFinished(purchase);
        }
    }

    public static void setDebug(boolean enabled) {
        iapDebug = enabled;
    }

    /**
     * 自动处理Sku的类型
     */
    public enum DDIapType {
        /**
         * 接口不自动处理：由游戏层自己处理成功购买&恢复的Sku
         */
        None(0l),
        /**
         * 自动处理非订阅类型Sku
         */
        NonSubscription(1l),
        /**
         * 自动处理订阅类型Sku
         */
        Subscription(2l),
        /**
         * 自动处理全部Sku
         */
        All(3l);

        /**
         * Numeric code of each type, from 0 for None up to 3 for All.
         */
        private final long mValue;

        DDIapType(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }

        /**
         * Maps a code back to its type; any other value, such as 5, gives null.
         */
        public static DDIapType parse(long value) {
            if (value == None.getValue()) {
                return None;
            } else if (value == NonSubscription.getValue()) {
                return NonSubscription;
            } else if (value == Subscription.getValue()) {
                return Subscription;
            } else if (value == All.getValue()) {
                return All;
            }
            return null;
        }
    }

}
