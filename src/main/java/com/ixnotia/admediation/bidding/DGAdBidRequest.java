/*
 * Wraps one bid adapter as a request that the manager can queue, load and time out. loadAd and
 * loadBid both start the adapter's bid, and the Listener, which the cache group implements,
 * receives the outcome. The creator sets the timeouts and the request id. invalidate releases the
 * adapter and drops the listener, after which getAdapter and getListener return null.
 */
package com.ixnotia.admediation.bidding;

import com.ixnotia.admediation.IAdRequest;

public class DGAdBidRequest implements IAdRequest {
    public interface Listener {
        void onBidRequestLoaded(DGAdBidRequest request);
        void onBidRequestFailed(DGAdBidRequest request, String error);
        void onBidRequestTimeout(DGAdBidRequest request);
        void onBidRequestDiscard(DGAdBidRequest request);
    }
    private long mTimeout;
    private long mDiscardTimeout;
    /**
     * The cache group sets the placement sdkId here and checks the manager's hasRequest with that
     * same id before it bids.
     */
    private String mRequestId; // 外部生成,用以标识唯一的requst
    private Listener mListener;
    private DGAdBidAdapter mAdapter;

    public static DGAdBidRequest build(DGAdBidAdapter adapter,
                                       Listener listener,
                                       long timeout,
                                       long discardTimeout) {
        DGAdBidRequest request = new DGAdBidRequest();
        request.mAdapter = adapter;
        request.mListener = listener;
        request.mTimeout = timeout;
        request.mDiscardTimeout = discardTimeout;
        return request;
    }

    public void loadBid() {
        mAdapter.loadBid();
    }

    /**
     * IAdRequest 接口实现
     */
    @Override
    public void loadAd() {
        loadBid();
    }

    @Override
    public void invalidate() {
        // The adapter is invalidated and released once; later calls only clear the id and the
        // listener again.
        if (mAdapter != null) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        mRequestId = null;
        mListener = null;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    public long getDiscardTimeout() {
        return mDiscardTimeout;
    }

    public DGAdBidAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(DGAdBidAdapter adapter) {
        mAdapter = adapter;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public Listener getListener() {
        return mListener;
    }
}
