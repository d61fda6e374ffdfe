package com.ixnotia.admediation.bidding;

/**
 * The outcome of an auction, told to its bidders.
 */
public class DGAdBidResult {
}
