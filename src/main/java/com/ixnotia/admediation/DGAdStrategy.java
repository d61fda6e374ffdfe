/*
 * Builds a loading strategy for one ad unit from its JSON. The result holds timing and retry
 * settings, a cache grade, and the priority indices and platform ids to use for a country. build
 * reads each optional key, converts second values to milliseconds and corrects an out-of-range
 * delay or unfilled_times. It then uses getIndexs to pick the id list and resolves that list
 * through the placement's priorities. A missing key is logged and the field keeps its default.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdStrategy {
	private long mSaturation = 1;
	private long mStartInterval = 1000;
	private long mRequestInterval = 3000;
	private long mRoundInterval = 15000;
	/**
	 * Milliseconds; build never leaves it below 1000.
	 */
	private long mDelayMultiple = 1000;
	/**
	 * Defaults to 3; build never leaves it below 1.
	 */
	private long mFrozenReqNums = 3;
	private long mFrozenMs = 5000;
	
	private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Low;
	/**
	 * Holds every selected priority index, including those whose platform is unsupported. It can
	 * therefore be longer than mPlatforms, and positions in the two arrays need not line up. It is
	 * null when no ids were found.
	 */
	private int[] mGoupIndexs;
	private String[] mPlatforms;

	public long getSaturation() {
		return mSaturation;
	}

	public void setSaturation(long saturation) {
		this.mSaturation = saturation;
	}

	public long getStartInterval() {
		return mStartInterval;
	}

	public long getRequestInterval() {
		return mRequestInterval;
	}

	public long getRoundInterval() {
		return mRoundInterval;
	}   

	public long getDelayMultiple() {
		return mDelayMultiple;
	}

	public long getFrozenReqNums() {
		return mFrozenReqNums;
	}

	public long getFrozenMs() {
		return mFrozenMs;
	}

	public DGAdCacheGroupGrade getGrade() {
		return mGrade;
	}

	public int[] getGoupIndexs() {
		return mGoupIndexs;
	}

	public String[] getPlatforms() {
		return mPlatforms;
	}


	/**
	 * Prefers the country's list and falls back to "all"; an empty country list also falls back.
	 * Returns null when neither key gives a non-empty array or the JSON is malformed.
	 */
	public static JSONArray getIndexs(JSONObject adUnit, String country) {
		//优先取国家对应的列表，否则取"all"
		JSONArray adIds;
		if (adUnit.has("ad_ids")) {
			try {
				JSONObject tmp = adUnit.getJSONObject("ad_ids");
				if (tmp.has(country)) {
					adIds = tmp.getJSONArray(country);
					if (null != adIds && adIds.length() > 0) return adIds;
				}

				if (tmp.has("all")) {
					adIds = tmp.getJSONArray("all");
					if (null != adIds && adIds.length() > 0) return adIds;
				}
			} catch (JSONException e) {
				DGAdLog.e(e.toString());
			}
		}

		return null;
	}


	public static DGAdStrategy build(JSONObject adUnit, final String country, DGAdPlacementData config) {
		JSONArray adIds;

		DGAdStrategy strategy = new DGAdStrategy();

		//和平台无关
		if (adUnit.has("saturation")) {
			strategy.mSaturation = adUnit.optLong("saturation", 1);
		} else {
			DGAdLog.e("saturation is not found!");
		}

		if (adUnit.has("level")) {
			final long level = adUnit.optLong("level", DGAdCacheGroupGrade.Low.getValue());
			strategy.mGrade = DGAdCacheGroupGrade.parse(level);
		} else {
			DGAdLog.e("level is not found!");
		}

		if (adUnit.has("loop_interval")) {
			// Converts seconds to milliseconds, so loop_interval 12.5 gives 12500. A present but
			// non-numeric value yields the fallback of 15 seconds.
			strategy.mRoundInterval = (long) (adUnit.optDouble("loop_interval", 15) * 1000);
		} else {
			DGAdLog.e("loop_interval is not found!");
		}

		if (adUnit.has("start_interval")) {
			strategy.mStartInterval = (long) (adUnit.optDouble("start_interval", 1) * 1000);
		} else {
			DGAdLog.e("start_interval is not found!");
		}

		if (adUnit.has("request_interval")) {
			strategy.mRequestInterval = (long) (adUnit.optDouble("request_interval", 3) * 1000);
		} else {
			DGAdLog.e("request_interval is not found!");
		}

		if (adUnit.has("delay")) {
			// Example: delay 0.5 gives 500 ms, which is logged and raised to 1000.
			strategy.mDelayMultiple = (long) (adUnit.optDouble("delay", 1) * 1000);
			if (strategy.mDelayMultiple < 1000) {
				DGAdLog.e("invalid delay:%d!", strategy.mDelayMultiple);
				strategy.mDelayMultiple = 1000;
			}
		} else {
			DGAdLog.e("delay is not found!");
		}

		if (adUnit.has("unfilled_times")) {
			strategy.mFrozenReqNums = adUnit.optLong("unfilled_times", 3);
			if (strategy.mFrozenReqNums < 1) {
				DGAdLog.e("invalid unfilled_times:%d!", strategy.mFrozenReqNums);
				strategy.mFrozenReqNums = 3;
			}
		} else {
			DGAdLog.e("unfilled_times is not found!");
		}

		if (adUnit.has("request_sleep")) {
			strategy.mFrozenMs = (long) (adUnit.optDouble("request_sleep", 5) * 1000);
		} else {
			DGAdLog.e("request_sleep is not found!");
		}

		//和平台相关
		adIds = getIndexs(adUnit, country);

		//订阅数据下去除无效的广告单元
		if(config.isSubs() && null != adIds) {
			// Walks backwards so that removing entry i does not shift the entries still to be
			// checked.
			for(int i = adIds.length() - 1; i >= 0 ; i--) {
				int index = adIds.optInt(i);
				DGAdPriority priority = config.getPriorities()[index];
				if(!priority.isValid() ) {
					DGAdLog.d("remove index=%d,platform=%s",index, priority.getPlatformId());
					adIds.remove(i);
				}
			}
		}

		if (null != adIds && adIds.length() > 0) {
			strategy.mGoupIndexs = new int[adIds.length()];
			final ArrayList<String> temp = new ArrayList<>();
			for (int i = 0; i < adIds.length(); i++) {
				strategy.mGoupIndexs[i] = adIds.optInt(i);
				final String string = config.getPriorities()[strategy.mGoupIndexs[i]].getPlatformId();
				//检查是否此广告是支持的
				if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(string), config.getAdType())) {
					DGAdLog.e("ad not supported:%s, type = %s", string, config.getAdType());
					continue;
				}

				temp.add(string);
			}

			strategy.mPlatforms = temp.toArray(new String[temp.size()]);
		} else {
			DGAdLog.e("ad_ids for %s is not found!", country);
		}


		return strategy;
	}


}
