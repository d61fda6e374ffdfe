// Stand-in for Google Play Billing (4.x): what a purchase flow buys, and the subscription it replaces.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSkuPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getOldSkuPurchaseToken() {
        return oldSkuPurchaseToken;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) {
            params.oldSkuPurchaseToken = update.oldSkuPurchaseToken;
            return this;
        }

        /**
         * Play Billing's build() throws when no SkuDetails was set; this stub returns the params
         * with it null.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class SubscriptionUpdateParams {
        private String oldSkuPurchaseToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                params.oldSkuPurchaseToken = purchaseToken;
                return this;
            }

            /**
             * Play Billing's build() throws when no old purchase token was set; this stub accepts
             * a null one.
             */
            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
