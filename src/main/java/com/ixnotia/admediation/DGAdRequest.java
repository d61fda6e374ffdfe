/*
 * Bundles an adapter with its listener and two timeouts so that a request manager can queue it.
 * loadAd forwards to the adapter, and invalidate tears both down. The id starts as null and holds
 * whatever setRequestId last stored.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdErrorCode;

/**
 * One ad request of one adapter, queued on a request manager; its id is the SDK unit id.
 */
public class DGAdRequest implements IAdRequest {
    public enum Code {
        Send,
        Skip,
        Discard
    }

    public interface Listener {
        void onRequestLoaded(DGAdRequest request);

        void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode errorCode);

        Code onRequestWillSent(DGAdRequest request);

        void onRequestTimeout(DGAdRequest request);

        void onRequestDiscard(DGAdRequest request);
    }

    private long mTimeout;
    private long mDiscardTimeout;
    private String mRequestId;
    private Listener mListener;
    private DGAdAdapter mAdapter;

    /**
     * Timeouts are stored as given, with no unit conversion or range check here.
     */
    public static DGAdRequest build(DGAdAdapter adapter, Listener listener, long timeout, long discardTimeout) {
        DGAdRequest request = new DGAdRequest();
        request.mAdapter = adapter;
        request.mListener = listener;
        request.mTimeout = timeout;
        request.mDiscardTimeout = discardTimeout;
        return request;
    }

    @Override
    public void loadAd() {
        // Must not be called after invalidate, which sets the adapter to null.
        mAdapter.loadAd();
    }

    /**
     * Invalidates the adapter and drops it, the id and the listener.
     */
    @Override
    public void invalidate() {
        // Because of this null check, a second invalidate does not touch the adapter again.
        if (mAdapter != null) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        // From here on, getRequestId, getListener and getAdapter all return null.
        mRequestId = null;
        mListener = null;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public long getDiscardTimeout() {
        return mDiscardTimeout;
    }

    public DGAdAdapter getAdapter() {
        return mAdapter;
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
