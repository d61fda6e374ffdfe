/*
 * Shared singleton queue for bid requests. addRequest appends to mWaitings, and next moves the
 * head into mRequestings, keyed by its adapter, starts an optional discard timer and asks for the
 * bid. A response, a failure, a discard or a cancel then takes the request out and calls next
 * again. At most one request runs at a time, because next returns while mRequestings is non-empty.
 */
package com.ixnotia.admediation.bidding;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs bid requests one at a time in the order they came; a request still unanswered after its
 * discard time is dropped. Paused, it keeps the queue and starts nothing.
 */
public class DGAdBidRequestMgr implements DGAdBidAdapter.Listener {
    private static DGAdBidRequestMgr sInstance;
    /**
     * Requests not yet started, oldest first.
     */
    private final List<DGAdBidRequest> mWaitings = new ArrayList<>();
    /**
     * Keyed by adapter so that the adapter's callback finds its request; next keeps this at one
     * entry or none.
     */
    private final Map<DGAdBidAdapter, DGAdBidRequest> mRequestings = new HashMap<>();
    /**
     * Only requests with a positive discard timeout get an entry here.
     */
    private final Map<DGAdBidRequest, DGAdTimer> mDiscardTimers = new HashMap<>();
    private boolean mPaused = false;

    public static synchronized DGAdBidRequestMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdBidRequestMgr();
        }
        return sInstance;
    }

    public void addRequest(DGAdBidRequest request) {
        mWaitings.add(request);
        next();
    }

    /**
     * A null id never matches, not even a request whose own id is null.
     */
    public boolean hasRequest(String requestId) {
        for (DGAdBidRequest request : mWaitings) {
            if (requestId != null && requestId.equals(request.getRequestId())) {
                return true;
            }
        }
        for (DGAdBidRequest request : mRequestings.values()) {
            if (requestId != null && requestId.equals(request.getRequestId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is by identity. Waiting requests are only invalidated, while a running one also has
     * its discard timer stopped first. The closing next starts the following request when the
     * running one was removed.
     */
    public void cancelAllRequestByLisener(DGAdBidRequest.Listener listener) {
        for (Iterator<DGAdBidRequest> it = mWaitings.iterator(); it.hasNext(); ) {
            DGAdBidRequest request = it.next();
            if (request.getListener() == listener) {
                it.remove();
                request.invalidate();
            }
        }
        for (Iterator<DGAdBidRequest> it = mRequestings.values().iterator(); it.hasNext(); ) {
            DGAdBidRequest request = it.next();
            if (request.getListener() == listener) {
                // Removing through the values iterator also removes the adapter key from the map.
                it.remove();
                finish(request);
                request.invalidate();
            }
        }
        next();
    }

    public void pause() {
        mPaused = true;
        // Freezes only the discard countdowns, so paused time doesn't count toward a discard; a
        // bid already in flight is not cancelled.
        for (DGAdTimer timer : mDiscardTimers.values()) {
            timer.pause();
        }
    }

    public void resume() {
        mPaused = false;
        for (DGAdTimer timer : mDiscardTimers.values()) {
            timer.resume();
        }
        next();
    }

    private void next() {
        // Nothing starts while paused, while one request is already running, or when nothing
        // waits.
        if (mPaused || !mRequestings.isEmpty() || mWaitings.isEmpty()) {
            return;
        }
        final DGAdBidRequest request = mWaitings.remove(0);
        DGAdBidAdapter adapter = request.getAdapter();
        // A request with no adapter is dropped without any callback, and the queue moves on to the
        // next one.
        if (adapter == null) {
            next();
            return;
        }
        // Registered before the timer and the load start, so a response that arrives synchronously
        // from loadBid already finds its request.
        mRequestings.put(adapter, request);
        if (request.getDiscardTimeout() > 0) {
            // One-shot timer: with a discard timeout of 5000 ms and no answer after 5 s, onDiscard
            // drops the request.
            DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onDiscard(request);
                }
            }, request.getDiscardTimeout(), false);
            mDiscardTimers.put(request, timer);
            timer.scheduleNow();
        }
        // Makes the manager the adapter's listener, so the adapter's answers reach
        // handleBidResponse or handleBidResponseFailure here.
        adapter.setListener(this);
        request.loadBid();
    }

    private void onDiscard(DGAdBidRequest request) {
        DGAdLog.d("bid request discarded: %s", request.getRequestId());
        // Removes by value because the map is keyed by adapter. The timer that fired is a one-shot
        // and already invalid, so it only needs to leave the map.
        mRequestings.values().remove(request);
        mDiscardTimers.remove(request);
        DGAdBidRequest.Listener listener = request.getListener();
        if (listener != null) {
            listener.onBidRequestDiscard(request);
        }
        next();
    }

    private void finish(DGAdBidRequest request) {
        // Success, failure and cancel all stop the discard timer, so it cannot fire for a request
        // that is already settled.
        DGAdTimer timer = mDiscardTimers.remove(request);
        if (timer != null) {
            timer.invalidate();
        }
    }

    @Override
    public void handleBidResponse(DGAdBidAdapter adapter, DGAdBid bid) {
        // A late answer for a discarded or cancelled request finds no entry, so no listener is
        // called, but next still runs.
        DGAdBidRequest request = mRequestings.remove(adapter);
        if (request != null) {
            finish(request);
            if (request.getListener() != null) {
                request.getListener().onBidRequestLoaded(request);
            }
        }
        next();
    }

    @Override
    public void handleBidResponseFailure(DGAdBidAdapter adapter, String error) {
        DGAdBidRequest request = mRequestings.remove(adapter);
        if (request != null) {
            finish(request);
            if (request.getListener() != null) {
                request.getListener().onBidRequestFailed(request, error);
            }
        }
        next();
    }
}
