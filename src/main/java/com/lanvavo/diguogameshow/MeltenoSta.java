/*
 * Bridges game analytics and ad tracking to native code. Its enums carry the integer codes that
 * the native methods take. Many overloads only fill defaults before calling a native method, such
 * as an empty ad position, -1 for an id or false for the paid flag. onNetworkInfo and onIP post
 * their data to the UI thread with FGHelper.runOnUIThread and then pass it to the single
 * registered MeltenoStaListener.
 */
package com.lanvavo.diguogameshow;

public class MeltenoSta {
	public static String PLATFORM_PLAY = "googleplay"; // 谷歌平台
	public static String PLATFORM_AMAZON = "amazon";
	public static String PLATFORM_APPSTORE = "appstore";
	public static String PLATFORM_GETAPPS = "GetApps";
	public static String PLATFORM_H5 = "h5";

	public static String PLATFORM_AIYOUXI = "aiyouxi";

	// 广告类型
	public enum AdType {
		/**
		 * Each ad type carries a fixed code from 0 to 7 that the int-typed native methods receive;
		 * for example, Rewardedvideo is sent as 3. The code comes from the constructor argument,
		 * not from the declaration order.
		 */
		Banner(0), Hbanner(1), Interstitial(2), Rewardedvideo(3), Native(4), Spread(5), Bbanner(6), // bottom banner
		Splash(7);

		private final int value;

		public int getValue() {
			return value;
		}

		AdType(int i) {
			this.value = i;
		}
	}

	// 通知渠道类型
	public enum NoticeType {
		/**
		 * Notice codes start at 1, not 0, and clientPushAwoke(NoticeType, ...) sends these values.
		 */
		DailyRetain(1), // 日常找回型
		Wakeup(2), // 唤醒找回型
		DailyReward(3), // 每日奖励型
		FBHeartGive(4), // Facebook 送心找回型
		SatRetain(5), // 周六找回型
		FBCrossLevel(6), // FaceBook 过关通知
		NewVersion(7), // 推新版通知
		FBHeartReq(8); // Facebook 索心找回型

		private final int value;

		public int getValue() {
			return value;
		}

		NoticeType(int i) {
			this.value = i;
		}
	}

	// 活动
	public enum ActivityOp {
		/**
		 * Codes for onActivity's op argument: Enter is 1 and Award is 2.
		 */
		Enter(1), Award(2);

		private final int value;

		public int getValue() {
			return value;
		}

		ActivityOp(int i) {
			this.value = i;
		}
	}

	// 用户消费
	public enum GameConsume {
		/**
		 * Hp's code 0 is what the no-argument onConsume sends as its level.
		 */
		Hp(0), Coins(1), Video(2);

		private final int value;

		public int getValue() {
			return value;
		}

		GameConsume(int i) {
			this.value = i;
		}
	}

	// 内购类型 0=美元， 1=虚拟币
	public enum IapType {
		Dollars(0), Coins(1);

		private final int value;

		public int getValue() {
			return value;
		}

		IapType(int i) {
			this.value = i;
		}
	}

	/**
	 * This single listener is read when a queued callback runs, not when it is posted.
	 */
	private static MeltenoStaListener sListener;

	public static native String getRemotePushToken();

	public static native void uploadRemotePushToken(final String token);

	public static native String getLaunchNotification();

	public static native void start(final String gameKey);

	public static native void startV2(final String gameKey, final String gameId, final String appVersion, final String platform, final String countryCode);

	public static native void setIsPay(boolean isFirst);

	/**
	 * Marks the user as paying with isFirst set to true.
	 */
	public static void setIsPay() {
		setIsPay(true);
	}

	public static native String getPlatform();

	public static native String getToken(int adType, int placementId);

	/**
	 * Uses -1 as the placement id when none is given.
	 */
	public static String getToken(int adType) {
		return getToken(adType, -1);
	}

	public static native boolean shouldTrackAD();

	public static native boolean isTAOn();

	public static native String getCountryCode();

	/**
	 * If no listener is set by the time the task runs on the UI thread, the info is dropped.
	 */
	public static void onNetworkInfo(final String info) {
		FGHelper.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (null != sListener) {
					sListener.onNetworkInfo(info);
				}
			}
		});
	}

	/**
	 * Follows the same pattern as onNetworkInfo. All three values are captured when the task is
	 * posted and delivered together.
	 */
	public static void onIP(final String aCountryCode, final String aLocalCurrencyCode, final boolean isSucceed) {
		FGHelper.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (null != sListener) {
					sListener.onIP(aCountryCode, aLocalCurrencyCode, isSucceed);
				}
			}
		});
	}

	public static native void queryIP();

	public static void logTestData(String category) {
	}

	/**
	 * Setting the same listener again changes nothing, and null clears it.
	 */
	public static void setListener(MeltenoStaListener listener) {
		if (sListener != listener) {
			sListener = listener;
		}
	}

	public static native void forwardHttpGet(final String url);

	public static native void forwardHttpPost(final String url, final String data, boolean hasData);

	public static native void testNetwork(final String url, int requestCount, int requestTimeoutMilSecond);

	public static native void pause();

	public static native void resume();

	public static native void onEvent(int eventType, int leveId, final String eventName);

	// op = ActivityOp.Enter or ActivityOp.Award
	public static native void onActivity(int op, int leveId, int itemId, int subItemId, int quality, final String activitiName);

	public static native void onPage(final String page);

	public static native void onPlayLevel(int levelId, final String levelName);

	public static native void onQuitLevel(int levelId, final String levelName);

	public static native void onLevelEnd(int levelId, boolean isWon, int score, final String levelName);

	/**
	 * Sends score 0 and an empty level name.
	 */
	public static void onLevelEnd(int levelId, boolean isWon) {
		onLevelEnd(levelId, isWon, 0, "");
	}

	public static native void onShowUI(int uiType, boolean isPopup, int uiId);

	/**
	 * Uses uiId -1 when no id is given, and onClickUI(int, boolean) does the same.
	 */
	public static void onShowUI(int uiType, boolean isPopup) {
		onShowUI(uiType, isPopup, -1);
	}

	public static native void onClickUI(int uiType, boolean isPopup, int uiId);

	public static void onClickUI(int uiType, boolean isPopup) {
		onClickUI(uiType, isPopup, -1);
	}

	public static native void onConsumeProp(int itemId, int quality, int uiId);

	public static native void onConsume(int level, float cost, int reason);

	/**
	 * Sends level 0 (GameConsume.Hp's code), cost 1.0 and reason -1. The other short overloads
	 * keep the same cost and reason defaults.
	 */
	public static void onConsume() {
		onConsume(GameConsume.Hp.getValue(), 1.0F, -1);
	}

	public static void onConsume(int level) {
		onConsume(level, 1.0F, -1);
	}

	public static void onConsume(int level, float cost) {
		onConsume(level, cost, -1);
	}

	public static native void onPay(float price, int level, int vip, int iapType, final String reason);

	/**
	 * Converts IapType to its integer code for native code. Dollars becomes 0 and Coins becomes 1.
	 * The level goes in as the level, and the iap value in the vip place.
	 */
	public static void onPayV2(float price, int iap, int level, IapType iapType, final String reason) {
		onPay(price, level, iap, iapType.getValue(), reason);
	}

	public static native void onFBAcceptHearts(int times, int level);

	public static native void onFBLogin(int type);

	public static native void onFBLogout();

	public static native void onFBInvites();

	public static native void onFBSpread(final String opt);

	public static native void onFBRequestHearts(int times, int level);

	public static native void onFBSendGives(int times, int level);

	public static native void onFBMessengerInvites(int data, boolean isMobile, int result);

	public static native void onEventModelEnter(final String evtModel, final String enterStr);

	public static native void onEventModelAward(final String evtModel, final String awardStr);

	public static native void onEventModelLeave(final String evtModel, final String leaveStr);

	public static native void clientPushAwoke(int noticType, double sendDate, double recvDate);

	/**
	 * Sends the notice code, so Wakeup goes as 2, with both times unchanged.
	 */
	public static void clientPushAwoke(NoticeType noticType, double sendDate, double recvDate) {
		clientPushAwoke(noticType.getValue(), sendDate, recvDate);
	}

	/* 广告相关 */

	public static native boolean onBannerLoaded(final String adKey, boolean isPayed, final String adPos);

	/**
	 * The overloads chain: onBannerLoaded(adKey) passes isPayed false, and this one then passes an
	 * empty position to the native method.
	 */
	public static boolean onBannerLoaded(final String adKey, boolean isPayed) {
		return onBannerLoaded(adKey, isPayed, "");
	}

	public static boolean onBannerLoaded(final String adKey) {
		return onBannerLoaded(adKey, false);
	}

	public static native void onBannerFailToLoad(final String adKey, boolean isPayed);

	public static void onBannerFailToLoad(final String adKey) {
		onBannerFailToLoad(adKey, false);
	}

	public static native boolean onShowBanner(final String adKey, boolean isPayed, final String adPos);

	/**
	 * Uses isPayed false and an empty position.
	 */
	public static boolean onShowBanner(final String adKey) {
		return onShowBanner(adKey, false, "");
	}

	public static native void onHideBanner(boolean isPayed);

	public static void onHideBanner() {
		onHideBanner(false);
	}

	public static native void onAdPresent(int adType, int fill, boolean isPayed, final String adPos);

	/**
	 * Fills in an empty ad position.
	 */
	public static void onAdPresent(int adType, int fill, boolean isPayed) {
		onAdPresent(adType, fill, isPayed, "");
	}

	/**
	 * Routes through onAdPresentByToken with the enum code, so Interstitial arrives as 2. isPayed
	 * goes into that method's isOnline argument.
	 */
	public static void onAdPresent(final String adKey, AdType adType, boolean isPayed, final String adPos) {
		onAdPresentByToken(adKey, adType.getValue(), isPayed, adPos);
	}

	public static void onAdPresent(final String adKey, AdType adType, boolean isPayed) {
		onAdPresentByToken(adKey, adType.getValue(), isPayed, "");
	}

	/**
	 * // show 广告
	 * 
	 * @param adKey
	 *            广告token号
	 * @param adPos
	 *            广告位置
	 */
	public static native void onAdShow(final String adKey, final String adPos);

	public static void onAdShow(final String adKey) {
		onAdShow(adKey, "");
	}

	public static native void onAdPresentByToken(final String adKey, int adType, boolean isOnline, final String adPos);

	public static void onAdPresentByToken(final String adKey, int adType, boolean isOnline) {
		onAdPresentByToken(adKey, adType, isOnline, "");
	}

	public static native void onAdClickByType(int adType);

	/**
	 * Sends only the type code, so Banner goes as 0, with no token or position.
	 */
	public static void onAdClick(AdType adType) {
		onAdClickByType(adType.getValue());
	}

	/**
	 * // 点击广告
	 * 
	 * @param adKey
	 *            广告token号
	 * @param adPos
	 *            广告位置
	 */
	public static native void onAdClick(final String adKey, final String adPos);

	/**
	 * // 点击广告
	 * 
	 * @param adKey
	 *            广告token号
	 */
	public static void onAdClick(final String adKey) {
		onAdClick(adKey, "");
	}

	public static native void onAdCompletedByType(int adType);

	/**
	 * Type-only form of onAdCompleted(String, String); for example, Splash is sent as 7.
	 */
	public static void onAdCompleted(AdType adType) {
		onAdCompletedByType(adType.getValue());
	}

	/**
	 * // 完成广告
	 * 
	 * @param adKey
	 *            广告token号
	 * @param adPos
	 *            广告位置
	 */
	public static native void onAdCompleted(final String adKey, final String adPos);

	/**
	 * 完成广告
	 * 
	 * @param adKey
	 *            广告token号
	 */
	public static void onAdCompleted(final String adKey) {
		onAdCompleted(adKey, "");
	}

	public static native String getStaAppVersion();

	public static native int getAdClicks(int adType);

	public static native int getAdClicksDaily(int adType);

	public static native int getAdCompleteds(int adType);

	public static native int getAdCompletedsDaily(int adType);

	public static native int getAppOpenTimes();

	public static native int getAppOpenDays();

	public static native int getAppOpenDaysCont();

	public static native int getLevelPlayTimesDaily();

	public static native int getLevelPlayTimes();

	public static native int getPassedLevel();

	public static native void onUserData(final String jsonData);

	public static native void onUserReviews(final String reviewedKey, int ratingPoint, int timesNo);

	public static native void onAttributionChanged(final String jsonData);

}
