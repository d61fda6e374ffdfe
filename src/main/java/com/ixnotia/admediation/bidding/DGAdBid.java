/*
 * Holds one bid's price, bidder name, placement id, payload and currency as read-only values. The
 * nested Builder collects these values through chained setters and then passes itself to the
 * constructor.
 */
package com.ixnotia.admediation.bidding;

public class DGAdBid {
    private double price;
    private String bidderName;
    private String placementId;
    private String payload;
    private String currency;

    public double getPrice() {
        return price;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Copies each field from the builder when called, so setter calls made later on the same
     * builder do not change a bid that is already built.
     */
    public DGAdBid(Builder builder) {
        this.price = builder.price;
        this.bidderName = builder.bidderName;
        this.placementId = builder.placementId;
        this.payload = builder.payload;
        this.currency = builder.currency;
    }

    public static class Builder {
        /**
         * Price is 0.0 if setPrice is never called. The string fields start empty and currency
         * starts as "USD"; the setters store whatever they are given, including null.
         */
        private double price;
        private String bidderName = "";
        private String placementId = "";
        private String payload = "";
        private String currency = "USD";

        public Builder setPrice(double price) {
            this.price = price;
            return this;
        }

        public Builder setBidderName(String bidderName) {
            this.bidderName = bidderName;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Each call creates a separate DGAdBid from the builder's current values, so one builder
         * can produce several bids.
         */
        public DGAdBid build() {
            return new DGAdBid(this);
        }
    }
}
