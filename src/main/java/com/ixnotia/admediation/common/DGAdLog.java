/*
 * Writes formatted messages to the Android log through one shared instance, which the static
 * shortcuts v, d, i, w, e and a forward to. Output depends on state set by setLogLevel. While the
 * production flag is true, every level method except warnInProduction returns at once. Otherwise a
 * message is written only when its Android priority is at or above the chosen level's
 * androidLogLevel. The defaults, production on and SUPPRESS, stay until setLogLevel is called.
 */
package com.ixnotia.admediation.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class DGAdLog {
    private static final String LOGTAG = "DGAd";
    /**
     * Its two %s slots take the raw message and the parameter list, and it is used when formatting
     * the caller's message fails.
     */
    private static final String ERR_MESSAGE = "Error formating log message: %s, with params: %s";
    private static DGAdLog mInstance = null;
    private String mLogTag = LOGTAG;
    private boolean mIsProductionEnvironment = true;
    private DGAdLogLevel mLogLevel = DGAdLogLevel.SUPPRESS;

    public static synchronized DGAdLog getInstance() {
        if (null == mInstance) {
            mInstance = new DGAdLog();
        }
        return mInstance;
    }

    public static boolean isProductionEnvironment() {
        return getInstance().mIsProductionEnvironment;
    }

    public static void v(String msg, Object... params) {
        getInstance().verbose(msg, params);
    }

    public static void d(String msg, Object... params) {
        getInstance().debug(msg, params);
    }

    public static void i(String msg, Object... params) {
        getInstance().info(msg, params);
    }

    public static void w(String msg, Object... params) {
        getInstance().warn(msg, params);
    }

    public static void e(String msg, Object... params) {
        getInstance().error(msg, params);
    }

    public static void a(String msg, Object... params) {
        getInstance().Assert(msg, params);
    }

    /**
     * Null or empty tags are ignored and keep the previous tag, which starts as "DGAd".
     */
    public void setLogTag(final String tag) {
        if (!TextUtils.isEmpty(tag)) {
            mLogTag = tag;
        }
    }

    /**
     * Both values are set together. For example, a level whose androidLogLevel equals Log.INFO,
     * with isProduction false, lets info, warn, error and Assert through and drops verbose and
     * debug.
     */
    public void setLogLevel(DGAdLogLevel logLevel, boolean isProduction) {
        mLogLevel = logLevel;
        mIsProductionEnvironment = isProduction;
    }

    public void verbose(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        if (mLogLevel.androidLogLevel <= Log.VERBOSE) {
            try {
                // String.format is used only when parameters are given, so a message containing a
                // literal % and no parameters is logged unchanged.
                if (0 == params.length) {
                    Log.v(mLogTag, msg);
                } else {
                    Log.v(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                // A bad format string or mismatched parameters lands here. The message is passed
                // as an argument rather than as the format, so this fallback line does not itself
                // fail on a stray %.
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    public void debug(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        if (mLogLevel.androidLogLevel <= Log.DEBUG) {
            try {
                if (0 == params.length) {
                    Log.d(mLogTag, msg);
                } else {
                    Log.d(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    public void info(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        if (mLogLevel.androidLogLevel <= Log.INFO) {
            try {
                if (0 == params.length) {
                    Log.i(mLogTag, msg);
                } else {
                    Log.i(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    public void warn(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        if (mLogLevel.androidLogLevel <= Log.WARN) {
            try {
                if (0 == params.length) {
                    Log.w(mLogTag, msg);
                } else {
                    Log.w(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as warn but without the production check, so it is the one method that can log while
     * mIsProductionEnvironment is true; the level filter still applies.
     */
    public void warnInProduction(String msg, Object... params) {
        if (mLogLevel.androidLogLevel <= Log.WARN) {
            try {
                if (0 == params.length) {
                    Log.w(mLogTag, msg);
                } else {
                    Log.w(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    public void error(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        // The toast comes before and independent of the level filter, so in a non-production run
        // every error message reaches DGAdUtils.toast even when the level suppresses the log line.
        DGAdUtils.toast(msg, params);

        if (mLogLevel.androidLogLevel <= Log.ERROR) {
            try {
                if (0 == params.length) {
                    Log.e(mLogTag, msg);
                } else {
                    Log.e(mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }

    public void Assert(String msg, Object... params) {
        if (mIsProductionEnvironment) {
            return;
        }

        DGAdUtils.toast(msg, params);

        // Log.ASSERT is the highest Android priority, so this line is written for any level whose
        // androidLogLevel is not above it.
        if (mLogLevel.androidLogLevel <= Log.ASSERT) {
            try {
                if (0 == params.length) {
                    Log.println(Log.ASSERT, mLogTag, msg);
                } else {
                    Log.println(Log.ASSERT, mLogTag, String.format(Locale.US, msg, params));
                }
            } catch (Exception e) {
                Log.e(mLogTag, String.format(Locale.US, ERR_MESSAGE, msg, Arrays.toString(params)));
                e.printStackTrace();
            }
        }
    }
}
