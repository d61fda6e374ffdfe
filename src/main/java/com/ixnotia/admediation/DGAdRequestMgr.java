/*
 * Queues ad load requests and releases them one at a time from a repeating schedule, tracking
 * which requests are waiting and which are in flight. Two shared instances exist, one from
 * getInstance and one from getBannerInstance, and each has its own queues and timers. launch
 * starts the schedule, optionally after a delay. On each tick, onSchedule picks at most one
 * eligible waiting request and hands it to sendAdRequest, which moves it in flight, arms a timeout
 * or discard timer and calls loadAd. Adapter callbacks, timer expiry and the cancel methods then
 * remove the request, clear its timers, and either notify its listener or invalidate it.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdTimerGroup;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DGAdRequestMgr {
	private static long dReq;
	private static long dSchedual;

	/**
	 * Set by launch; pause and resume do nothing until it is true.
	 */
	private boolean mRunning = false;
	/**
	 * Becomes true on the first _startSchedule; after that, resume restarts the schedule directly
	 * instead of going through launch and its delay.
	 */
	private boolean mLaunched = false;
	/**
	 * Index held in DGAdTimerGroup while a schedule is registered; -1 means none is held.
	 */
	private int mTimerIndex = -1;
	private long mLaunchDelay = 0;
	/**
	 * Milliseconds between schedule ticks. It is read only when the repeating timer is created, so
	 * a change made while the timer runs applies only after the next stop and start.
	 */
	private long mScheduleInterval = 1500;
	private DGAdTimer mScheduleTimer = null;
	private Runnable mLaunchRunnable = null;
	private Runnable mScheduleRunnable = null;
	/**
	 * Requests queued but not yet sent, scanned in order on each tick.
	 */
	private ArrayList<DGAdRequest> mWaitings = new ArrayList<>();
	/**
	 * Requests sent and not yet resolved; onSchedule caps their number at twice the number of
	 * placements.
	 */
	private ArrayList<DGAdRequest> mRequestings = new ArrayList<>();
	private ArrayList<String> mPlacements = new ArrayList<>();
	/**
	 * Timeout timers keyed by request; onTimeout removes a request's entry before putting its
	 * discard timer in mDiscardTimers.
	 */
	private Map<DGAdRequest, DGAdTimer> mTimers = new HashMap<>();
	/**
	 * Discard timers, started at send time when the request has no timeout, or after a timeout for
	 * the remaining time.
	 */
	private Map<DGAdRequest, DGAdTimer> mDiscardTimers = new HashMap<>();

	private static DGAdRequestMgr mInstance = null;
	synchronized public static DGAdRequestMgr getInstance() {
        if (null == mInstance) {
        	mInstance = new DGAdRequestMgr();
        }
        return mInstance;
    }
	
	private static DGAdRequestMgr mBannerInstance = null;
	synchronized public static DGAdRequestMgr getBannerInstance() {
        if (null == mBannerInstance) {
        	mBannerInstance = new DGAdRequestMgr();
        }
        return mBannerInstance;
    }
	
    public void destroy() {
    	cancelAll();	
    }	
	
    public int getRequests() { return mRequestings.size(); }
    public int getPendings() { return mWaitings.size(); }
    
    /**
     * Returns the internal list itself, so adding or removing through it changes the in-flight cap
     * used by onSchedule.
     */
    public List<String> getPlacements() { return mPlacements; }
    public long getLaunchDelay() { return mLaunchDelay; }
    public void setLaunchDelay(long delayMs) { this.mLaunchDelay = delayMs; }
    public long getScheduleInterval() { return mScheduleInterval; }  
    /**
     * Intervals below 150 ms are logged and ignored, and the current value is kept.
     */
    public void setScheduleInterval(long scheduleIntervalMs) {
    	if(scheduleIntervalMs < 150) {
    		DGAdLog.e("setScheduleInterval: %d < 150",scheduleIntervalMs);
    		return;
    	}    	
    	
    	if(mScheduleInterval != scheduleIntervalMs) {
    		mScheduleInterval = scheduleIntervalMs;    		
    	}    	
    }
    
    /**
     * A duplicate id is not added a second time and is reported through DGAdAssert.checkState. The
     * count of distinct ids sets the in-flight cap.
     */
    public void addPlacemnt(final String placementId) {
    	if(!mPlacements.contains(placementId)) {
    		mPlacements.add(placementId);
    	} else {
    		DGAdAssert.checkState(false,"addPlacemnt:"+placementId);
    	}
    }
    
    public void removePlacemnt(final String placementId) {
    	mPlacements.remove(placementId);
    }
    
    /**
     * There is no duplicate check; the request waits until a schedule tick sends it.
     */
    public void addRequest(DGAdRequest req) {
    	mWaitings.add(req);
    }
    
    /**
     * Matches by listener identity, among waiting requests only. Matches are collected first
     * because cancelRequest removes from mWaitings, which cannot be done inside a for-each over
     * that same list.
     */
    public void removePending(DGAdRequest.Listener lisener) {
    	final ArrayList<DGAdRequest> tmps = new ArrayList<>();
    	for(DGAdRequest req : mWaitings) {
    		if(req.getListener() == lisener) {
    			tmps.add(req);
    		}
    	}
    	
    	for(DGAdRequest req : tmps) {
        	cancelRequest(req);
        }   	
    }
    
	/**
	 * Cancels waiting requests for the given platform whose adapter price is strictly below
	 * floorPrice; a price equal to the floor stays. In-flight requests are left alone.
	 */
	public void removePending(DGAdPlatform platform, double floorPrice) {
		final ArrayList<DGAdRequest> tmps = new ArrayList<>();
		for (DGAdRequest req : mWaitings) {
			final DGAdAdapter adapter = req.getAdapter();
			if (adapter.getPlatform() == platform && adapter.getPrice() < floorPrice) {
				tmps.add(req);
				DGAdLog.d("DGAdTag %s %s 价格 %f < %f, 从等待队列中移除", adapter.getAdType(), adapter.getPlatformId(), adapter.getPrice(), floorPrice);
			}
		}

		for (DGAdRequest req : tmps) {
			cancelRequest(req);
		}
	}
	
    /**
     * Searches in-flight requests first, then waiting ones, by identity. Each removal is followed
     * at once by return or break, so the for-each loop never continues over the changed list. An
     * unknown request is ignored.
     */
    public void cancelRequest(DGAdRequest req) {
        for(DGAdRequest tmp: mRequestings) {
        	if(tmp == req) {
        		clearRequestTimer(tmp);
        		mRequestings.remove(tmp);
        		tmp.invalidate();
        		return;
        	}
        }
       
        for(DGAdRequest tmp: mWaitings) {
        	if(tmp == req) {
        		clearRequestTimer(tmp);
        		mWaitings.remove(tmp);
        		tmp.invalidate();
        		break;
        	}
        }  
    }    
    
    /**
     * Unlike removePending, this also cancels the listener's in-flight requests.
     */
    public void cancelAllRequestByLisener(DGAdRequest.Listener lisener)  {
    	final ArrayList<DGAdRequest> tmps = new ArrayList<>();
    	
    	for(DGAdRequest req : mRequestings) {
    		if(req.getListener() == lisener) {
    			tmps.add(req);    			
    		}
    	}
    	
    	for(DGAdRequest req : mWaitings) {
    		if(req.getListener() == lisener) {
    			tmps.add(req);    			
    		}
    	}
    	
    	for(DGAdRequest req : tmps) {
        	cancelRequest(req);
        }    	
    }
    
    /**
     * A pending delayed launch is cancelled, and timers are invalidated before the maps are
     * cleared, so no queued timeout fires on a request that is already gone. Listeners are not
     * notified.
     */
    public void cancelAll() {
        if(mLaunchRunnable != null) {
        	DGAdUtils.cancelRunnable(mLaunchRunnable);
        	mLaunchRunnable = null;
        }
    	stopSchedule();
    	for(DGAdTimer timer : mTimers.values()) {
    		timer.invalidate();
    	}
    	
    	for(DGAdTimer timer : mDiscardTimers.values()) {
    		timer.invalidate();
    	}
    	
    	
    	for(DGAdRequest req : mRequestings) {    		
    		req.invalidate();
    	}
    	
    	for(DGAdRequest req : mWaitings) {    		
    		req.invalidate();
    	}
    	mTimers.clear();
    	mDiscardTimers.clear();
    	mRequestings.clear();    	
    	mWaitings.clear();    	
    }
    /**
     * Compares request ids with tag.equals across both lists, so a null tag throws
     * NullPointerException.
     */
    public boolean hasRequest(final String tag) {    	
    	for(DGAdRequest req : mRequestings) {
    		if(tag.equals(req.getRequestId()))
    			return true;
    	}
    	
    	for(DGAdRequest req : mWaitings) {
    		if(tag.equals(req.getRequestId()))
    			return true;
    	}
    	
    	return false;
    }
   
    /**
     * Only in-flight requests count. onSchedule uses this check to keep at most one request per ad
     * type and platform in flight.
     */
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
    	for(DGAdRequest req : mRequestings) {
    		if(req.getAdapter().getAdType() == adType && 
    		   req.getAdapter().getPlatform() == platform) {
    			return true;
    		}
    	}
    	return false;    	
    }   
    
    /**
     * Looks up by adapter identity, in-flight list first. When nothing matches, as after the
     * request was cancelled or discarded, it logs and returns null.
     */
    public DGAdRequest queryRequestByAdapter(DGAdAdapter adapter) {
    	for(DGAdRequest req : mRequestings) {
    		if(req.getAdapter() == adapter) {
    			return req;
    		}
    	}
    	
    	for(DGAdRequest req : mWaitings) {
    		if(req.getAdapter() == adapter) {
    			return req;
    		}
    	}
    	
    	DGAdLog.e("queryRequestByAdapter:%s",adapter.getPlatformId());
    	
    	return null;
    }
    
    /**
     * A found request leaves the in-flight list with its timers cleared. If it has a listener, the
     * listener receives it and nothing is invalidated here; otherwise the request is invalidated.
     * An adapter with no matching request is invalidated itself.
     */
    public void onAdRequestLoaded(DGAdAdapter adapter) {
    	DGAdLog.d("onAdRequestLoaded:%s",adapter.getPlatformId());    	
    	
        DGAdRequest tmp = queryRequestByAdapter(adapter);
        if(tmp != null) {
        	clearRequestTimer(tmp);
        	mRequestings.remove(tmp);	
        	if(tmp.getListener() != null) {
        		tmp.getListener().onRequestLoaded(tmp);        		
        	} else {
        		tmp.invalidate();
        	}        	
        } else {
        	adapter.invalidate();
        }
    }    
    
    /**
     * Handled the same way as onAdRequestLoaded, except that the listener gets
     * onRequestFailedToLoad with the error code.
     */
    public void onAdRequestFailed(DGAdAdapter adapter, DGAdErrorCode error) {
    	DGAdLog.d("onAdRequestFailed:%s %s error:%s",adapter.getPlatformId(),adapter.getAdType(),error);    	
    	
    	DGAdRequest tmp = queryRequestByAdapter(adapter);
        if(tmp != null) {
        	clearRequestTimer(tmp);
        	mRequestings.remove(tmp);
        	if(tmp.getListener() != null) {
        		tmp.getListener().onRequestFailedToLoad(tmp, error);
        	} else {
        		tmp.invalidate();
        	}        	
        } else {
        	if(adapter != null)
             adapter.invalidate();
        } 
    } 

    /**
     * Example: with mLaunchDelay 2000, startSchedule runs on the UI thread two seconds later. A
     * second launch during that wait does not post again, because mLaunchRunnable is still set.
     */
    public  void launch() {
    	DGAdLog.d("launch %d", mLaunchDelay);
    	mRunning = true;
        if(mLaunchDelay > 0) {
        	if(null == mLaunchRunnable) {
        		mLaunchRunnable =
        				new Runnable() {
            		 @Override
                     public void run() {
            			 startSchedule();
                 	}};
        		 DGAdUtils.runOnUIThread(mLaunchRunnable, mLaunchDelay);
        	}
        } else {
        	startSchedule();
        } 	
    }   
    
    /**
     * Cancels a pending delayed launch and stops the schedule, then pauses each timeout and
     * discard timer that is still valid.
     */
    public void pause() {
        if(!mRunning) return;     

        if(mLaunchRunnable != null) {
        	DGAdUtils.cancelRunnable(mLaunchRunnable);
        	mLaunchRunnable = null;
        }
        
        stopSchedule();
        for(DGAdTimer timer : mTimers.values()) {
        	if(timer.isValid())
        		timer.pause();
        }
        
        for(DGAdTimer timer : mDiscardTimers.values()) {
        	if(timer.isValid())
        		timer.pause();
        }
    }   
    
	//恢复和继续的区别在于调用onRequestWillSent
	//恢复时不再次调用onRequestWillSent，而继续时则要调用onRequestWillSent(即第一次启动时)
	public void resume() {
		// Does nothing before launch. If _startSchedule has already run once, startSchedule
		// restarts the schedule; otherwise launch runs again, including any launch delay. In both
		// cases the valid per-request timers are resumed.
		if (!mRunning) return;

		if (mLaunched) {
			startSchedule();    //现在类似于继续
		} else {
			launch();   //第一次启动
		}

		for (DGAdTimer timer : mTimers.values()) {
			if (timer.isValid())
				timer.resume();
		}

		for (DGAdTimer timer : mDiscardTimers.values()) {
			if (timer.isValid())
				timer.resume();
		}
	}   
    
    private void startSchedule() {
    	// The delayed launch, if any, has run by this point, so its handle is dropped and pause or
    	// cancelAll finds nothing to cancel.
    	mLaunchRunnable = null;
    	// A held index means the schedule is already registered, so repeated launch or resume
    	// calls do not register twice.
    	if(-1 != mTimerIndex) return;
    	
        // The timer group assigns an index and a delay for it. A positive delay defers
        // _startSchedule on the UI thread; otherwise the schedule starts at once.
        mTimerIndex = DGAdTimerGroup.getInstance().addIndex();
        long delay = DGAdTimerGroup.getInstance().delayMsFromNowByIndex(mTimerIndex);
        DGAdLog.d("delayMsFromNowByIndex:%d => %d", mTimerIndex, delay);
        if(delay > 0) {
        	if(null == mScheduleRunnable) {
        		mScheduleRunnable = 
        				new Runnable() {
            		 @Override
                     public void run() {
                 		_startSchedule();
                 	}};
        		DGAdUtils.runOnUIThread(mScheduleRunnable, delay);
        	}
        } else {        
        	_startSchedule();
        }	
    }     
    
    
    /**
     * Creates the repeating tick timer only if none exists. The very first start also calls
     * onSchedule directly, so the first request goes out without waiting a full interval.
     */
    private void _startSchedule() {    		
    	if(null == mScheduleTimer){
    		DGAdLog.d("startSchedule: %d", mScheduleInterval);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mScheduleInterval, true);
            mScheduleTimer.scheduleNow();
            if (!mLaunched) {
                mLaunched = true;
                onSchedule(mScheduleTimer); //类似于第一次启动
            }    		
    	} else {
    		DGAdLog.d("schedule has already started!");
    	}
    }
    
	/**
	 * Sends at most one request per tick. Example: with 3 placements the cap is 6, so a tick does
	 * nothing while 6 requests are in flight; with no placements the cap is 0 and nothing is ever
	 * sent.
	 */
	private void onSchedule(DGAdTimer timer) {
		final int numPlacments = mPlacements.size();
		final int maxReq = 2 * numPlacments;
		if(mRequestings.size() >= maxReq) {
			DGAdLog.d("DGAdRequestMgr reqs:paused as %d >= %d", mRequestings.size(), maxReq);
			return;    		  
		}

		//每次最多发送一个满足条件的请求
		int tmpSize = mWaitings.size();
		for (int i = 0; i < tmpSize; i++) {
			final DGAdRequest req = mWaitings.get(i);
			//非Min策略下Admob和Facebook不受同类型请求数限制，其余平台同类型同平台只能有一个请求在进行
			boolean allowParallel = DGAdCacheStrategy.Min != DGAdConfig.getInstance().getStrategy() &&
					(req.getAdapter().getPlatform() == DGAdPlatform.Admob || req.getAdapter().getPlatform() == DGAdPlatform.Facebook);
			// Under any strategy other than Min, Admob and Facebook requests bypass this check.
			// All other requests wait while one of the same ad type and platform is in flight.
			if (!allowParallel && hasRequestAd(req.getAdapter().getAdType(), req.getAdapter().getPlatform())) {
				DGAdLog.d("1 skip req:%s adtype=%s", req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
				continue;
			}
			// A request without a listener is always sent. Skip leaves the request queued for a
			// later tick, while Send and Discard both remove it from the queue.
			DGAdRequest.Code code = DGAdRequest.Code.Send;
			if(req.getListener() != null) {
				code = req.getListener().onRequestWillSent(req);                
			}              

			if(DGAdRequest.Code.Skip == code) {
				DGAdLog.d("2 skip req:%s adtype=%s", req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
				continue;
			} else {
				mWaitings.remove(i);  //从等待队列中移除
				// Stepping i and tmpSize back after removing slot i keeps the next element, which
				// has shifted into slot i, from being skipped.
				i--;
				tmpSize--;
				if(DGAdRequest.Code.Discard == code) {
					DGAdLog.d("discard req:%s %s",req.getAdapter().getPlatformId(),req.getAdapter().getAdType());
					req.invalidate();
					continue;
				}
			}

			//发送请求后本轮不再处理后续等待的请求
			sendAdRequest(req);
			return;  
		}
	}  
    
    /**
     * Resetting mTimerIndex to -1 after releasing the group index lets the next startSchedule
     * register again.
     */
    private void stopSchedule(){
    	if(mScheduleRunnable != null) {
    		DGAdUtils.cancelRunnable(mScheduleRunnable);
    		mScheduleRunnable = null;
    	}
    	
        if(mTimerIndex != -1) {
        	DGAdTimerGroup.getInstance().removeIndex(mTimerIndex);
        	 mTimerIndex = -1;   
        } 
        _stopSchedule();
    }
    
    private void _stopSchedule() {
        if(mScheduleTimer != null) {
        	mScheduleTimer.invalidate();
        	mScheduleTimer = null;
        }       
    }  
	
	/**
	 * The request enters the in-flight list and gets its timer before loadAd is called. Only one
	 * timer is armed here: the timeout if positive, otherwise the discard timeout. With neither,
	 * the request stays in flight until an adapter callback or a cancel.
	 */
	private void sendAdRequest(DGAdRequest req) {
		DGAdLog.d("DGAdRequestMgr sendAdRequest:adType=%s %s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
		DGAdLog.d("AdTag %s %s 发送请求!", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
    	
    	mRequestings.add(req);    	
    	
        if(req.getTimeout() > 0) {
        	final DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onTimeout(timer);
                }
            }, req.getTimeout(), false, req);
            mTimers.put(req, timer);            
            timer.scheduleNow();
        } else if(req.getDiscardTimeout() > 0) {
        	final DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onDiscardTimeout(timer);
                }
            }, req.getDiscardTimeout(), false, req);
            mDiscardTimers.put(req, timer);            
            timer.scheduleNow();
        }
        
        req.loadAd();        
	}
	
    /**
     * The listener hears of the timeout, but a request with an adapter stays in flight until its
     * discard time. Example: a timeout of 5000 and a discard timeout of 8000 start a 3000 ms
     * discard timer, while a discard timeout of 5000 or less discards the request at once.
     */
    private void onTimeout(DGAdTimer timer) {
    	final DGAdRequest req = (DGAdRequest)timer.getUserInfo();
    	DGAdLog.d("%s onTimeout:%s",req.getAdapter().getAdType(), req.getAdapter().getPlatformId());    
    	
    	mTimers.remove(req);    	
    	timer.invalidate();
    	    	
    	if(req.getListener() != null) {
    		req.getListener().onRequestTimeout(req);
        }	       
        
        // A request with no adapter is only removed from the in-flight list, with no discard
        // notice and no invalidation.
        if(req.getAdapter() == null) {
        	mRequestings.remove(req);
        } else {
        	final long durationMs = req.getDiscardTimeout() - req.getTimeout();
        	if(durationMs > 0) {
            	final DGAdTimer discardTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onDiscardTimeout(timer);
                    }
                }, durationMs, false, req);
                mDiscardTimers.put(req, discardTimer);            
                discardTimer.scheduleNow();
            } else {
                mRequestings.remove(req);   
                if(req.getListener() != null) {
            		req.getListener().onRequestDiscard(req);
                }
            	req.invalidate();                
            }
        }
    }    
    
    /**
     * Ends the request for good: it is removed from the in-flight list, its listener is told
     * through onRequestDiscard, and the request is then invalidated.
     */
    private void onDiscardTimeout(DGAdTimer timer) {
    	final DGAdRequest req = (DGAdRequest)timer.getUserInfo();
    	DGAdLog.d("%s onDiscardTimeout:%s",req.getAdapter().getAdType(), req.getAdapter().getPlatformId());   
    	
    	mDiscardTimers.remove(req);    	
    	timer.invalidate();
    	
    	mRequestings.remove(req);   
    	if(req.getListener() != null) {
    		req.getListener().onRequestDiscard(req);
        }
    	req.invalidate();
    }      
    
    /**
     * Both maps are checked because a request may hold either a timeout timer or a discard timer,
     * depending on how far it has got.
     */
    private void clearRequestTimer(DGAdRequest req) {
    	if(mTimers.containsKey(req)) {
    		mTimers.get(req).invalidate();   
    		mTimers.remove(req);    		
    	}
    	
    	if(mDiscardTimers.containsKey(req)) {
    		mDiscardTimers.get(req).invalidate();    		   		
    		mDiscardTimers.remove(req);   		
    	}    	
    }
}
