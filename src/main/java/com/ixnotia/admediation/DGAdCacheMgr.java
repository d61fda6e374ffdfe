/*
 * Keeps an ad type's cache filled for one placement by building one cache group per non-empty
 * strategy, sorted by grade, plus an optional bid group and a lazily created subs group. The
 * groups report load results back through the listener callbacks, and those callbacks funnel into
 * handleAdLoad, which may unlock the low group, launch the bid group and then enable the subs
 * group. isPaused and shouldCacheAdpater are asked by the groups before requesting or caching, and
 * they consult the shared DGAdCacheDataBase singleton. The lifecycle methods fan out to every
 * group that currently exists, and invalidate drops all of them.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.bidding.DGAdBidCacheGroup;
import com.ixnotia.admediation.bidding.DGAdBidRequest;
import com.ixnotia.admediation.bidding.DGAdBidRequestMgr;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DGAdCacheMgr implements DGAdBidCacheGroup.Listener {

    public DGAdType getAdType() {
        return mAdType;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Stays null until setListener is called; while unset, shouldCache answers false and
     * adapterForPlatform answers null.
     */
    private Listener mListener = null;
    /**
     * Starts as an empty array, so the loops in the lifecycle methods run zero times when the
     * constructor returns early or after invalidate.
     */
    private DGAdCacheGroup[] mGroups = new DGAdCacheGroup[0];
    private DGAdBidCacheGroup mBidGroup;
    private DGAdXCacheGroup mSubsGroup;
    private DGAdPlacementData mData;
    private DGAdPlacementData mDataSubs;
    private DGAdType mAdType;
    /**
     * Static, so the value read from remote config is cached once and shared by every instance; -1
     * means not yet read.
     */
    private static int sRoundSubs = -1;
    /**
     * Per-instance cache of the round threshold for launching the bid group; -1 means not yet
     * read.
     */
    private int mRoundFB = -1;
    private DGAdRequestMgr mRequestMgr;
    /**
     * Set once by enableSubs; afterwards checkSubs returns immediately, so subs are enabled at
     * most once per instance.
     */
    private boolean mSubsEnabled = false;

    public DGAdCacheMgr(String placementId, DGAdPlacementData data, DGAdPlacementData dataSubs, DGAdRequestMgr requestMgr, DGAdBidRequestMgr bidMgr) {
        mData = data;
        mDataSubs = dataSubs;
        mRequestMgr = requestMgr;
        mAdType = DGAdConfig.getAdType(placementId);

        // Returning here leaves mGroups empty and skips building the bid group, even when the data
        // has bidding.
        DGAdStrategy[] strategies = mData.getStrategies();
        if (null == strategies || strategies.length == 0) {
            DGAdLog.e("getStrategies is empty!");
            return;
        }
        List<DGAdCacheGroup> list = new ArrayList<>();
        for (int i = 0; i < strategies.length; i++) {
            DGAdStrategy strategy = strategies[i];
            // Strategies with no platforms get no group at all.
            if (strategy.getPlatforms().length == 0) {
                continue;
            }

            DGAdCacheGroup group = DGAdCacheGroup.build(mAdType, strategy, mRequestMgr, this);
            group.setPlacementData(mData);
            group.setDiscardTimeout(mData.isSubs());
            // For non-subs data the low group starts locked; handleAdLoad can unlock it later and
            // onAdapterCached locks it again.
            if (!mData.isSubs() && group.getStrategy().getGrade() == DGAdCacheGroupGrade.Low) {
                group.setLock(true);
                DGAdLog.d("AdTag %s admob低级组锁默认打开! lock=%s", mAdType, group.isLock());
            }
            list.add(group);
        }
        // Ascending by grade value, so launch order follows grade and getGroup returns the first
        // group of a grade in that order.
        Collections.sort(list, new Comparator<DGAdCacheGroup>() {
            @Override
            public int compare(DGAdCacheGroup gp1, DGAdCacheGroup gp2) {
                return (int) (gp1.getStrategy().getGrade().getValue() - gp2.getStrategy().getGrade().getValue());
            }
        });
        DGAdCacheGroup[] groups = new DGAdCacheGroup[list.size()];
        mGroups = list.toArray(groups);

        // The bid group is built only after the regular groups and is not launched here; launch or
        // handleAdLoad starts it.
        if (data.hasBidding()) {
            mBidGroup = DGAdBidCacheGroup.build(mAdType, mData, mRequestMgr, bidMgr, this);
            mBidGroup.setDiscardTimeout(false);
        }
    }

    /**
     * Invalidating first stops the groups while the request manager is still set; afterwards
     * onAdLoaded and onAdFailedToLoad take their else branch.
     */
    public void destroy() {
        invalidate();
        mListener = null;
        mRequestMgr = null;
    }

    public boolean isRunning() {
        for (DGAdCacheGroup g : mGroups) {
            if (g.isRunning()) {
                return true;
            }
        }
        if (null != mBidGroup && mBidGroup.isRunning()) {
            return true;
        }
        if (null != mSubsGroup && mSubsGroup.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * The bid group is launched directly only when no regular group exists; otherwise handleAdLoad
     * launches it once the high group qualifies. The subs group is never launched here.
     */
    public void launch() {
        for (DGAdCacheGroup g : mGroups) {
            g.launch();
        }
        if (mGroups.length == 0 && mBidGroup != null) {
            mBidGroup.launch();
        }
    }

    public void pause() {
        for (DGAdCacheGroup g : mGroups) {
            g.pause();
        }
        if (null != mBidGroup) {
            mBidGroup.pause();
        }
        if (null != mSubsGroup) {
            mSubsGroup.pause();
        }
    }

    public void resume() {
        for (DGAdCacheGroup g : mGroups) {
            g.resume();
        }
        if (null != mBidGroup) {
            mBidGroup.resume();
        }
        if (null != mSubsGroup) {
            mSubsGroup.resume();
        }
    }

    public void stop() {
        for (DGAdCacheGroup g : mGroups) {
            g.stop();
        }
        if (null != mBidGroup) {
            mBidGroup.stop();
        }
        if (null != mSubsGroup) {
            mSubsGroup.stop();
        }
    }

    /**
     * Clearing the references after invalidating means later isRunning returns false and a
     * repeated call touches no old group.
     */
    public void invalidate() {
        for (DGAdCacheGroup g : mGroups) {
            g.invalidate();
        }
        if (null != mBidGroup) {
            mBidGroup.invalidate();
        }
        if (null != mSubsGroup) {
            mSubsGroup.invalidate();
        }
        mBidGroup = null;
        mSubsGroup = null;
        mGroups = new DGAdCacheGroup[0];
    }

    public boolean hasRequest(final String requestId) {
        if (mRequestMgr != null) {
            return mRequestMgr.hasRequest(requestId);
        }
        return false;
    }

    /**
     * Returns the first group with that grade, or null when none was built, so callers must check
     * for null.
     */
    protected DGAdCacheGroup getGroup(DGAdCacheGroupGrade grade) {
        for (DGAdCacheGroup g : mGroups) {
            if (g.getStrategy().getGrade() == grade) {
                return g;
            }
        }
        return null;
    }

    public interface Listener {

        boolean shouldCache(String label);

        DGAdAdapter adapterForPlatform(String label);

        void subsDidLaunch();
    }

    /**
     * Gated on the high group's round count; with the default threshold of 3, a high group
     * reporting 3 or more rounds enables subs.
     */
    private void checkSubs() {
        if (mSubsEnabled) {
            return;
        }
        DGAdCacheGroup group = getGroup(DGAdCacheGroupGrade.High);
        if (null == group) {
            return;
        }
        if (group.getRounds() >= getRoundSubs()) {
            enableSubs();
        }
    }

    /**
     * The flag is set before the data checks, so even when no subs group can be built the listener
     * is still told once and checkSubs stops retrying.
     */
    private void enableSubs() {
        mSubsEnabled = true;
        // A subs group is created only when subs data exists with at least one strategy and one
        // priority, and only if none exists yet.
        if (null != mDataSubs && null == mSubsGroup) {
            if (mDataSubs.getStrategies().length > 0 && mDataSubs.getPriorities().length > 0) {
                mSubsGroup = new DGAdXCacheGroup(mDataSubs, mRequestMgr, this);
                mSubsGroup.launch();
            }
        }

        if (null != mListener) {
            mListener.subsDidLaunch();
        }
    }

    /**
     * handleAdLoad runs before the result is forwarded, so lock, bid and subs decisions use this
     * result first; without a request manager the adapter is invalidated and the state assertion
     * fails.
     */
    public void onAdLoaded(DGAdAdapter adapter) {
        handleAdLoad(adapter, null);
        if (null != mRequestMgr) {
            mRequestMgr.onAdRequestLoaded(adapter);
        } else {
            adapter.invalidate();
            DGAdAssert.checkState(false);
        }
    }

    @Override
    public void onRequestLoaded(DGAdRequest request) {
    }

    public void onAdFailedToLoad(DGAdAdapter adapter, DGAdErrorCode error) {
        handleAdLoad(adapter, error);
        if (null != mRequestMgr) {
            mRequestMgr.onAdRequestFailed(adapter, error);
        } else {
            adapter.invalidate();
            DGAdAssert.checkState(false);
        }
    }

    /**
     * Only network timeouts are fed into handleAdLoad here; other request failures change nothing
     * in this class.
     */
    @Override
    public void onRequestFailedToLoad(DGAdRequest request, DGAdErrorCode error) {
        if (DGAdErrorCode.NETWORK_TIMEOUT == error) {
            handleAdLoad(request.getAdapter(), error);
        }
    }

    /**
     * db.invalidate returns false when the adapter is not in the cache, in which case the adapter
     * is invalidated directly so it is not left alive.
     */
    public void onCacheExpired(DGAdAdapter adapter) {
        DGAdSetting.setExceptionCustomKey("expired", adapter.getPlatformId());

        DGAdCacheDataBase db = DGAdCacheDataBase.getInstance();
        if (!db.invalidate(adapter)) {
            DGAdLog.e("onCacheExpired: %s is not in cache!", adapter.getPlatformId());
            adapter.invalidate();
        }
    }

    /**
     * Any cached adapter locks the low group, which makes isPaused hold it.
     */
    public void onAdapterCached(DGAdAdapter adapter) {
        DGAdCacheGroup lowGouop = getGroup(DGAdCacheGroupGrade.Low);
        if (null != lowGouop && !lowGouop.isLock()) {
            lowGouop.setLock(true);
            DGAdLog.d("AdTag %s 已有填充打开低级组的锁 lock=%s", mAdType, lowGouop.isLock());
        }

        // Pending entries are removed by platform and price for one platform only.
        if (null != mRequestMgr && adapter.getPlatform()==DGAdPlatform.Admob) {
            mRequestMgr.removePending(adapter.getPlatform(), adapter.getPrice());
        }
        if (null != mSubsGroup) {
            mSubsGroup.onAdapterCached(adapter);
        }
    }

    public void onCacheRemove(DGAdAdapter adapter) {
        if (null != mBidGroup) {
            mBidGroup.onCacheRemove(adapter);
        }
        if (null != mSubsGroup) {
            mSubsGroup.onCacheRemove(adapter);
        }
    }

    @Override
    public void onBidRequestLoaded(DGAdBidRequest request) {
        DGAdLog.d("onBidRequestLoaded:%s %s price=%f", request.getAdapter().getPlatformId(), request.getAdapter().getAdType(), request.getAdapter().getBid().getPrice());
    }

    @Override
    public void onBidRequestFailed(DGAdBidRequest request, String error) {
    }

    /**
     * Three steps run in order: possibly unlock the low group, possibly launch the bid group, then
     * check whether subs should start.
     */
    private void handleAdLoad(DGAdAdapter adapter, DGAdErrorCode error) {

        // For non-subs data, a middle-grade result from the last platform listed in the middle
        // group unlocks a locked low group, but only when nothing is cached for this ad type.
        if (!mData.isSubs() && DGAdCacheGroupGrade.Middle == adapter.getGrade()) {
            DGAdCacheGroup lowGouop = getGroup(DGAdCacheGroupGrade.Low);
            if (null != lowGouop && lowGouop.isLock()) {
                DGAdCacheGroup middleGouop = getGroup(DGAdCacheGroupGrade.Middle);
                String[] platforms = middleGouop.getPlatforms();
                String curPlatform = adapter.getPlatformId();
                if (platforms.length > 0 && curPlatform.equals(platforms[platforms.length - 1])) {
                    if (!DGAdCacheDataBase.getInstance().has(mAdType)) {
                        lowGouop.setLock(false);
                        DGAdLog.d("AdTag %s admob中级%s请求返回,关闭低级组的锁 lock=%s", mAdType, adapter.getPlatformId(), lowGouop.isLock());
                    }
                }
            }
        }
        // The bid group starts once the first high group has reached getRoundFB rounds or holds a
        // cache; with the default 3, a high group at 2 rounds and no cache breaks out without
        // launching.
        if (null != mBidGroup && !mBidGroup.isRunning()) {
            for (DGAdCacheGroup g : mGroups) {
                if (g.getStrategy().getGrade() == DGAdCacheGroupGrade.High) {
                    if (g.getRounds() >= getRoundFB() || g.hasCached()) {
                        if (g.getRounds() >= getRoundFB()) {
                            DGAdLog.d("AdTag %s admob %s 请求次数 %d >= %d, 启动fb!", mAdType, g.getStrategy().getGrade(), g.getRounds(), getRoundFB());
                        } else if (g.hasCached()) {
                            DGAdLog.d("AdTag %s admob %s 已有缓存, 启动fb!", mAdType, g.getStrategy().getGrade(), g.getRounds(), getRoundFB());
                        }
                    } else {
                        break;
                    }
                    DGAdLog.d("AdTag 启动核心竞价组: %s", mAdType, mBidGroup.getPlatforms());
                    mBidGroup.launch();
                    break;
                }
            }
        }

        // Runs on every load result, success or failure, so subs can be enabled by failures alone
        // once enough rounds pass.
        checkSubs();
    }

    @Override
    public boolean shouldCache(String label) {
        if (null != mListener) {
            return mListener.shouldCache(label);
        }
        return false;
    }

    /**
     * Low-grade adapters are declined when the cache already holds a fill: for subs adapters any
     * entry of this ad type counts, for others only high or middle entries, with both grade values
     * OR-ed into one mask.
     */
    @Override
    public boolean shouldCacheAdpater(DGAdAdapter adpater) {
        if (DGAdCacheGroupGrade.Low == adpater.getGrade()) {
            boolean has = adpater.isSubs()
                    ? DGAdCacheDataBase.getInstance().has(mAdType)
                    : DGAdCacheDataBase.getInstance().hasGrades(mAdType, DGAdCacheGroupGrade.High.getValue() | DGAdCacheGroupGrade.Middle.getValue());
            if (has) {
                DGAdLog.d("pause low %s req subs=%s %s", mAdType, adpater.isSubs(), adpater.getPlatformId());
                return false;
            }
        }
        return true;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String label) {
        if (null != mListener) {
            return mListener.adapterForPlatform(label);
        }
        return null;
    }

    /**
     * Returning true holds the group's next request; subs groups are never held, and the call is
     * recorded as an exception.
     */
    @Override
    public boolean isPaused(DGAdCacheGroup group) {
        DGAdCacheDataBase db = DGAdCacheDataBase.getInstance();
        if (group.isSubs()) {
            DGAdSetting.recordException("isPaused");
            return false;
        }
        if (DGAdCacheGroupGrade.High == group.getStrategy().getGrade()) {
            return false;
        } else if (DGAdCacheGroupGrade.Middle == group.getStrategy().getGrade()) {
            // When a bid group exists but is not bidding yet, the middle group waits for it.
            if (hasBidding()) {
                if (!isBidding()) {
                    DGAdLog.d("AdTag %s fb 未请求过, 不请求中级组", mAdType);
                    return true;
                }
            }
            // A high-grade fill from either of the two platforms checked here makes requesting the
            // middle group unnecessary.
            if (db.has(mAdType, DGAdPlatform.Admob.getValue(), DGAdCacheGroupGrade.High.getValue())) {
                DGAdLog.d("AdTag %s 已有admob高级填充, 不请求中级组", mAdType);
                return true;
            }
            if (db.has(mAdType, DGAdPlatform.Facebook.getValue(), DGAdCacheGroupGrade.High.getValue())) {
                DGAdLog.d("AdTag %s 已有fb高级填充, 不请求中级组", mAdType);
                return true;
            }
        }
        // The low group is held while locked, or while any high or middle entry is cached, counted
        // with the same OR-ed grade mask.
        if (DGAdCacheGroupGrade.Low == group.getStrategy().getGrade()) {
            if (group.isLock()) {
                DGAdLog.d("AdTag %s admob低级组已锁, 不请求低级组", mAdType);
                return true;
            }
            int count = db.count(mAdType, DGAdCacheGroupGrade.High.getValue() | DGAdCacheGroupGrade.Middle.getValue());
            if (count > 0) {
                DGAdLog.d("AdTag %s 高中级填充(%d个),不请求低级组", mAdType, count);
                return true;
            }
        }
        return false;
    }

    /**
     * Read lazily from remote config with a default of 3 and cached in mRoundFB.
     */
    private int getRoundFB() {
        if (-1 == mRoundFB) {
            mRoundFB = Integer.valueOf(DGAdRemoteConfig.getInstance().getIntForKey("ad_round_fb", 3));
        }
        return mRoundFB;
    }

    public boolean hasBidding() {
        return null != mBidGroup;
    }

    public boolean isBidding() {
        return hasBidding() && mBidGroup.isBidding();
    }

    private static int getRoundSubs() {
        if (-1 == sRoundSubs) {
            sRoundSubs = Integer.valueOf(DGAdRemoteConfig.getInstance().getIntForKey("ad_round_subs", 3));
        }
        return sRoundSubs;
    }
}
