/*
 * Keeps a JSON document from a URL current through a disk cache, a bundled fallback and
 * conditional network requests. async() loads the cached file, or else the listener's assets data,
 * when nothing is in memory, then sends a GET that carries the stored ETag. A successful response
 * replaces the in-memory object, rewrites the cache file and saves the new ETag; an ETag match in
 * the error path counts as fresh data. isDirty() decides whether async() does anything, based on
 * the last update time and an optional expiry. Results are reported through a weakly held
 * Listener.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DGAdJson
{
    /**
     * Keeps the application context rather than the caller's. The cache file name is the URL's MD5
     * followed by the version digits when the version is positive, so raising the version makes
     * the old cached file unused.
     */
    public  DGAdJson(Context context, String URL, int version, DGAdJson.Listener listener) {
        mContext = context.getApplicationContext();
        mURL = URL;

        if (version > 0) {
            mCacheFile = String.format("%s%d", DGAdUtils.md5(URL), version);
        } else {
            mCacheFile = DGAdUtils.md5(URL);
        }

        if (listener != null) {
            mListener = new WeakReference<>(listener);
        }
    }

    public boolean isValid() { return mIsValid; }
    public String getURL() { return mURL; }
    /**
     * Once loaded, a zero expire time keeps the data fresh for good; otherwise it goes stale when
     * the current time reaches the expire timestamp.
     */
    public boolean isDirty() {
        // never loaded, or loaded and the expire time has passed
        if (mUpdateTime > 0) {
            if (mExpireTime > 0) {
                return mExpireTime <= System.currentTimeMillis();
            }
            return false;
        }
        else {
            return true;
        }
    }
    public JSONObject getJsonObject() { return mJsonObject; }
    /**
     * Takes an absolute time in milliseconds, since isDirty() compares it to
     * System.currentTimeMillis().
     */
    public void setExpireTime(Long expireTime) {
        mExpireTime = expireTime;
    }
    public void async(Context context) {
        // A non-null mReq means a request is still in flight, so repeated calls do not queue
        // duplicates.
        if (isDirty() && mReq == null) {
            // Loading from disk does not set the update time, so the data stays dirty and the
            // network request below is still sent.
            if (mJsonObject == null) {
                String path = DGAdFileHelper.getFilePath(mContext, mCacheFile);
                if (DGAdFileHelper.isFileExists(path)) {
                    String str = DGAdFileHelper.readFile(path);
                    // Content of two characters or fewer, such as "{}", is treated as absent and
                    // recorded instead of parsed.
                    if (str != null && str.length() > 2) {
                        try {
                            mJsonObject = new JSONObject(str);
                            if (mListener != null && mListener.get() != null) {
                                mListener.get().onCacheData(this);
                            }
                        } catch (JSONException e) {
                            DGAdSetting.recordException(e);
                        }
                    }
                    else {
                        DGAdSetting.recordException(path);
                    }
                }

                // Falls back to the listener's bundled data only when the cache file is missing or
                // failed to parse.
                if (mJsonObject == null) {
                    if (mListener != null && mListener.get() != null) {
                        String dat = mListener.get().getAssetsData(this, context);
                        if (dat != null && dat.length() > 2) {
                            try {
                                mJsonObject = new JSONObject(dat);
                            } catch (JSONException e) {
                                DGAdSetting.recordException(e);
                            }
                        }
                    }
                }
            }

            String path = DGAdFileHelper.getFilePath(mContext, mCacheFile);
            // The ETag is stored in shared preferences under a key tied to the cache file name.
            String key = String.format("ETAG_%s", mCacheFile);
            mReq = new DGAdJsonObjectRequest(Request.Method.GET, mURL, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject obj) {
                    // The ETag is read before mReq is cleared, and clearing it first lets the
                    // listener call async() again from inside the callback.
                    String etag = mReq.getResponseEtag();
                    mReq = null;
                    // A body with an "err" field is passed on as an error message and leaves the
                    // cached data untouched.
                    if (obj.has("err"))
                    {
                        if (mListener != null && mListener.get() != null) {
                            mListener.get().onJsonResponse(DGAdJson.this, obj.optString("err"));
                        }
                    }
                    else
                    {
                        try {
                            String content = obj.toString();
                            // A body of "{}" is neither stored nor timestamped, yet the listener
                            // still gets a success callback, so the data stays dirty.
                            if (content.length() > 2) {
                                mJsonObject = new JSONObject(content);
                                mUpdateTime = System.currentTimeMillis();

                                // The ETag is saved only if the file write succeeded, so a stored
                                // ETag always belongs to the cached content.
                                if (DGAdFileHelper.writeFile(path, obj.toString())) {
                                    if (etag != null) {
                                        DGAdUtils.getSharedPreferences().edit().putString(key, etag).apply();
                                    }
                                }
                            }

                            if (mListener != null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, null);
                            }
                        } catch (JSONException e) {
                            DGAdSetting.recordException(e);
                            if (mListener != null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, e.getMessage());
                            }
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String msg = error.getMessage();
                    // An auth failure marks this source invalid and replaces the error message.
                    if (error instanceof AuthFailureError) {
                        mIsValid = false;
                        msg = "s3 file no found";
                    }

                    // An ETag match means the cached copy is current, so it refreshes the update
                    // time and reports success with no error.
                    boolean ret = mReq.isEtagMatch();
                    if (ret) {
                        mUpdateTime = System.currentTimeMillis();
                    }

                    mReq = null;
                    if (mListener != null && mListener.get() != null) {
                        if (ret) {
                            mListener.get().onJsonResponse(DGAdJson.this, null);
                        }
                        else {
                            mListener.get().onJsonResponse(DGAdJson.this, TextUtils.isEmpty(msg) ? "unknown error" : msg);
                        }
                    }
                }
            });

            mReq.setShouldCache(false);
            // The ETag is sent only when the cache file exists, since a not-modified answer is
            // useless without local content.
            if (DGAdFileHelper.isFileExists(path)) {
                String etag = DGAdUtils.getSharedPreferences().getString(key, null);
                mReq.setRequestEtag(etag);
            }
            DGAdNetwork.getInstance(mContext).addToRequestQueue(mReq);
        }
    }

    public interface Listener
    {
        void onJsonResponse(DGAdJson json, String errMsg);
        void onCacheData(DGAdJson json);
        String getAssetsData(DGAdJson json, Context context);
    }

    private boolean                                 mIsValid = true;
    private String                                  mURL;
    private String                                  mCacheFile;
    private Context                                 mContext;
    private DGAdJsonObjectRequest                   mReq;
    /**
     * Callbacks are skipped once the listener has been garbage-collected.
     */
    private WeakReference<Listener>                 mListener;
    private JSONObject                              mJsonObject;
    /**
     * Zero means no network load has succeeded yet, which keeps isDirty() true.
     */
    private Long                                    mUpdateTime = 0L;
    private Long                                    mExpireTime = 0L;
}
