/*
 * Schedules cache requests for one ad placement across the platforms of all its strategy grades,
 * merged into one priority-ordered list, and stops filling once the number of cached ads reaches a
 * saturation limit. launch, after an optional start delay, runs onSchedule; each tick calls
 * cacheNext, which walks the list from mIndex up to mTail and queues at most one request in the
 * request manager, then rearms a one-shot timer with the delay cacheNext picked. Before a request
 * is sent, onRequestWillSent checks saturation and the per-platform rules again, and ads that load
 * go into the shared DGAdCacheDataBase. onAdapterCached and onCacheRemove adjust mCount, restart
 * from the head and move mTail, so only platforms ranked before the earliest cached one are
 * retried. pause, resume, stop and invalidate control the timers, and invalidate also clears this
 * placement's cached entries.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告组控制器: 分三级，高中低, 若较高级别有广告，则较低级别暂停缓存
 * 缓存数量上限为 ad_subs_max（默认2）与不同平台数中的较小值
 */
public class DGAdXCacheGroup implements IAdGroup, DGAdRequest.Listener {

    /**
     * First-grade strategy; its request, round and delay-multiple intervals drive the scheduling
     * of every platform, including platforms from lower grades.
     */
    private DGAdStrategy mStrategy;
    private DGAdRequestMgr mRequestMgr;
    private DGAdPlacementData mData;
    /**
     * Platforms of every strategy, concatenated in strategy order with duplicates kept; a lower
     * index means a higher priority.
     */
    private String[] mPlatforms;
    private long mDelay = 0;
    private boolean mRunning = false;
    /**
     * Next position in mPlatforms that cacheNext will try.
     */
    private int mIndex = 0; //当前缓存进度
    /**
     * Exclusive bound for cacheNext; after a cache at index i it becomes at most i, so the cached
     * platform and everything ranked after it are not requested.
     */
    private int mTail = 0; //当前可缓存的截止位置

    /**
     * Raised in onAdapterCached and lowered in onCacheRemove; compared against mSaturation.
     */
    private int mCount = 0; //已缓存的广告的数量
    /**
     * Example: ad_subs_max unset (default 2) with platforms mapping to three distinct DGAdPlatform
     * types gives min(2, 3) = 2; if all platforms map to one type it gives 1.
     */
    private final int mSaturation; //缓存池饱和值
    private DGAdTimer mScheduleTimer = null;
    private IAdGroup.Listener mListener; //单一监听者

    /**
     * 启动延迟计时器
     */
    private DGAdTimer mLaunchTimer = null;

    public DGAdXCacheGroup(DGAdPlacementData data, DGAdRequestMgr mgr, IAdGroup.Listener listener) {

        mData = data;
        mRequestMgr = mgr;
        mListener = listener;

        // 合并所有级别的平台，按级别顺序排列
        DGAdStrategy[] strategies = data.getStrategies();
        // Requires at least one strategy; an empty array throws here.
        mStrategy = strategies[0]; //第1级
        List<String> platforms = new ArrayList<>();
        for (DGAdStrategy strategy : strategies) {

            platforms.addAll(Arrays.asList(strategy.getPlatforms()));
        }

        mPlatforms = platforms.toArray(new String[platforms.size()]);
        // At the start every platform is inside the cacheable range.
        mTail = mPlatforms.length;

        // 统计不同的平台数
        List<DGAdPlatform> banks = new ArrayList<>();
        // Counts distinct platform types, not entries, so repeated ids or several ids of one
        // network count once.
        for (String platform : platforms) {

            DGAdPlatform type = DGAdConfig.getAdPlatform(platform);
            if (!banks.contains(type)) {
                banks.add(type);
            }
        }
        mSaturation = Math.min(DGAdRemoteConfig.getInstance().getIntForKey("ad_subs_max", 2), banks.size());
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean hasCached() {

        // 查询任一平台是否有缓存
        for (String platform : mPlatforms) {

            // Returns true on the first sdk id found in the shared database, and false when there
            // are no platforms.
            String adUnitId = mData.getSdkId(platform);
            DGAdCacheDataBase database = DGAdCacheDataBase.getInstance();
            if (database.has(mData.getAdType(), adUnitId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void launch() {

        // A second launch while running is ignored.
        if (mRunning) return;
        mRunning = true;
        // The first rearm after the initial tick uses the plain request interval.
        mDelay = mStrategy.getRequestInterval();

        if (mStrategy.getStartInterval() > 0) {

            if (mLaunchTimer == null) {
                DGAdLog.d("DGAdXCacheGroup launch delay:%d %s", mStrategy.getStartInterval(), mStrategy.getGrade());
                mLaunchTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        // Cleared before the tick so that a later resume takes the startSchedule
                        // branch instead of resuming a finished timer.
                        mLaunchTimer = null;
                        onSchedule(null);
                    }
                }, mStrategy.getStartInterval(), false);
                mLaunchTimer.scheduleNow();
            }

        } else {
            onSchedule(null);
        }
    }

    private void startSchedule() {

        // Does nothing while a timer exists; the delay is whatever the last cacheNext stored in
        // mDelay.
        if (mScheduleTimer == null) {

            DGAdLog.d("DGAdXCacheGroup startSchedual with delay:%d", mDelay);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mDelay, false);

            mScheduleTimer.scheduleNow();
        }
    }

    private void onSchedule(DGAdTimer timer) {

        // The old timer must be dropped first, because startSchedule does nothing while
        // mScheduleTimer is set. When saturated, no timer is rearmed, and only resume or
        // onCacheRemove restarts scheduling.
        stopSchedule();
        if (shouldCache()) {

            cacheNext();
            startSchedule();

        } else {
            DGAdLog.d("DGAdXCacheGroup 已饱和，不填充!");
        }
    }

    private void stopSchedule() {

        if (mScheduleTimer != null) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    /**
     * 缓存池可填充
     */
    private boolean shouldCache() {
        // After stop, late timer ticks and request callbacks see the group as full and cache
        // nothing.
        if (!mRunning) return false;
        return mCount < mSaturation;
    }

    private boolean shouldCache(String platform) {
        // 检测某平台是否可填充
        // -1，是否暂停
        DGAdStrategy strategy = getStrategy(platform);
        if (isPaused(strategy)) return false;

        // -2，adUnit是否正在使用
        String adUnitId = mData.getSdkId(platform);
        if (DGAdAdapter.isIdInUse(adUnitId)) return false;

        // -3，是否已有同平台缓存
        DGAdPlatform type = DGAdConfig.getAdPlatform(platform);
        // At most one cache per network type for this ad type: any existing cache of the same type
        // blocks the platform.
        if (DGAdCacheDataBase.getInstance().hasPlatforms(mData.getAdType(), type.getValue())) return false;

        return true;
    }

    private boolean isPaused(DGAdStrategy strategy) {

        // 较高级别已有缓存时，暂停较低级别
        DGAdCacheDataBase database = DGAdCacheDataBase.getInstance();
        // High-grade platforms are never paused. Middle pauses when any High cache exists or when
        // an Admob or Facebook cache exists at Middle grade.
        if (strategy.getGrade() == DGAdCacheGroupGrade.Middle) {

            if (database.hasGrades(mData.getAdType(), DGAdCacheGroupGrade.High.getValue())) {

                DGAdLog.d("DGAdXCacheGroup isPaused:%s, Middle, ALL-High, subs", mData.getAdType());
                return true;

            } else if (database.has(mData.getAdType(), DGAdPlatform.Admob.getValue(),
                    DGAdCacheGroupGrade.Middle.getValue())) {

                DGAdLog.d("DGAdXCacheGroup isPaused:%s, Middle, Adsense-Middle, subs", mData.getAdType());
                return true;

            } else if (database.has(mData.getAdType(), DGAdPlatform.Facebook.getValue(),
                    DGAdCacheGroupGrade.Middle.getValue())) {

                DGAdLog.d("DGAdXCacheGroup isPaused:%s, Middle, Facebook-Middle, subs", mData.getAdType());
                return true;
            }

        } else if (strategy.getGrade() == DGAdCacheGroupGrade.Low) {

            // The two grade values are combined with OR so that a single hasGrades query covers
            // both High and Middle.
            long grade = DGAdCacheGroupGrade.High.getValue()
                    | DGAdCacheGroupGrade.Middle.getValue();
            if (database.hasGrades(mData.getAdType(), grade)) {

                DGAdLog.d("DGAdXCacheGroup isPaused:%s, High+Middle, subs", mData.getAdType());
                return true;
            }
        }
        return false;
    }

    /**
     * 该平台的请求是否已在{@link #mRequestMgr}中
     */
    private boolean isOnRequest(String platform) {

        String adUnitId = mData.getSdkId(platform);
        return mRequestMgr.hasRequest(adUnitId);
    }

    /**
     * 该平台是否已有缓存
     */
    private boolean isOnCache(String platform) {

        String adUnitId = mData.getSdkId(platform);
        DGAdCacheDataBase dataBase = DGAdCacheDataBase.getInstance();
        return dataBase.has(mData.getAdType(), adUnitId);
    }

    private void cacheNext() {

        // Skips platforms that already have a request and platforms that cachePlatform rejects,
        // and stops after the first one queued. Example: [A,B,C], index 0, tail 3; A is already
        // requested, B is queued, so the index ends at 2.
        while (mIndex < mTail) {

            String platform = mPlatforms[mIndex++];
            if (isOnRequest(platform)) continue;
            if (cachePlatform(platform)) {
                break;
            }
        }

        /**
         * 本轮未结束时按请求间隔调度，一轮结束后按轮次间隔调度
         */
        if (mIndex < mTail) {

            // The multiple is read in thousandths, so an interval of 10000 with a multiple of 1500
            // gives 10000*1500/1000 = 15000. It only stretches the interval (values above 1000),
            // and only while something is cached.
            if (mStrategy.getDelayMultiple() > 1000 && hasCached()) {

                mDelay = mStrategy.getRequestInterval() * mStrategy.getDelayMultiple() / 1000;
                DGAdLog.d("DGAdXCacheGroup cacheNext delay: %s %d x %d -> %d", mData.getAdType(),
                        mStrategy.getRequestInterval(), mStrategy.getDelayMultiple(), mDelay);

            } else {
                mDelay = mStrategy.getRequestInterval();
            }

        } else {

            // The whole range was scanned, so the next tick starts again from the highest-priority
            // platform after the longer round interval.
            mIndex = 0; //调度一轮完结
            mDelay = mStrategy.getRoundInterval();
        }
    }

    /**
     * 找到此id所在的分组返回，该id不存在缓存控制器中则为null
     * @param pId 要找的id
     */
    private DGAdStrategy getStrategy(String pId) {

        // Linear search that returns the first strategy listing the id, or null if no strategy
        // lists it.
        for (DGAdStrategy strategy : mData.getStrategies()) {

            for (String id : strategy.getPlatforms()) {

                if (id.equals(pId)) return strategy;
            }
        }
        return null;
    }

    /**
     * Returns true only when a request was added to the manager; failed checks or a null adapter
     * return false, so cacheNext moves on to the next platform.
     */
    private boolean cachePlatform(String platform) {

        /**
         * 检查通过后，则发起缓存广告请求
         */
        if (shouldCache(platform)) {

            DGAdLog.d("DGAdXCacheGroup cachePlatform:%s, ad=%s", platform, mData.getAdType());
            DGAdAdapter adapter = mListener.adapterForPlatform(platform);
            if (adapter != null) {

                DGAdStrategy strategy = getStrategy(platform);
                // Per-platform settings come from the platform's own strategy, not from mStrategy.
                adapter.setIsSubs(mData.isSubs());
                adapter.setFloorEcpm(mData.getPrice(platform));
                adapter.setGrade(strategy.getGrade());
                adapter.setFrozenMs(strategy.getFrozenMs());
                adapter.setFrozenReqNums(strategy.getFrozenReqNums());
                DGAdRequest request = DGAdRequest.build(adapter, this, 0, 20000L);
                // The sdk id is the request id, which is what isOnRequest matches through
                // hasRequest.
                request.setRequestId(mData.getSdkId(platform));
                mRequestMgr.addRequest(request);
                return true;

            } else DGAdLog.e("adapterForPlatform %s is null!", platform);
        }

        return false;
    }

    // --------------------------------------------------------------------+
    // ------------------------ control ------------------------------ BEGIN
    // --------------------------------------------------------------------+

    @Override
    public void pause() {

        if (!mRunning) return;
        // The launch timer is paused, not dropped; the schedule timer is discarded, and resume
        // builds a new one with the current mDelay.
        if (mLaunchTimer != null) {
            mLaunchTimer.pause();
        }
        stopSchedule();
    }

    @Override
    public void resume() {

        if (!mRunning) return;
        if (mLaunchTimer != null) {
            mLaunchTimer.resume();

        } else {
            // Called even when the group is full; the tick that follows checks shouldCache and
            // stops again.
            startSchedule();
        }
    }

    @Override
    public void stop() {

        // Timers go first and mRunning is cleared before requests are cancelled, so nothing
        // schedules new work during cancellation.
        stopSchedule();
        if (mLaunchTimer != null) {
            mLaunchTimer.invalidate();
            mLaunchTimer = null;
        }
        mRunning = false;
        mRequestMgr.cancelAllRequestByLisener(this);
    }

    @Override
    public void invalidate() {

        stop();
        drainCache();
        // After this the group must not be launched again, because cacheNext would reach the
        // now-null request manager.
        mRequestMgr = null;
    }

    private void drainCache() {

        // Removes this ad type's database entry for each platform's sdk id, including entries
        // cached by other paths under the same id.
        for (String platform : mPlatforms) {

            String adUnitId = mData.getSdkId(platform);
            DGAdCacheDataBase.getInstance().invalidate(mData.getAdType(), adUnitId);
        }
    }

    // --------------------------------------------------------------------+
    // ------------------------ control ------------------------------ END
    // --------------------------------------------------------------------+

    // --------------------------------------------------------------------+
    // ------------------------ IAdGroup ------------------------------ BEGIN
    // --------------------------------------------------------------------+

    @Override
    public String[] getPlatforms() {

        // Returns the internal array itself, not a copy.
        return mPlatforms;
    }

    public void onAdapterCached(DGAdAdapter adapter) {
        int count = mPlatforms.length;
        // Uses the first index matching the adapter's platform id; an unknown id changes nothing.
        // Example: [A,B,C] with tail 3; B cached at index 1 gives tail 1, so only A is retried.
        for (int i = 0; i < count; i++) {

            String platform = mPlatforms[i];
            if (platform.equals(adapter.getPlatformId())) {

                ++mCount;
                mIndex = 0; //从头重新调度

                // 移出队列中未调度的申请
                mRequestMgr.removePending(this);

                // 截止位置收缩到已缓存的平台
                mTail = Math.min(mTail, i);
                break;
            }
        }
    }

    public void onCacheRemove(DGAdAdapter adapter) {

        int count = mPlatforms.length;
        for (int i = 0; i < count; i++) {

            String platform = mPlatforms[i];
            if (platform.equals(adapter.getPlatformId())) {

                // The count never goes below zero; an unexpected removal is recorded as an
                // exception instead.
                if (mCount > 0) {
                    --mCount;

                } else {

                    DGAdSetting.recordException("DGAdXCacheGroup mCount <= 0");
                }

                mIndex = 0;

                /**
                 * 截止位置重新定为第一个已有缓存的平台
                 */
                mRequestMgr.removePending(this);
                // Recomputes the tail from scratch as the index of the first platform still
                // cached, or the full length if none is. Example: [A,B,C] with B removed and C
                // still cached gives tail 2.
                mTail = mPlatforms.length;
                for (int j = 0, size = mPlatforms.length; j < size; j++) {

                    final String bullet = mPlatforms[j];
                    if (isOnCache(bullet)) {

                        mTail = j;
                        break;
                    }
                }

                /**
                 * 仍可填充则继续调度
                 */
                if (shouldCache()) {
                    // Restarts filling after a removal; this does nothing if a timer is already
                    // pending.
                    startSchedule();
                }
                break;
            }
        }
    }

    // --------------------------------------------------------------------+
    // ------------------------ IAdGroup ------------------------------ END
    // --------------------------------------------------------------------+

    // --------------------------------------------------------------------+
    // --------------------- DGAdRequest.Listener -------------------- BEGIN
    // --------------------------------------------------------------------+

    @Override
    public void onRequestLoaded(DGAdRequest request) {

        // The listener is told first; the ad is cached only if its adapter was not invalidated in
        // the meantime, and otherwise the request is released.
        if (mListener != null) mListener.onRequestLoaded(request);
        if (!request.getAdapter().isInvalidated()) {
            DGAdCacheDataBase.getInstance().pushCache(request.getAdapter());

        } else {
            request.invalidate();
        }
    }

    @Override
    public void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode error) {

        if (mListener != null) mListener.onRequestFailedToLoad(request, error);
        request.invalidate();
    }

    @Override
    public DGAdRequest.Code onRequestWillSent(DGAdRequest request) {

        // 发送前再次检查：已饱和则丢弃，平台不可填充或被冻结则跳过
        if (!shouldCache()) {

            DGAdLog.d("DGAdXCacheGroup AdTag %s Discard:%s", mData.getAdType(),
                    request.getAdapter().getPlatformId());
            return DGAdRequest.Code.Discard;

        } else if (!shouldCache(request.getAdapter().getPlatformId())) {

            DGAdLog.d("DGAdXCacheGroup AdTag %s Skip:%s", mData.getAdType(),
                    request.getAdapter().getPlatformId());
            return DGAdRequest.Code.Skip;

        } else if (DGAdAdapter.getSdkFrozenMs(request.getAdapter().getNetworkUnitId()) > 0) {

            return DGAdRequest.Code.Skip;
        }

        return DGAdRequest.Code.Send;
    }

    @Override
    public void onRequestTimeout(DGAdRequest request) {

        DGAdLog.d("DGAdXCacheGroup AdTag %s 请求%s 1次超时后被移除",
                mData.getAdType(), request.getAdapter().getPlatformId());
        // A timeout is reported to the listener as a NETWORK_TIMEOUT load failure, and the request
        // is released.
        if (mListener != null) mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
        request.invalidate();
    }

    @Override
    public void onRequestDiscard(DGAdRequest request) {

        DGAdLog.d("DGAdXCacheGroup AdTag %s 请求%s 2次超时后被移除",
                mData.getAdType(), request.getAdapter().getPlatformId());
        // Reported the same way as onRequestTimeout, as a NETWORK_TIMEOUT failure.
        if (mListener != null) mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
        request.invalidate();
    }

    // --------------------------------------------------------------------+
    // --------------------- DGAdRequest.Listener -------------------- END
    // --------------------------------------------------------------------+
}
