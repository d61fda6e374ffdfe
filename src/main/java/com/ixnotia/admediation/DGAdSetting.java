/*
 * Holds process-wide static settings: a debug switch, two test modes, a debug country code and a
 * decrypt hook. It also holds an optional exception handler, and every reported error is logged
 * and then passed to that handler.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdLogLevel;

/**
 * Mediation-wide settings and the app's exception reporting.
 */
public final class DGAdSetting {
    public interface ExceptionHandler {
        void onException(Throwable e);

        void setExceptionCustomKey(String key, String value);
    }

    /**
     * Decrypts an encrypted bundled config (".txt" beside the ".json").
     */
    public interface Crypto {
        String decrypt(String data);
    }

    /**
     * Null until set; while null, exceptions are only logged and custom keys are dropped.
     */
    private static ExceptionHandler sExceptionHandler;
    private static Crypto sCrypto;
    /**
     * Only setDebug changes the log level; writing this flag by any other path would leave logging
     * as it was.
     */
    private static boolean sDebug = false;
    private static boolean sTestAdModel = false;
    private static boolean sTestBiddingModel = false;
    private static String sDebugCountryCode;

    private DGAdSetting() {
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        sExceptionHandler = handler;
    }

    public static void recordException(String message) {
        // Wraps the text in a plain Exception so that the handler always receives a Throwable.
        recordException(new Exception(message));
    }

    public static void recordException(Throwable e) {
        // Logged before the handoff, so the error appears in the log even when no handler is set.
        DGAdLog.e("recordException: %s", e);
        if (sExceptionHandler != null) {
            sExceptionHandler.onException(e);
        }
    }

    public static void setExceptionCustomKey(String key, String value) {
        if (sExceptionHandler != null) {
            sExceptionHandler.setExceptionCustomKey(key, value);
        }
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Debug also turns the mediation log on, at debug level.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
        // Turning debug off sets SUPPRESS, which lets no message through, so debug off also
        // silences the mediation log.
        DGAdLog.getInstance().setLogLevel(debug ? DGAdLogLevel.DEBUG : DGAdLogLevel.SUPPRESS, !debug);
    }

    public static boolean isTestAdModel() {
        return sTestAdModel;
    }

    public static void setTestAdModel(boolean testAdModel) {
        sTestAdModel = testAdModel;
    }

    public static boolean isTestBiddingModel() {
        return sTestBiddingModel;
    }

    public static void setTestBiddingModel(boolean testBiddingModel) {
        sTestBiddingModel = testBiddingModel;
    }

    public static String getDebugCountryCode() {
        return sDebugCountryCode;
    }

    public static void setDebugCountryCode(String countryCode) {
        sDebugCountryCode = countryCode;
    }

    public static Crypto getCrypto() {
        return sCrypto;
    }

    /**
     * Passing null removes the decryptor; getCrypto then returns null.
     */
    public static void setCrypto(Crypto crypto) {
        sCrypto = crypto;
    }
}
