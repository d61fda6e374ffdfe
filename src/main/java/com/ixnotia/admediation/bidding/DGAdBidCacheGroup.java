/*
 * Runs timed, round-robin bidding for one ad type across the platforms configured for a placement,
 * and turns winning bids into ordinary ad load requests. A schedule timer calls onSchedule. It
 * picks the next platform and queues a DGAdBidRequest with the bid request manager. The bid result
 * comes back through the DGAdBidRequest.Listener callbacks, where price grades and the shared
 * DGAdCacheDataBase decide win or loss. A win goes through cachePlatform into a DGAdRequest, whose
 * DGAdRequest.Listener callbacks push the loaded ad into the cache. Those callbacks also stretch
 * or reset the polling interval, and some wins pause bidding until onCacheRemove sees a Facebook
 * ad leave the cache.
 */
package com.ixnotia.admediation.bidding;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdCacheGroup;
import com.ixnotia.admediation.DGAdPlacementData;
import com.ixnotia.admediation.DGAdRequest;
import com.ixnotia.admediation.DGAdRequestMgr;
import com.ixnotia.admediation.IAdGroup;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class DGAdBidCacheGroup
implements IAdGroup, DGAdRequest.Listener, DGAdBidRequest.Listener {

    /**
     * Adds bid result callbacks to the cache group listener. onBidRequestFailed also receives bid
     * discards, and bid timeouts when mDiscardTimeout is set.
     */
    public interface Listener extends DGAdCacheGroup.Listener {
        void onBidRequestLoaded(DGAdBidRequest request);
        void onBidRequestFailed(DGAdBidRequest request, String error);
    }

    // data
    private boolean mPaused = false;
    private boolean mRunning = false;
    /**
     * When true, one timeout of a bid or ad request is reported as a failure and the request is
     * invalidated. When false, a bid timeout only lengthens the interval and an ad timeout is only
     * logged.
     */
    private boolean mDiscardTimeout = false;
    /**
     * Cleared by some wins on a platform that is already cached. While false, onSchedule keeps
     * re-arming its timer but sends no bids, and only onCacheRemove sets it back to true.
     */
    private boolean mBidRequest = true; // 是否允许发起竞价
    /**
     * Set by the first bid success or failure and never cleared in this class; timeouts and
     * discards do not set it.
     */
    private boolean mIsBidding = false; // 是否已经参与过 bidding
    private int mIndex = 0; // 轮询索引
    private long mInterval = 0; // 轮询周期,单位 ms
    /**
     * Counts consecutive bid failures, timeouts and discards. It multiplies the break interval and
     * is reset to 0 only by a successful bid.
     */
    private int mBidFailures = 0; // 竞价失败计数
    private DGAdType mAdType;
    private DGAdTimer mScheduleTimer = null;
    private DGAdTimer mLaunchTimer = null; // 启动延迟定时器
    private DGAdRequestMgr mRequestMgr;
    private DGAdBidRequestMgr mBidRequestMgr;
    private Listener mListener;
    private DGAdPlacementData mPlacementData;
    private String[] mPlatforms; // 参与 bidding 的平台列表,bidding 顺序

    /**
     * 创建竞价缓存组
     */
    public static DGAdBidCacheGroup build(DGAdType adType,
                                          DGAdPlacementData pdata,
                                          DGAdRequestMgr requestMgr,
                                          DGAdBidRequestMgr bidRequestMgr,
                                          Listener listener) {
        DGAdBidCacheGroup group = new DGAdBidCacheGroup();
        group.mAdType = adType;
        group.mPlacementData = pdata;
        group.mListener = listener;
        group.mRequestMgr = requestMgr;
        group.mBidRequestMgr = bidRequestMgr;
        // The order of this array is the order in which onSchedule goes round the platforms.
        group.mPlatforms = pdata.getBidConfig().getPlatforms();
        return group;
    }

    /**
     * IAdGroup 接口实现
     */

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    public boolean isBidding() {
        return mIsBidding;
    }

    /**
     * 开启bidding,开始按设定的频率竞价
     */
    @Override
    public void launch() {
        // 检测平台存在性
        if (mPlatforms.length == 0) {
            // With no platforms mRunning stays false, so later pause and resume calls return at
            // once.
            DGAdLog.e("AdTag %s bidding 启动失败!", mAdType);
            return;
        }
        // 竞价
        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        // Every launch starts again from the first platform.
        mIndex = 0;
        mInterval = bo.getInterval();
        mRunning = true;
        if (bo.getDelay() > 0) { // 延迟启动
            // A second launch while the delay is still pending keeps the existing timer. The delay
            // is in ms and is logged in seconds, so 15000 logs as 15.
            if (mLaunchTimer == null) {
                DGAdLog.d("AdTag %s bidding 延迟 %ds 启动",
                        mAdType,
                        bo.getDelay() / 1000);
                mLaunchTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        // Clearing the field before onSchedule lets resume and stop see that the
                        // delay is over; onSchedule then creates the regular schedule timer.
                        mLaunchTimer = null; // 自我释放
                        onSchedule(timer);
                    }
                }, bo.getDelay(), false);
                mLaunchTimer.scheduleNow();
            }
        } else {
            startSchedule();
        }
    }

    @Override
    public void pause() {
        if (!mRunning) return;
        mPaused = true;
        // The delay timer is paused rather than dropped, so that resume continues it instead of
        // starting the schedule early.
        if (mLaunchTimer != null) mLaunchTimer.pause();
        stopSchedule();
    }

    @Override
    public void resume() {
        if (!mRunning) return;
        mPaused = false;
        // While the launch delay is pending only that timer continues; the regular schedule starts
        // when it fires.
        if (mLaunchTimer != null) mLaunchTimer.resume();
        else startSchedule();
    }

    @Override
    public void stop() {
        if (mLaunchTimer != null) {
            mLaunchTimer.invalidate();
            mLaunchTimer = null;
        }
        stopSchedule();
        mRunning = false;
        // Removes the requests this group registered as listener from both managers.
        mRequestMgr.cancelAllRequestByLisener(this);
        mBidRequestMgr.cancelAllRequestByLisener(this);
    }

    @Override
    public void invalidate() {
        // Besides stopping, removes the cached entry of every platform sdkId and drops both
        // managers, which leaves onSchedule, isOnRequest and stop with no manager to call.
        stop();
        drainCache();
        mRequestMgr = null;
        mBidRequestMgr = null;
    }

    @Override
    public boolean hasCached() {
        // An entry under this ad type for any platform's sdkId counts, whatever its grade.
        for (String platformId: mPlatforms) {
            String sdkId = mPlacementData.getSdkId(platformId);
            if (DGAdCacheDataBase.getInstance().has(mAdType, sdkId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取相关平台列表
     */
    @Override
    public String[] getPlatforms() {
        return mPlatforms;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setDiscardTimeout(boolean b) {
        mDiscardTimeout = b;
    }

    /**
     * Private Methods
     */

    private void drainCache() {
        for (String platformId: mPlatforms) {
            String sdkId = mPlacementData.getSdkId(platformId);
            DGAdCacheDataBase.getInstance().invalidate(mAdType, sdkId);
        }
    }

    private void startSchedule() {
        // The null check keeps at most one schedule timer, so anyone who needs a new interval must
        // stop the timer first.
        if (mScheduleTimer == null) {
            DGAdLog.d("DGAdBidCacheGroup startSchedule with interval:%d %s",
                    mInterval, mAdType);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mInterval, false);
            mScheduleTimer.scheduleNow();
        }
    }

    private void stopSchedule() {
        if (mScheduleTimer != null) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    private void onSchedule(DGAdTimer timer) {
        // The timer is rebuilt on each tick so that it picks up any interval change since the last
        // tick. This happens before the short-circuit, so the group keeps ticking while bidding is
        // paused.
        stopSchedule();
        startSchedule();
        // 短路
        if (!mBidRequest) return;
        // 竞价逻辑
        String platformId = mPlatforms[mIndex++]; // 轮询
        String sdkId = mPlacementData.getSdkId(platformId);
        if (mIndex >= mPlatforms.length) mIndex = 0;
        // Bid requests carry the sdkId as their request id, so this check finds a bid already
        // queued for the same placement id.
        if (mBidRequestMgr.hasRequest(sdkId)) { // 去重
            DGAdLog.d("AdTag %s bidding 跳过 %s (有bidding正在请求).",
                    mAdType,
                    platformId);
        } else {
            // No bid is sent while the sdkId is in use or an ordinary ad request for it is
            // pending, because cachePlatform would refuse the win then.
            if (DGAdAdapter.isIdInUse(sdkId) || isOnRequest(platformId)) {
                DGAdLog.d("AdTag %s bidding 跳过 %s (正在加载广告/展示中).",
                        mAdType,
                        platformId);
            } else {
                bid(platformId);
            }
        }
    }

    // 调整轮询间隔,变化时重启定时器
    private void setInterval(long interval) {
        // An unchanged interval keeps the running timer, so repeated success callbacks do not
        // restart its countdown.
        if (mInterval != interval) {
            mInterval = interval;
            // While paused, only the value is stored; the startSchedule call in resume then uses
            // it.
            if (!mPaused) { // 暂停中不重启
                stopSchedule();
                startSchedule();
                DGAdLog.d("AdTag %s bidding 重启定时器:%d",
                        mAdType,
                        mInterval / 1000);
            } else {
                DGAdLog.d("AdTag %s bidding 暂停无需重启定时器", mAdType);
            }
        }
    }

    private void bid(String platformId) {
        // 发起请求
        Map<String, Object> info = mPlacementData.getPlatformInfo(platformId);
        DGAdBidAdapter adapter = new DGAdBidAdapter(platformId, info, mAdType);
        // A network unit with any positive frozen time skips this round, and the adapter built
        // here is dropped.
        if (DGAdAdapter.getSdkFrozenMs(adapter.getNetworkUnitId()) > 0) {
            DGAdLog.d("AdTag %s bidding cd中跳过 %s", mAdType, platformId);
        } else {
            DGAdLog.d("AdTag %s bidding 添加竞价请求到队列 %s", mAdType, platformId);
            // The bid request gets timeout 0 and a discard timeout of 20000 ms.
            DGAdBidRequest request = DGAdBidRequest.build(adapter,
                    this,
                    0,
                    20000);
            String sdkId = mPlacementData.getSdkId(platformId);
            request.setRequestId(sdkId);
            mBidRequestMgr.addRequest(request);
        }
    }

    private boolean isOnRequest(String platformId) {
        String sdkId = mPlacementData.getSdkId(platformId);
        return mRequestMgr.hasRequest(sdkId);
    }

    private boolean shouldCache(String platformId) {
        String sdkId = mPlacementData.getSdkId(platformId);
        // For full-screen types an sdkId in use blocks caching. A pending ad request blocks it for
        // every type, and with no listener nothing is cached.
        if (mAdType.isFullScreenAd() && DGAdAdapter.isIdInUse(sdkId)) {
            return false;
        }
        if (isOnRequest(platformId)) return false;
        if (mListener != null) {
            return mListener.shouldCache(platformId);
        }
        return false;
    }

    public void onCacheRemove(DGAdAdapter adapter) {
        // 竞价暂停时,缓存中 fb 平台广告被移除后恢复竞价
        if (!mBidRequest) {
            // Only the removal of a Facebook ad re-enables bidding, and only while bidding is
            // paused.
            if (adapter.getPlatform() == DGAdPlatform.Facebook) {
                mBidRequest = true;
                DGAdLog.d("AdTag %s bidding 缓存移除更新 %s",
                        mAdType,
                        adapter.getPlatformId());
            }
        }
    }

    private boolean cachePlatform(final DGAdBidAdapter bidAdapter) {
        String platformId = bidAdapter.getPlatformId();
        if (shouldCache(platformId)) {
            // The win is reported before the listener is asked for an adapter.
            bidAdapter.notifyWin();
            DGAdLog.d("AdTag %s bidding 添加到请求队列中:%s", mAdType, platformId);
            DGAdAdapter adapter = mListener.adapterForPlatform(platformId);
            if (adapter != null) {
                adapter.setIsSubs(false); // 竞价必不是 subs
                adapter.setBid(bidAdapter.getBid());
                DGAdCacheGroupGrade grade = mPlacementData.getGrade(bidAdapter.getBid().getPrice());
                adapter.setGrade(grade);
                // The loaded ad carries the bid, a grade recomputed from the bid price and the bid
                // payload in its info map. It uses the same sdkId request id as the bid, so the
                // duplicate check in onSchedule sees it.
                adapter.getInfo().put("bid_payload", bidAdapter.getBid().getPayload());
                DGAdRequest request = DGAdRequest.build(adapter, this, 0, 20000);
                String sdkId = mPlacementData.getSdkId(platformId);
                request.setRequestId(sdkId);
                mRequestMgr.addRequest(request);
                // Returns true only once the load request is queued; a skip or a missing adapter
                // returns false.
                return true;
            } else {
                DGAdLog.e("adapterForPlatform %s is null!", platformId);
            }
        } else {
            DGAdLog.d("DGAdBidCacheGroup skip cache:%s", platformId);
        }
        return false;
    }

    /**
     * DGAdBidRequest.Listener
     * 竞价成功-是否需要缓存
     * 竞价规则
     */
    @Override
    public void onBidRequestLoaded(DGAdBidRequest request) {
        // A success ends the failure streak, so the next failure backs off from a single break
        // interval again.
        mBidFailures = 0;

        mIsBidding = true; // 锁定竞价
        DGAdLog.d("AdTag fb竞价返回成功!");

        // Resetting to the base interval undoes any backoff, and setInterval restarts the timer
        // only if the value actually changed.
        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        // 调整下次请求时间的间隔
        this.setInterval(bo.getInterval()); // 保持固定间隔

        if (mListener != null) mListener.onBidRequestLoaded(request);

        // 竞价规则:
        // 情况0：请求所属平台未在缓存中-按出价等级校验后缓存
        // 情况1：请求所属平台已在缓存中-按等级及出价与已缓存广告比较

        DGAdBidAdapter adapter = request.getAdapter();
        DGAdCacheGroupGrade grade = mPlacementData.getGrade(adapter.getBid().getPrice());
        // A price that maps to no grade is a loss.
        if (grade == null) {
            adapter.notifyLoss();
            return;
        }

        DGAdCacheDataBase cdb = DGAdCacheDataBase.getInstance();
        // Case 0: no ad from this platform is cached yet for this ad type.
        if (!cdb.hasPlatforms(mAdType, adapter.getPlatform().getValue())) { // 情况0
            // 高级等级: 缓存已有两个及以上时,出价需不低于排序后第二个缓存的价格
            if (DGAdCacheGroupGrade.High == grade) {
                ArrayList<DGAdAdapter> caches = cdb.get(mAdType);
                DGAdCacheDataBase.sort(caches);
                // A High bid is compared only when at least two ads are cached, against the second
                // entry after sorting. For example, if the sort leaves prices 5, 3, 2, a bid of 3
                // wins and 2.9 loses. With fewer than two cached ads it falls through to
                // cachePlatform below.
                if (caches.size() >= 2) {
                    if (adapter.getBid().getPrice() >= caches.get(1).getPrice()) {
                        cachePlatform(adapter);
                    } else {
                        adapter.notifyLoss();
                    }
                    return;
                }
            } else if (cdb.countHigher(mAdType, adapter.getBid().getPrice()) > 0) {
                // [0]排除,比当前等级高的广告
                adapter.notifyLoss();
                // A Middle or Low bid loses when any cached ad has a higher price. High bids never
                // reach this check.
                return;
            } else if (DGAdCacheGroupGrade.Low == grade &&
                    (new Random().nextInt(100) < bo.getLosePR())) { // 随机放弃逻辑
                // A Low bid that passes may still lose at random. nextInt(100) yields 0 to 99, so
                // the default losePR of 10 rejects 0 to 9, one draw in ten.
                adapter.notifyLoss();
                return;
            }
            // Reached by High bids with fewer than two cached ads and by Middle or Low bids that
            // passed both checks.
            cachePlatform(adapter);
        } else {
            // Case 1: this platform's cached ad is looked up across all grades and used as the
            // baseline.
            DGAdAdapter res = cdb.get(mAdType, adapter.getPlatform(), DGAdCacheGroupGrade.allValues());
            if (res != null) {
                // A grade value numerically smaller than the cached ad's is queued outright, and
                // bidding pauses.
                if (grade.getValue() < res.getGrade().getValue()) {
                    // 情况2 直接添加到缓存队列
                    mBidRequest = false; // 暂停竞价
                    cachePlatform(adapter);
                } else if (res.getGrade() == grade) {
                    // 情况1.1 命中广告等级不变
                    // 高级逻辑
                    if (DGAdCacheGroupGrade.High == grade) {
                        // With the same High grade, the bid must reach the price of the last High
                        // entry after sorting.
                        ArrayList<DGAdAdapter> hads = cdb.getGrades(mAdType, DGAdCacheGroupGrade.High.getValue());
                        DGAdCacheDataBase.sort(hads);
                        if (!hads.isEmpty()) {
                            DGAdAdapter hres = hads.get(hads.size() - 1);
                            // 出价不低于排序后最后一个高级缓存的价格才缓存
                            if (adapter.getBid().getPrice() >= hres.getPrice()) {
                                mBidRequest = false; // 缓存有高级-暂停竞价
                                cachePlatform(adapter);
                            } else {
                                adapter.notifyLoss();
                            }
                        } else {
                            DGAdLog.e("逻辑分支校验失败: 取不到高级缓存!");
                        }
                        return;
                    }
                    // 普通逻辑
                    // 底价提升规则检验
                    float rate = 1.0f;
                    // The same Middle or Low grade needs a raise over the cached price. With a
                    // cached 2.0 and the default Middle step of 0.10 the bid must reach 2.2; the
                    // Low step of 0.15 needs 2.3.
                    if (DGAdCacheGroupGrade.Middle == grade) {
                        rate = 1 + bo.getUpMiddlePercent();
                    } else {
                        rate = 1 + bo.getUpLowPercent();
                    }
                    if (adapter.getBid().getPrice() >= res.getPrice() * rate) {
                        mBidRequest = false; // 暂停竞价
                        cachePlatform(adapter);
                    } else {
                        adapter.notifyLoss();
                    }
                } else { // 情况1.2 降级
                    adapter.notifyLoss();
                }
            } else {
                DGAdLog.e("逻辑分支校验失败: 取不到缓存!");
            }
        }
    }

    // 竞价失败->拉长周期
    @Override
    public void onBidRequestFailed(DGAdBidRequest request, String error) {
        mBidFailures++;

        mIsBidding = true; // 锁定竞价
        DGAdLog.d("AdTag fb竞价返回失败!");

        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        // The backoff grows linearly with the streak: with the default 6000 ms break interval, the
        // third consecutive failure sets 18000 ms.
        setInterval(bo.getBreakInterval() * mBidFailures);
        if (mListener != null) mListener.onBidRequestFailed(request, error);
        // The request is invalidated after the listener call, so the listener still sees its
        // adapter.
        request.invalidate();
    }

    @Override
    public void onBidRequestTimeout(DGAdBidRequest request) {
        mBidFailures++;
        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        setInterval(bo.getBreakInterval() * mBidFailures);
        // A timeout always backs off, but it ends the request only when mDiscardTimeout is set.
        if (mDiscardTimeout) {
            if (mListener != null) mListener.onBidRequestFailed(request, "onRequestTimeout");
            request.invalidate();
        }
    }

    @Override
    public void onBidRequestDiscard(DGAdBidRequest request) {
        mBidFailures++;
        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        setInterval(bo.getBreakInterval() * mBidFailures);
        if (mListener != null) mListener.onBidRequestFailed(request, "onRequestDead");
        request.invalidate();
    }

    /**
     * DGAdRequest.Listener
     * 竞价发起的请求结果
     * 请求成功：入缓存并调整下次竞价间隔
     */
    @Override
    public void onRequestLoaded(DGAdRequest request) {
        // 成功才入缓存
        if (!request.getAdapter().isInvalidated()) {
            // Only a live adapter enters the shared cache; for an invalidated one the request is
            // just released.
            DGAdCacheDataBase.getInstance().pushCache(request.getAdapter());
        } else {
            request.invalidate();
        }

        // 调整下次请求时间的间隔
        DGAdBidOption bo = mPlacementData.getOption().getBidOption();
        // After a fill the next bid waits longer; with the defaults that is 10000 + 30000 = 40000
        // ms.
        setInterval(bo.getInterval() + bo.getFilledInterval());
        if (mListener != null) mListener.onRequestLoaded(request);
    }

    @Override
    public void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode error) {
        if (mListener != null) mListener.onRequestFailedToLoad(request, error);
        request.invalidate();
    }

    @Override
    public DGAdRequest.Code onRequestWillSent(DGAdRequest request) {
        // The checks run in order. An in-use full-screen ad or a frozen unit skips this send, and
        // a refusal from the listener discards the request. Without a listener the request is
        // sent.
        if (mAdType.isFullScreenAd() &&
                DGAdAdapter.isInUse(request.getAdapter())) {
            return DGAdRequest.Code.Skip;
        }
        // 是否在 cd 中
        if (DGAdAdapter.getSdkFrozenMs(request.getAdapter().getNetworkUnitId()) > 0) {
            return DGAdRequest.Code.Skip;
        }
        if (mListener != null && !mListener.shouldCacheAdpater(request.getAdapter())) {
            return DGAdRequest.Code.Discard;
        }
        return DGAdRequest.Code.Send;
    }

    @Override
    public void onRequestTimeout(DGAdRequest request) {
        DGAdLog.d("AdTag %s 请求%s 1次超时!", mAdType, request.getAdapter().getPlatformId());
        if (mDiscardTimeout) { // 超时需要放弃处理逻辑
            DGAdLog.d("AdTag %s 请求%s 1次超时后被移除", mAdType, request.getAdapter().getPlatformId());
            // Reported as NETWORK_TIMEOUT, the same code that onRequestDiscard uses.
            if (mListener != null) mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
            request.invalidate();
        }
    }

    @Override
    public void onRequestDiscard(DGAdRequest request) {
        DGAdLog.d("AdTag %s 请求%s 2次超时后被移除", mAdType, request.getAdapter().getPlatformId());
        if (mListener != null) {
            mListener.onRequestFailedToLoad(request, DGAdErrorCode.NETWORK_TIMEOUT);
        }
        request.invalidate();
    }
}
