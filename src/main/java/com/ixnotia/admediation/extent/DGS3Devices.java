/*
 * Decides whether the current device counts as low-end by checking two JSON device lists. One list
 * is bundled as an asset; the other is downloaded from a per-package URL and cached in a file.
 * updateDevices reads the asset, arms a two-second timer, then sends a GET request with any stored
 * ETag. Whichever of the timer, the response or the error runs first loads the cached online list
 * and notifies the listener, which is then cleared, so it is notified once. Failed requests other
 * than HTTP 403 restart the whole update after ten seconds, at most twice over the singleton's
 * lifetime.
 */
package com.ixnotia.admediation.extent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGS3Devices {

    public interface DGS3DevicesListener {
        void onDevicesLoaded(DGS3Devices s3Devices);
    }

    private static final String DEF_CONFIG = "devices.json";
    private static final String PRE_CONFIG = "DGS3Devices";
    private static final String PRE_ETAG = "DGS3Devices_ETAG";
    private static final String URL_CONFIG = "https://config.example/devinfo/%s.json";
    /**
     * Time the fallback timer waits before notifying the listener from the cached file instead of
     * waiting for the network.
     */
    private static final long CHECK_TIME = 2000;//毫秒
    /**
     * Compared with < in retry, this allows two retries, so one updateDevices chain sends at most
     * three requests.
     */
    private static final long RETRY_TIMES = 2;
    private static final long RETRY_TIME_INTERVAL = 10000;//10秒
    private static DGS3Devices mInstance;
    private int mRetryTimes = 0;
    /**
     * Request in flight; stopCheckTime sets it to null, so both callbacks must read its ETag data
     * before calling stopCheckTime.
     */
    private DGAdJsonObjectRequest mReq = null;
    private Runnable mCheckTimeRunnable = null;

    /**
     * Downloaded list, taken from the network response or the cached file. Once set, no shown code
     * replaces it, so a later download only updates the file.
     */
    private JSONObject mOnlineJson = null;
    private JSONObject mOfflineJson = null;
    private DGS3DevicesListener mListener = null;

    /**
     * Null means getURL builds the URL from the package name on first use.
     */
    private static String sUrl = null;

    public static synchronized DGS3Devices getInstance() {
        if (mInstance == null) {
            mInstance = new DGS3Devices();
        }

        return mInstance;
    }

    /**
     * Formats the package name into URL_CONFIG once and caches the result; later package changes
     * apply only through setURL or setPackageName.
     */
    public static String getURL() {
        if (sUrl == null) {
            String packageName = DGAdUtils.getPackageName();
            sUrl = String.format(URL_CONFIG, packageName);
        }
        return sUrl;
    }

    /**
     * Null or empty values are ignored and the previous URL is kept.
     */
    public static void setURL(final String url) {
        if (url != null && !url.isEmpty())
            sUrl = url;
    }

    public static void setPackageName(final String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            sUrl = String.format(URL_CONFIG, packageName);
        }
    }

    public DGS3DevicesListener getListener() {
        return mListener;
    }

    public void setListener(DGS3DevicesListener listener) {
        mListener = listener;
    }

    /**
     * Checks in this order: a model listed under low_dev in the online list, then the offline
     * list, returns true. Otherwise a model under high_dev returns false. Otherwise the first
     * parseable high_os value decides; for example, high_os "26" makes SDK 25 low and SDK 26 not
     * low. If none of these apply, the result is true.
     */
    public boolean isLowDevice() {
        String devModel = DGAdUtils.getDeviceModel();
        DGAdLog.d("devModel: %s", devModel);

        if (mOnlineJson != null && mOnlineJson.has("low_dev")) {
            JSONArray arr = mOnlineJson.optJSONArray("low_dev");
            if (arr != null && containsDev(arr, devModel)) {
                return true;
            }
        }

        if (mOfflineJson != null && mOfflineJson.has("low_dev")) {
            JSONArray arr = mOfflineJson.optJSONArray("low_dev");
            if (arr != null && containsDev(arr, devModel)) {
                return true;
            }
        }

        // Because high_dev is checked only after both low_dev lists, a model named low-end in
        // either list wins over a high-end listing in the other.
        if (mOnlineJson != null && mOnlineJson.has("high_dev")) {
            JSONArray arr = mOnlineJson.optJSONArray("high_dev");
            if (arr != null && containsDev(arr, devModel)) {
                return false;
            }
        }

        if (mOfflineJson != null && mOfflineJson.has("high_dev")) {
            JSONArray arr = mOfflineJson.optJSONArray("high_dev");
            if (arr != null && containsDev(arr, devModel)) {
                return false;
            }
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        DGAdLog.d("sdkVersion:%d", sdkVersion);

        if (mOnlineJson != null && mOnlineJson.has("high_os")) {
            String str = mOnlineJson.optString("high_os");
            // A value that is not numeric, including an empty string, is logged and the offline
            // threshold is tried next.
            if (str != null) {
                try {
                    double less = Double.parseDouble(str);
                    return sdkVersion < less;
                } catch (NumberFormatException e) {
                    DGAdLog.e("parseDouble:%s", str);
                }
            }
        }

        if (mOfflineJson != null && mOfflineJson.has("high_os")) {
            String str = mOfflineJson.optString("high_os");
            if (str != null) {
                try {
                    double less = Double.parseDouble(str);
                    return sdkVersion < less;
                } catch (NumberFormatException e) {
                    DGAdLog.e("parseDouble:%s", str);
                }
            }
        }

        // Default when neither list decides: unknown devices count as low-end.
        return true;
    }

    /**
     * The asset is read first so isLowDevice has a fallback. The timer is armed before the request
     * so the listener still fires after CHECK_TIME on a slow network. Retries call this method
     * again, and by then the asset read returns at once.
     */
    public void updateDevices() {
        //加载本地配置
        loadOfflineConfig();
        //开始计时
        startCheckTime();
        //加载在线配置
        loadOnlineDevices();
    }

    /**
     * Exact, case-insensitive match; entries are compared as their optString form.
     */
    private boolean containsDev(JSONArray arr, String dev) {
        for (int i = 0; i < arr.length(); i++) {
            if (dev.equalsIgnoreCase(arr.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the asset at most once successfully. A missing or empty asset leaves mOfflineJson
     * null and triggers DGAdAssert.checkState; malformed JSON only logs.
     */
    private void loadOfflineConfig() {
        if (mOfflineJson != null) {
            return;
        }

        String text = null;
        try (InputStream stream = DGAdUtils.getContext().getAssets().open(DEF_CONFIG)) {
            // available() is taken as the full asset size, and the buffer is read until full.
            int size = stream.available();
            if (size > 0) {
                DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                byte[] buffer = new byte[size];
                new DataInputStream(stream).readFully(buffer);
                // Decoded with the platform default charset.
                text = new String(buffer);

                try {
                    mOfflineJson = new JSONObject(text);
                } catch (JSONException e) {
                    DGAdLog.e("read %s failed!", DEF_CONFIG);
                }
            } else {
                DGAdLog.e("file %s is empty!", DEF_CONFIG);
                DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
            }
        } catch (IOException e) {
            DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
            DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
        }
    }

    /**
     * Reads the cached download from the file named after PRE_CONFIG; if the read returns null or
     * the JSON is invalid, mOnlineJson stays null.
     */
    private void loadOnlineConfig() {
        if (mOnlineJson != null) {
            return;
        }

        Context context = DGAdUtils.getContext();
        String filePath = DGAdFileHelper.getFilePath(context, PRE_CONFIG);
        final String response = DGAdFileHelper.readFile(filePath);
        setOnlineData(response);
    }

    /**
     * Returns whether parsing succeeded; loadOnlineConfig ignores the result.
     */
    private boolean setOnlineData(final String response) {
        if (response != null) {
            try {
                mOnlineJson = new JSONObject(response);
                return true;
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return false;
    }

    /**
     * Clearing the listener after the call means that whichever of the timer and the network
     * callback runs second does not notify again.
     */
    private void loadOnlineFromLocal() {
        loadOnlineConfig();

        if (mListener != null) {
            mListener.onDevicesLoaded(this);
            mListener = null;
        }
    }

    private void loadOnlineDevices() {
        Context context = DGAdUtils.getContext();
        final String filePath = DGAdFileHelper.getFilePath(context, PRE_CONFIG);
        mReq = new DGAdJsonObjectRequest(Request.Method.GET,
                getURL(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // Read before stopCheckTime, which nulls mReq.
                        final String etag = mReq.getResponseEtag();
                        stopCheckTime();

                        // A list already in memory is kept; the fresh response still goes to the
                        // file for the next load.
                        if (mOnlineJson == null) {
                            mOnlineJson = response;
                        }

                        final boolean result = DGAdFileHelper.writeFile(filePath, response.toString());
                        // The listener call and preference update are posted to the UI thread.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlineFromLocal();
                                // The ETag is saved only when the file write succeeded, so a later
                                // conditional request is not matched against a body that was never
                                // stored. Any preference under PRE_CONFIG is removed in the same
                                // edit.
                                if (result && etag != null) {
                                    SharedPreferences sp = DGAdUtils.getSharedPreferences();
                                    SharedPreferences.Editor editor = sp.edit();
                                    if (sp.contains(PRE_CONFIG))
                                        editor.remove(PRE_CONFIG);
                                    editor.putString(PRE_ETAG, etag).apply();
                                }
                            }
                        });
                        if(!DGAdLog.isProductionEnvironment()) {
                            DGAdLog.i("response=" + response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Read before stopCheckTime nulls mReq; when true, the error only logs
                        // that the data is current and no retry is scheduled.
                        boolean isEtagOk = mReq.isEtagMatch();
                        stopCheckTime();
                        // Falls back to the cached file only when no online list is in memory yet.
                        if (mOnlineJson == null) {
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadOnlineFromLocal();
                                }
                            });
                        }
                        if (!isEtagOk) {
                            // Only HTTP 403 skips the retry; failures with no response at all, or
                            // any other status code, schedule one.
                            if (e.networkResponse == null || e.networkResponse.statusCode != 403) {
                                retry();
                            }
                            DGAdLog.e("onErrorResponse=" + e.getLocalizedMessage());
                        } else {
                            DGAdLog.d("DGS3Devices: is latest! ");
                        }
                    }
                });

        mReq.setShouldCache(false);

        // The stored ETag is sent only if the cached file exists, so a deleted cache forces a full
        // download.
        if (DGAdFileHelper.isFileExists(filePath)) {
            SharedPreferences sp = DGAdUtils.getSharedPreferences();
            String etag = sp.getString(PRE_ETAG, null);
            mReq.setRequestEtag(etag);
        }

        DGAdNetwork volleyManager = DGAdNetwork.getInstance(null);
        volleyManager.addToRequestQueue(mReq);
    }

    /**
     * Cancels any earlier timer first so that at most one fallback is pending.
     */
    private void startCheckTime() {
        stopCheckTime();

        DGAdLog.d("startCheckTime!");
        mCheckTimeRunnable = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };

        DGAdUtils.runOnUIThread(mCheckTimeRunnable, CHECK_TIME);
    }


    private void onCheckTime() {
        DGAdLog.d("onCheckTime!");
        // Cleared first so a later stopCheckTime has nothing to cancel.
        mCheckTimeRunnable = null;
        loadOnlineFromLocal();
    }

    /**
     * Also nulls mReq, so after either network callback has run the request is no longer reachable
     * through this instance.
     */
    private void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");
        mReq = null;
        if (mCheckTimeRunnable != null) {
            DGAdUtils.cancelRunnable(mCheckTimeRunnable);
            mCheckTimeRunnable = null;
        }
    }

    /**
     * mRetryTimes is never reset, so the two retries are shared by every update chain of the
     * singleton. Each retry reruns updateDevices after RETRY_TIME_INTERVAL, which re-arms the
     * timer and sends the request again.
     */
    private void retry() {
        //只重试两次
        boolean needRetry = mRetryTimes < RETRY_TIMES;
        if (needRetry) {
            mRetryTimes++;

            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    updateDevices();
                }
            }, RETRY_TIME_INTERVAL);
        }
    }
}
