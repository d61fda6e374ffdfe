/*
 * Relays game progress and app visibility from the game side to one Java listener and to
 * UserPrefs. Listener callbacks are posted to Utils.getHandler(), and the listener is checked when
 * each callback runs. The victory count is persisted and reported only when it changes. setContext
 * registers lifecycle callbacks that keep a started-activity count and pause flags, which
 * onUserClickAction and the getters read.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dralerix.melteno.template.Utils;
import com.fenrezo.UnityMessenger;
import com.melteno.common.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityGame {
    public interface Listener {
        void onGameEvent(String name_);
        void onGameLevelDidChange(int level_);
        void onUserLevelDidChange(int level_);
    }

    /**
     * Only one listener is held, and setListener replaces it; events that run while it is null are
     * dropped.
     */
    static private Listener sListener = null;

    final static public void setListener(Listener listener)
    {
        sListener = listener;
    }

    // -- 事件
    static public void onGameEvent(final String name_) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onGameEvent(name_);
                }
            }
        });
    }
    // -- 用户等级变更
    static public void onUserLevel(final int level_) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUserLevelDidChange(level_);
                }
            }
        });
    }

    // -- 关卡进度
    static public int getVictoryCount() {
        return UserPrefs.getIntegerForKey("victory_count", 0);
    }

    /**
     * All three level hooks ignore levelId and playMode and only sync the count.
     */
    static public void onPlayLevel(int levelId, int levelCount0, String playMode) {
        _updateVictoryCount(levelCount0);
    }
    static public void onExitLevel(int levelId, int levelCount0, String playMode) {
        _updateVictoryCount(levelCount0);
    }
    static public void onLevelEnd(int levelId, boolean isVictory, int levelCount0, String playMode) {
        _updateVictoryCount(levelCount0);
    }

    /**
     * UserPrefs is written at once, but the listener hears of it later on the handler; passing the
     * current value again notifies nothing.
     */
    static private void _updateVictoryCount(final int levelCount0) {
        if (getVictoryCount() != levelCount0) {
            UserPrefs.setIntegerForKey("victory_count", levelCount0);
            Utils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (sListener != null) {
                        sListener.onGameLevelDidChange(levelCount0);
                    }
                }
            });
        }
    }

    static private boolean sIsGameDidPause = false;
    static private boolean sIsAppDidStop = false;
    static private boolean sIsAppPausedByUser = false;
    static private boolean sIsUserAction = false;
    static private Context sAppContext = null;
    static private String sGameActivityName = null;
    /**
     * Counts activities that are started but not yet stopped; dropping to 0 is taken as the whole
     * app stopping.
     */
    static private int nActivity = 0;

    static public boolean isAppDidStop() {
        return sIsAppDidStop;
    }

    static public boolean isAppPausedByUser() {
        return sIsAppPausedByUser;
    }

    static public boolean isGameActivity(Activity activity_) {
        return sGameActivityName != null && sGameActivityName.equals(activity_.getClass().getName());
    }

    /**
     * Callbacks are registered only with an Application context; otherwise every flag keeps its
     * initial value.
     */
    static public void setContext(Context ctx, String gameActivityName) {
        sAppContext = ctx;
        sGameActivityName = gameActivityName;
        if (ctx instanceof Application) {
            ((Application) ctx).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    ++nActivity;
                    sIsUserAction = false;
                    sIsAppDidStop = false;
                }
                @Override
                public void onActivityStopped(Activity activity) {
                    --nActivity;
                    // When the last activity stops with no click flagged since the last start, the
                    // stop is counted as a pause by the user.
                    if (nActivity == 0) {
                        sIsAppDidStop = true;
                        if (!sIsUserAction) {
                            sIsAppPausedByUser = true;
                        }
                    }
                }
                @Override
                public void onActivityPaused(Activity activity) {
                    if (!sIsGameDidPause && isGameActivity(activity)) {
                        sIsGameDidPause = true;
                    }
                    // Any activity pause clears the user-pause flag.
                    sIsAppPausedByUser = false;
                }
                @Override
                public void onActivityResumed(Activity activity) {
                    if (sIsGameDidPause && isGameActivity(activity)) {
                        sIsGameDidPause = false;
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the game activity is paused. The first click after a user pause clears
     * that flag; otherwise it marks a user action, so the next full stop is not counted as a user
     * pause.
     */
    static public void onUserClickAction() {
        if (!sIsGameDidPause) {
            return;
        }
        if (sIsAppPausedByUser) {
            sIsAppPausedByUser = false;
        } else {
            sIsUserAction = true;
        }
    }

    /**
     * Keeps only the first non-empty id; later calls are ignored. A stored empty id still counts
     * as unset, so the next call can overwrite it.
     */
    static public void setAccountId(String accountId) {
        String accountId0 = getAccountId();
        if (TextUtils.isEmpty(accountId0)) {
            UserPrefs.setStringForKey("account_id", accountId);

            try {
                JSONObject json_data = new JSONObject();
                json_data.put("key", "account_id");
                json_data.put("data", accountId);
                // The change goes to the game as JSON of the form {"key":"account_id","data":id}.
                UnityMessenger.onDataDidChange(json_data.toString());
            } catch (JSONException e) {

            }
        }
    }

    static public String getAccountId() {
        return UserPrefs.getStringForKey("account_id", "");
    }
}
