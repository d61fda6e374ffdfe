/*
 * Keeps an ad cache filled for one ad type by walking the strategy's platform list in order and
 * issuing at most one ad request per timer tick until the cache is saturated. launch starts a
 * chain of one-shot timers, optionally after a start delay, and each tick runs cacheNext, which
 * picks the next eligible platform, hands a request to the request manager and sets the delay for
 * the next tick. The manager reports back through the DGAdRequest.Listener methods: loaded
 * adapters are pushed into the shared DGAdCacheDataBase singleton, and failures and timeouts are
 * forwarded to the listener. setPlacementData must be called before launch or any cache query,
 * because every platform lookup maps through it to an SDK id.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * 缓存管理类.
 * 根据策略配置按平台顺序加载缓存, 直到缓存饱和.
 */
public class DGAdCacheGroup implements IAdGroup, DGAdRequest.Listener {
    /**
     * Hooks the group consults before requesting; adapterForPlatform, which supplies the adapter,
     * comes from the parent interface.
     */
    public interface Listener extends IAdGroup.Listener {
        /**
         * 用于过滤平台
         * @param platformId: 平台ID
         * @return: true表示可缓存, false表示不可缓存
         */
        boolean shouldCache(String platformId);
        /**
         * Checked in onRequestWillSent; false turns a queued request into Discard.
         */
        boolean shouldCacheAdpater(DGAdAdapter adapter);
        /**
         * While this returns true, shouldCache() is false, so ticks keep firing but request
         * nothing.
         */
        boolean isPaused(DGAdCacheGroup group);
    }

    private DGAdStrategy mStrategy;
    private DGAdCacheGroup.Listener mListener;
    private DGAdType mAdType;
    private DGAdRequestMgr mRequestMgr;
    /**
     * Taken from the strategy at build time; array order is the request order within each round.
     */
    private String[] mPlatforms;
    private boolean mRunning = false;
    private boolean mLock = false; // 锁定标记
    private boolean mDiscardTimeout = false; // 直接删除超时的广告
    private DGAdPlacementData mPlacementData; // 广告位置数据

    /**
     * Cursor to the next platform to try in the current round; reset to 0 when a round ends or on
     * _launch.
     */
    private int mIndex = 0;

    /**
     * Set when a pass over all platforms finishes; checkRound turns it into one increment of
     * mRounds when the next request result arrives.
     */
    private boolean mIsRound = false;
    private long mRounds = 0;

    /**
     * Delay used when the next schedule timer is created; recomputed by each cacheNext call.
     */
    private long mDelay = 0; // 调用间隔
    private DGAdTimer mScheduleTimer = null;
    private DGAdTimer mLaunchTimer = null;

    /**
     * Placement data is not set here and must be supplied through setPlacementData before use.
     */
    public static DGAdCacheGroup build(DGAdType adType,
                                       DGAdStrategy strategy,
                                       DGAdRequestMgr requestMgr,
                                       DGAdCacheGroup.Listener listener) {
        DGAdCacheGroup instance = new DGAdCacheGroup();
        instance.mAdType = adType;
        instance.mStrategy = strategy;
        instance.mListener = listener;
        instance.mRequestMgr = requestMgr;
        instance.mPlatforms = strategy.getPlatforms();
        return instance;
    }

    @Override public boolean isRunning() { return mRunning; }
    public boolean isLock() { return mLock; }
    public void setLock(boolean isLock) { mLock = isLock; }
    public long getRounds() { return mRounds; }

    /**
     * 开始调用广告, 初次lauch, 从index 0 开始.
     */
    @Override
    public void launch() {
        // Repeated launch calls while running do nothing, so the start delay is not restarted.
        if(mRunning) return;
        mRunning = true;
        if(mStrategy.getStartInterval() > 0) {
            if(mLaunchTimer == null) {
                DGAdLog.d("launch delay:%d %s", mStrategy.getStartInterval(), mStrategy.getGrade());
                mLaunchTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        // Cleared before _launch so that a later resume takes the startSchedule
                        // branch.
                        mLaunchTimer = null;
                        _launch();
                    }
                }, mStrategy.getStartInterval(), false);
                mLaunchTimer.scheduleNow(); // 不重复schedule
            }
        } else {
            _launch();
        }
    }

    @Override
    public void pause() {
        if(!mRunning) return;
        // mRunning stays true, so resume can restart; a pending start delay is paused rather than
        // dropped.
        if(mLaunchTimer != null) {
            mLaunchTimer.pause();
        }
        stopSchedule();
    }

    @Override
    public void resume() {
        if(!mRunning) return;

        // While the start delay is still pending it is resumed; otherwise a new schedule timer is
        // created with the current mDelay.
        if(mLaunchTimer != null) {
            mLaunchTimer.resume();
        } else {
            startSchedule();
        }
    }

    @Override
    public void stop() {
        stopSchedule();
        if(mLaunchTimer != null) {
            mLaunchTimer.invalidate();
            mLaunchTimer = null;
        }
        mRunning = false;
        // Outstanding requests owned by this group are cancelled so no callbacks arrive after
        // stop.
        mRequestMgr.cancelAllRequestByLisener(this);
    }

    @Override
    public void invalidate() {
        stop();
        // Beyond stop, this also removes any cached ads stored under this group's SDK ids.
        drainCache();
        mRequestMgr = null;
    }

    @Override
    public boolean hasCached() {
        for(String platform : mPlatforms) {
            String tag = mPlacementData.getSdkId(platform);
            if(DGAdCacheDataBase.getInstance().has(mAdType, tag)) return true;
        }
        return false;
    }

    /**
     * Counts platforms that have an ad cached, not individual ads.
     */
    public int getCacheCount() {
        int count = 0;
        for(String platform : mPlatforms) {
            String tag = mPlacementData.getSdkId(platform);
            if(DGAdCacheDataBase.getInstance().has(mAdType, tag)) count++;
        }
        return count;
    }

    public DGAdStrategy getStrategy() { return mStrategy; }
    @Override public String[] getPlatforms() { return mPlatforms; }
    public DGAdCacheGroup.Listener getListener() { return mListener; }
    public void setPlacementData(DGAdPlacementData placementData) { this.mPlacementData=placementData; }
    public boolean getDiscardTimeout() { return mDiscardTimeout; }
    public void setDiscardTimeout(boolean discardTimeout) { this.mDiscardTimeout=discardTimeout; }
    public boolean isSubs() {
        return mPlacementData.isSubs();
    }

    /*-------------------
     | Private Methods |
     -------------------*/
    private void drainCache() {
        for(String platform : mPlatforms) {
            String tag = mPlacementData.getSdkId(platform);
            DGAdCacheDataBase.getInstance().invalidate(mAdType, tag);
        }
    }

    private void _launch() {
        // With no platforms nothing is scheduled, although mRunning stays true.
        if(mPlatforms.length == 0) {
            DGAdLog.e("_launch: no platforms!");
            return;
        }
        mIndex = 0;
        mDelay = mStrategy.getRequestInterval();
        // The first tick runs immediately; later ticks wait mDelay.
        onSchedule(null);
    }

    private void startSchedule() {
        if(mScheduleTimer == null) {
            DGAdLog.d("startSchedual with delay:%d", mDelay);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mDelay, false);
            // One-shot timer; onSchedule replaces it after each tick to form the chain.
            mScheduleTimer.scheduleNow(); // 不循环schedule
        }
    }

    /** 每次定时器到达时, 为一个广告平台请求广告 */
    private void onSchedule(DGAdTimer timer) {
        // cacheNext runs first so the replacement timer uses the delay it just computed.
        cacheNext();
        stopSchedule();
        startSchedule();
    }

    private void stopSchedule() {
        if(mScheduleTimer != null) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    /*---------------
     |指令可加载判断|
     ---------------*/
    private boolean isOnCache(String platform) {
        String tag = mPlacementData.getSdkId(platform);
        return DGAdCacheDataBase.getInstance().has(mAdType, tag);
    }

    private boolean isOnRequest(String platform) {
        String tag = mPlacementData.getSdkId(platform);
        return mRequestMgr.hasRequest(tag);
    }

    /** 检查当前组是否需要继续缓存 */
    private boolean shouldCache() {
        if(!mRunning) return false;
        if(mListener != null && mListener.isPaused(this)) return false;

        // 缓存数量达到饱和值就暂停
        if(mStrategy.getSaturation() > 0) {
            return getCacheCount() < mStrategy.getSaturation();
        } else {
            for(int i = 0; i < mPlatforms.length; ++i) {
                if(!isOnCache(mPlatforms[i])) return true;
            }
            DGAdLog.d("mPlatforms=%d", mPlatforms.length);
            return false;
        }
    }

    /** 检查指定平台指令是否需要调用 */
    private boolean shouldCache(String platform) {
        String networkUnitId = mPlacementData.getSdkId(platform);
        // A full-screen unit id that is currently in use is not requested again.
        if(mAdType.isFullScreenAd()) {
            if(DGAdAdapter.isIdInUse(networkUnitId)) {
                return false;
            }
        }
        // A platform already cached or with a request in flight is skipped, which avoids duplicate
        // requests.
        if(isOnCache(platform) || isOnRequest(platform)) return false;

        // 中低档位且已缓存了fb广告时, 价格低于fb的平台不请求
        if(!mPlacementData.isSubs() && (mStrategy.getGrade() == DGAdCacheGroupGrade.Middle ||
                mStrategy.getGrade() == DGAdCacheGroupGrade.Low)) {
            DGAdAdapter adapter = DGAdCacheDataBase.getInstance().get(mAdType,
                    DGAdPlatform.Facebook, mStrategy.getGrade().getValue());
            if(adapter != null) {
                double price = mPlacementData.getPrice(platform);
                if(adapter.getPrice() > price) {
                    DGAdLog.d("AdTag %s %s 价格 %f < fb %f 不请求!",
                            mAdType, platform, price, adapter.getPrice());
                    return false;
                }
            }
        }
        if(mListener != null) {
            return mListener.shouldCache(platform);
        } else {
            // Without a listener no platform is ever requested.
            return false;
        }
    }

    /** 向下一个可请求的平台发起请求, 并计算下一次调用的间隔 */
    private void cacheNext() {
        // When caching is not needed, mIndex and mDelay stay as they are, so the next tick retries
        // at the same position after the same delay.
        if(!shouldCache()) return;

        // Ineligible platforms are skipped within the same tick until one request is made or the
        // list runs out.
        do {
            if(mIndex >= mPlatforms.length) break;

            String platform = mPlatforms[mIndex++];
            if(cachePlatform(platform)) break; // 只向一个平台请求广告
        } while(true);

        if(mIndex < mPlatforms.length) {
            // The multiple is in thousandths: interval 2000 with multiple 1500 gives 3000, applied
            // only when it exceeds 1000 and something is already cached.
            if((mStrategy.getDelayMultiple() > 1000) && hasCached()) {
                mDelay = (mStrategy.getRequestInterval()*mStrategy.getDelayMultiple())/1000;
                DGAdLog.d("cacheNext delay: %s %d x %d -> %d",
                        mAdType, mStrategy.getRequestInterval(),mStrategy.getDelayMultiple(),mDelay);
            } else {
                mDelay = mStrategy.getRequestInterval(); // 下一次调用的间隔
            }
        } else { // 当前轮询结束
            // Reached whenever the cursor has passed the last platform, including when the last
            // platform was just requested; the next tick then waits the round interval.
            mIndex = 0;
            mIsRound = true;
            mDelay = mStrategy.getRoundInterval(); // 所有平台轮询完毕后的间隔
        }
    }

    /** 为指定的平台请求广告 */
    private boolean cachePlatform(String platform) {
        if(shouldCache(platform)) {
            DGAdLog.d("cachePlatform:%s, ad=%s", platform, mAdType);
            DGAdAdapter adapter = mListener.adapterForPlatform(platform);
            if(adapter != null) {
                adapter.setIsSubs(mPlacementData.isSubs());
                adapter.setGrade(mStrategy.getGrade());
                adapter.setFloorEcpm(mPlacementData.getPrice(platform));
                adapter.setFrozenMs(mStrategy.getFrozenMs());
                adapter.setFrozenReqNums(mStrategy.getFrozenReqNums());
                if(mPlacementData.isSubs()) {
                    adapter.setDiscount(mPlacementData.getOption().getSubsDiscount());
                }

                DGAdRequest request = DGAdRequest.build(adapter, this, 0, 20000);
                // The request id is the SDK id; onRequestWillSent uses it to detect that the ad is
                // already cached.
                request.setRequestId(mPlacementData.getSdkId(platform));
                mRequestMgr.addRequest(request);
                return true;
            } else {
                DGAdLog.e("adapterForPlatform %s is null!", platform);
                return false;
            }
        }
        return false;
    }

    /**
     * Counts at most one round per finished pass, on the first load or failure after it.
     */
    private void checkRound() {
        if(mIsRound) {
            mIsRound = false;
            mRounds++;
        }
    }

    /*--------------------
     | DGAdRequest Delegate |
     --------------------*/
    @Override
    public void onRequestLoaded(DGAdRequest request) {
        checkRound();
        if(mListener != null) mListener.onRequestLoaded(request);
        // An adapter invalidated while loading is not cached; its request is destroyed instead.
        if(!request.getAdapter().isInvalidated()) {
            DGAdCacheDataBase.getInstance().pushCache(request.getAdapter());
        } else {
            request.invalidate();
        }
    }

    @Override
    public void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode errorCode) {
        checkRound();
        if(mListener != null) mListener.onRequestFailedToLoad(request, errorCode);
        request.invalidate();
    }

    @Override
    public DGAdRequest.Code onRequestWillSent(DGAdRequest request) {
        // Conditions are rechecked at send time because state may change while the request waits
        // in the queue.
        if(!shouldCache()) {
            DGAdLog.d("AdTag %s 跳过:%s", mAdType, request.getAdapter().getPlatformId());
            return DGAdRequest.Code.Skip;
        }
        // 全屏广告正在使用中则跳过
        if(mAdType.isFullScreenAd() && DGAdAdapter.isInUse(request.getAdapter())) return DGAdRequest.Code.Skip;
        // Already cached under this id, so the request is discarded rather than deferred.
        if(DGAdCacheDataBase.getInstance().has(mAdType, request.getRequestId())) {
            return DGAdRequest.Code.Discard;
        }

        // A frozen SDK unit is skipped, not discarded.
        if(DGAdAdapter.getSdkFrozenMs(request.getAdapter().getNetworkUnitId()) > 0) return DGAdRequest.Code.Skip;

        // The listener's adapter filter runs last, after all the group's own checks pass.
        if(mListener != null && !mListener.shouldCacheAdpater(request.getAdapter())) return DGAdRequest.Code.Discard;

        return DGAdRequest.Code.Send;
    }

    /** 第一次超时时仅在mDiscardTimeout开启时移除并销毁, 第二次超时见onRequestDiscard */
    @Override
    public void onRequestTimeout(DGAdRequest request) {
        DGAdLog.d("AdTag %s 请求%s 1次超时!", mAdType, request.getAdapter().getPlatformId());
        // Without mDiscardTimeout the request is left in place after a first timeout.
        if(mDiscardTimeout) {
            DGAdLog.d("AdTag %s 请求%s 1次超时后被移除", mAdType, request.getAdapter().getPlatformId());
            if(mListener != null) {
                mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
            }
            request.invalidate();
        }
    }

    @Override
    public void onRequestDiscard(DGAdRequest request) {
        // A second timeout always reports NETWORK_TIMEOUT to the listener and destroys the
        // request.
        DGAdLog.d("AdTag %s 请求%s 2次超时后被移除", mAdType, request.getAdapter().getPlatformId());
        if(mListener != null) {
            mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
        }
        request.invalidate();
    }
}
