/*
 * Base ad placement. The constructor reads the placement's config from DGAdConfig into a main data
 * set, plus an optional "subs" data set. enableCache(true) then creates and launches a request
 * manager and a cache manager, both built lazily through the getXxxEx methods. popCache draws
 * ready adapters from the shared DGAdCacheDataBase. setCurrentAdapter tracks the adapter on screen
 * and counts subs shows in SharedPreferences, which decides whether normal or graded cache entries
 * are preferred. An optional repeating timer drives onRefresh, and destroy tears everything down
 * in reverse.
 */
package com.ixnotia.admediation;

import android.content.SharedPreferences;

import com.ixnotia.admediation.bidding.DGAdBidRequestMgr;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdStack;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.max.DGAdMaxAd;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply buildAdapter and the show and hide behaviour; here showAD, hideAD and
 * showADByPlatforms do nothing, and buildAdapter fails its state check.
 */
public class DGAdPlacement implements DGAdPlacementInterface, DGAdCacheMgr.Listener {
    private static final int DEF_REFRESH_SECS = 30;

    public static interface DGAdPlacementListener {
        void onPlacementFilled(DGAdPlacement placement, DGAdInfo dgAdInfo);
        void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo dgAdInfo);
        void onPlacementDismissed(DGAdPlacement placement, DGAdInfo dgAdInfo);
        void onPlacementClick(DGAdPlacement placement, DGAdInfo dgAdInfo, Object adInfo);
        void onPlacementImpression(DGAdPlacement placement, DGAdInfo dgAdInfo, Object adInfo);
        void onRewardedAdPlayCompleted(DGAdPlacement placement, DGAdInfo dgAdInfo);
        void onRewardedAdDidFailToPlay(DGAdPlacement placement, DGAdInfo dgAdInfo);
        void onRevenuePaid(DGAdPlacement placement, DGAdInfo dgAdInfo, Object adInfo);
        // for banner only
        public void onBannerDidRefresh(DGAdPlacement placement, String info);
        public void onBannerDidFailToRefresh(DGAdPlacement placement, String info);
    }

    protected DGAdMaxAd maxAd;

    /**
     * Adapter currently shown by this placement; while held it is flagged in use, and it is
     * invalidated when replaced or cleared.
     */
    private DGAdAdapter mCurrentAdpater;

    private String mPlacement;
    private DGAdType mAdType;
    private DGAdCacheMgr mCacheMgr;
    private DGAdRequestMgr mRequestMgr;
    private DGAdBidRequestMgr mBidRequestMgr;
    private DGAdPlacementData mData;
    /**
     * Stays null unless the ad type supports subs and the placement config holds a subs object.
     */
    private DGAdPlacementData mDataSubs;

    private boolean mEnabled;
    private boolean mAutoRefresh;
    private DGAdTimer mRefreshTimer;

    private DGAdStack<String> mTokens;

    protected DGAdPlacementListener mListener;

    /**
     * If the config has no entry for this name, the exception is recorded and mData stays null;
     * getCacheMgrEx then returns null, so enableCache(true) launches nothing.
     */
    public DGAdPlacement(final String ndcName,
                         DGAdPlacementListener listener) {
        mRefreshTimer = null;
        mCacheMgr = null;
        mCurrentAdpater = null;
        mListener = null;
        mEnabled = true;
        mAutoRefresh = false;
        mTokens = new DGAdStack<>();

        mPlacement = ndcName;
        mAdType = DGAdConfig.getAdType(ndcName);
        mListener = listener;
        JSONObject jobj = DGAdConfig.getInstance().getPlacementData(ndcName);
        if (jobj == null) {
            DGAdSetting.recordException(ndcName + " getPlacementData is null");
            return;
        }

        mData = DGAdPlacementData.build(jobj, mAdType, false);
        if (DGAdConfig.isSubsSupports(mAdType) && jobj.has(DGAdConfig.PLACEMENT_SUBS)) {
            JSONObject jobjSubs = jobj.optJSONObject(DGAdConfig.PLACEMENT_SUBS);
            if (jobjSubs != null) {
                mDataSubs = DGAdPlacementData.build(jobjSubs, mAdType, true);
            }
        }
    }

    /**
     * The in-use flag is cleared before invalidate, and the field is nulled so a second call does
     * nothing.
     */
    protected void invalidateCurrentAdapter() {
        if (mCurrentAdpater != null) {
            DGAdAdapter.setIsInUse(mCurrentAdpater, false);
            mCurrentAdpater.invalidate();
            mCurrentAdpater = null;
        }
    }

    /**
     * The previous adapter is always released first, so passing null just clears it. For a subs
     * adapter the persisted show counter is incremented. When the counter reads 0, including after
     * getSubsLimitPresent has reset an expired window, the current time is stored as the new
     * window start. For example, a count of 0 is stored as 1 with a new timestamp, while a count
     * of 2 is stored as 3 and the timestamp is left unchanged.
     */
    public void setCurrentAdapter(DGAdAdapter dgAdAdapter) {
        invalidateCurrentAdapter();
        if (dgAdAdapter == null) {
            // do not do anything
            return;
        }

        mCurrentAdpater = dgAdAdapter;
        DGAdAdapter.setIsInUse(mCurrentAdpater, true);

        if (mCurrentAdpater.isSubs()) {
            // increase subs counter
            String keyLimitCount = keyForSubsLimitPresent();
            int count = getSubsLimitPresent();
            SharedPreferences.Editor editor = DGAdUtils.getSharedPreferences().edit();
            editor.putInt(keyLimitCount, count + 1);
            if (count == 0) {
                // set subs mills if needed
                editor.putLong(keyForSubsLimitMills(), System.currentTimeMillis());
            }

            editor.apply();
        }
    }

    @Override
    public void showAD(boolean resume) {}

    @Override
    public void hideAD() {}

    @Override
    public void showADByPlatforms(long platforms) {}

    /**
     * enableCache(false) already drops the cache manager, stops the timer and hides the ad;
     * releasing the current adapter comes last.
     */
    public void destroy() {
        enableCache(false);
        stopRefreshTimer();
        setCurrentAdapter(null);
    }

    /**
     * Managers are created lazily, so only the ones that exist are paused.
     */
    public void pause() {
        if (mRequestMgr != null) {
            mRequestMgr.pause();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.pause();
        }
        if (mCacheMgr != null) {
            mCacheMgr.pause();
        }

        pauseRefreshTimer();
    }

    public void resume() {
        if (mRequestMgr != null) {
            mRequestMgr.resume();
        }
        if (mBidRequestMgr != null) {
            mBidRequestMgr.resume();
        }
        if (mCacheMgr != null) {
            mCacheMgr.resume();
        }

        resumeRefreshTimer();
    }

    // subclasses build the adapter for their ad type
    @Override
    public DGAdAdapter buildAdapter(String platform) {
        DGAdAssert.checkState(false, "override me!");
        return null;
    }

    /**
     * Config from the main data set wins; the subs data set is consulted only for platforms the
     * main set lacks, and null is returned if neither has the platform.
     */
    protected Map<String,Object> getPlatformInfo(String platform) {
        if (!mData.getPlatforms().has(platform)) {
            if (mDataSubs != null) {
                return mDataSubs.getPlatformInfo(platform);
            }
            return null;
        } else {
            return mData.getPlatformInfo(platform);
        }
    }

    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    /**
     * Turning auto refresh off stops the timer at once; turning it on does not start one, which
     * waits for startRefreshTimer.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        if (mAutoRefresh != autoRefresh) {
            mAutoRefresh = autoRefresh;
            if (!autoRefresh) {
                stopRefreshTimer();
            }
        }
    }

    public DGAdType getAdtype() {
        return mAdType;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }

    public DGAdPlacementListener getListener() {
        return mListener;
    }

    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }

    /**
     * The refresh timer calls this on each tick; the base only logs, and subclasses do the refresh
     * work.
     */
    @Override
    public void onRefresh(DGAdTimer timer) {
        DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);
    }

    public boolean hasCached() {
        return DGAdCacheDataBase.getInstance().has(mAdType);
    }

    public boolean hasCached(long grades) {
        return DGAdCacheDataBase.getInstance().hasGrades(mAdType, grades);
    }

    public boolean hasCacheByPlatforms(long platforms) {
        return DGAdCacheDataBase.getInstance().hasPlatforms(mAdType, platforms);
    }

    /**
     * A platform is cached only when the factory supports its ad platform for this placement's ad
     * type.
     */
    @Override
    public boolean shouldCache(String platform) {
        if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platform), mAdType)) {
            return false;
        }
        return true;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platform) {
        return buildAdapter(platform);
    }

    /**
     * maxAd is not assigned in this class, so nothing loads unless a subclass sets it.
     */
    @Override
    public void subsDidLaunch() {
        if(maxAd != null){
            maxAd.loadAd(DGAdUtils.getActivity());
        }
    }
    /**
     * The adapters of one grade are sorted with DGAdCacheDataBase.sort, and the first is popped by
     * its network unit id; null means that grade is empty.
     */
    private DGAdAdapter popCacheByGrade(DGAdCacheGroupGrade grade) {
        ArrayList<DGAdAdapter> list = DGAdCacheDataBase.getInstance().getGrades(mAdType,grade.getValue());
        if (list.isEmpty()) {
            return null;
        }
        DGAdCacheDataBase.sort(list);
        DGAdAdapter cache = list.get(0);
        return DGAdCacheDataBase.getInstance().pop(mAdType, cache.getNetworkUnitId());
    }

    /**
     * Normal (non-subs) entries are used only when some exist and the subs quota says subs should
     * not be shown. Otherwise grades are tried from High to Middle to Low. For example, with a max
     * of 2 subs presents and a count of 1, the graded path is taken even if normal entries exist.
     * An empty list after has() reported entries, or nothing found in any grade, is recorded as an
     * exception.
     */
    public DGAdAdapter popCache() {
        if (DGAdCacheDataBase.getInstance().has(mAdType,false) && !shouldPresentSubs()) {
            // pop normal when normal available
            ArrayList<DGAdAdapter> list = DGAdCacheDataBase.getInstance().get(mAdType, false);
            if (list.isEmpty()) {
                DGAdSetting.recordException("popCache");
                return null;
            }
            DGAdCacheDataBase.sort(list);
            DGAdAdapter cache = list.get(0);
            return DGAdCacheDataBase.getInstance().pop(mAdType, cache.getNetworkUnitId());
        } else {
            DGAdCacheGroupGrade[] grades = {
                    DGAdCacheGroupGrade.High,
                    DGAdCacheGroupGrade.Middle,
                    DGAdCacheGroupGrade.Low,
            };

            for (int i = 0; i < grades.length; ++i) {
                DGAdAdapter adapter = popCacheByGrade(grades[i]);
                if (adapter != null) {
                    return adapter;
                }
            }

            DGAdSetting.recordException("popCache: an unexpected reach code has occurred!");
            return null;
        }
    }

    /**
     * Same sort-and-pop as popCacheByGrade, restricted to the given platforms; an empty result
     * returns null without recording anything.
     */
    public DGAdAdapter popCache(long platforms) {
        ArrayList<DGAdAdapter> list = DGAdCacheDataBase.getInstance().getPlatforms(mAdType, platforms);
        if (list.isEmpty()) {
            return null;
        }
        DGAdCacheDataBase.sort(list);
        DGAdAdapter cache = list.get(0);
        return DGAdCacheDataBase.getInstance().pop(mAdType, cache.getNetworkUnitId());
    }

    /**
     * Cache events are forwarded only while a cache manager exists, which is not the case after
     * enableCache(false).
     */
    public void onAdapterCached(DGAdAdapter adapter) {
        if (mCacheMgr != null) {
            mCacheMgr.onAdapterCached(adapter);
        }
    }

    public void onAdapterRemoved(DGAdAdapter adapter) {
        if (mCacheMgr != null) {
            mCacheMgr.onCacheRemove(adapter);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The flag is set before anything else. Banner types never launch a cache here. getCacheMgrEx
     * builds the request manager too, and that manager is launched before the cache manager. On
     * disable, the listener is detached before destroy so the dying manager cannot call back into
     * this placement.
     */
    public void enableCache(boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            // A placement missing from the config, or without priorities, has no cache to launch.
            if (!getAdtype().isBanner() && getCacheMgrEx() != null) {
                getRequestMgrEx().launch();
                getCacheMgrEx().launch();
            }
        } else {
            if (mCacheMgr != null) {
                mCacheMgr.setListener(null);
                mCacheMgr.destroy();
                mCacheMgr = null;
            }
            stopRefreshTimer();

            hideAD();
        }
    }

    /**
     * A still-valid timer is resumed rather than replaced. A new repeating timer is built only
     * when the configured interval is positive; an interval of 0 or less leaves no timer.
     */
    protected void startRefreshTimer() {
        if (mAutoRefresh) {
            if (mRefreshTimer != null && mRefreshTimer.isValid()) {
                resumeRefreshTimer();
            } else {
                long interval = mData.getOption().getRefreshInterval();
                if (interval > 0) {
                    mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                        @Override
                        public void run(DGAdTimer task) {
                            onRefresh(task);
                        }
                    }, interval, true);

                    mRefreshTimer.scheduleNow();
                }
            }
        }
    }

    /**
     * Each guard ensures a timer is paused only while running and resumed only while paused.
     */
    public void pauseRefreshTimer() {
        if (mRefreshTimer != null && mRefreshTimer.isValid()
                && !mRefreshTimer.isPaused()) {
            mRefreshTimer.pause();
        }
    }

    public void resumeRefreshTimer() {
        if (mRefreshTimer != null && mRefreshTimer.isValid()
                && mRefreshTimer.isPaused()) {
            mRefreshTimer.resume();
        }
    }

    protected void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.invalidate();
            mRefreshTimer = null;
        }
    }

    /**
     * The value is in seconds; a config value of 0 or less falls back to 30, so 45 gives 45 and 0
     * gives 30.
     */
    protected long getRefreshTimeInterval() {
        long valSecs = DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "refresh_time");
        if (valSecs > 0) {
            return valSecs;
        }

        return DEF_REFRESH_SECS;
    }

    /**
     * Unlike the refresh interval, the raw config value is returned with no default.
     */
    protected long getReplaceTimeInterval() {
        return DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "b_replace_time");
    }

    /**
     * Both keys are prefixed with the placement name, so each placement has its own subs counter
     * and window.
     */
    protected String keyForSubsLimitMills() {
        return String.format("%s_tp_queue_time", mPlacement);
    }

    protected String keyForSubsLimitPresent() {
        return String.format("%s_tp_max_show", mPlacement);
    }

    /**
     * A positive count is kept only while the time elapsed since the window start is within the
     * subs limit. For example, with a limit of 3600 s and a start 2 hours ago, the delta is
     * 7,200,000 ms, which exceeds 3,600,000, so the count is written back as 0. The timestamp
     * itself is left for setCurrentAdapter to restamp.
     */
    protected int getSubsLimitPresent() {
        String keyCount = keyForSubsLimitPresent();
        SharedPreferences sp = DGAdUtils.getSharedPreferences();
        int count = sp.getInt(keyCount, 0);
        if (count > 0) {
            // check if reset is needed
            long mills = sp.getLong(keyForSubsLimitMills(), 0);
            long delta = System.currentTimeMillis() - mills;
            long expires = mData.getOption().getSubsLimitSecs() * 1000;
            if (delta > expires) {
                // reset if expired
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(keyCount, 0);
                editor.apply();
                count = 0;
            }
        }

        return count;
    }

    /**
     * A max of 0 or less disables subs. Otherwise, with a max of 2, counts of 0 and 1 give true
     * and 2 gives false until the window expires.
     */
    protected boolean shouldPresentSubs() {
        if (mData.getOption().getSubsMaxPresents() <= 0) {
            // subs not supported
            return false;
        }

        return getSubsLimitPresent() < mData.getOption().getSubsMaxPresents();
    }

    public DGAdMaxAd getMaxAd() {
        return maxAd;
    }

    public DGAdPlacementData getPlacementData() {
        return mData;
    }

    protected DGAdCacheMgr getCacheMgr() {
        return mCacheMgr;
    }

    /**
     * A manager is created only when placement data exists and lists at least one priority;
     * otherwise null is returned and creation is retried on the next call.
     */
    protected DGAdCacheMgr getCacheMgrEx() {
        if (mCacheMgr == null && mData != null) {
            if (mData.getPriorities() != null && mData.getPriorities().length > 0) {
                mCacheMgr = new DGAdCacheMgr(mPlacement, mData, mDataSubs, getRequestMgrEx(), getBidRequestMgrEx());
                mCacheMgr.setListener(this);
            }
        }

        return mCacheMgr;
    }

    /**
     * Under the Min strategy every placement shares one global manager, and no delay or interval
     * is applied to it. Otherwise banner types share the banner instance and other types get their
     * own, each taking this placement's launch delay and schedule interval. The placement is
     * registered once, because the field caches the result.
     */
    protected DGAdRequestMgr getRequestMgrEx() {
        if (mRequestMgr == null) {
            if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
                mRequestMgr = DGAdRequestMgr.getInstance();
            } else {
                if (DGAdType.Banner == mAdType || DGAdType.Hbanner == mAdType || DGAdType.Bbanner == mAdType) {
                    mRequestMgr = DGAdRequestMgr.getBannerInstance();
                } else {
                    mRequestMgr = new DGAdRequestMgr();
                }
                mRequestMgr.setLaunchDelay(mData.getOption().getLaunchDelay());
                mRequestMgr.setScheduleInterval(mData.getOption().getSchedualInterval());
            }
            mRequestMgr.addPlacemnt(mPlacement);
        }

        return mRequestMgr;
    }

    /**
     * The shared bidding manager is used only when the placement data has bidding; otherwise this
     * stays null and pause and resume skip it.
     */
    protected DGAdBidRequestMgr getBidRequestMgrEx() {
        if (mBidRequestMgr == null && mData.hasBidding()) {
            mBidRequestMgr = DGAdBidRequestMgr.getInstance();
        }

        return mBidRequestMgr;
    }

    /**
     * The base handles no load events and returns null; subclasses may return an adapter.
     */
    public DGAdAdapter onAdDidLoadEvent(DGAdEvent event) {
        return null;
    }

}
