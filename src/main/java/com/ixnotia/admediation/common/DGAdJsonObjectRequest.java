/*
 * Adds conditional GET to Volley's JsonObjectRequest. The caller sets a stored ETag before
 * queueing, getHeaders sends it, and after the answer getResponseEtag and isEtagMatch show whether
 * the held copy can be kept. A 304 can come back as a response or as an error, so both paths set
 * the match flag.
 */
package com.ixnotia.admediation.common;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON GET that sends the ETag it was given (If-None-Match) and keeps the one it gets back. A 304
 * answer means the copy already held is current.
 */
public class DGAdJsonObjectRequest extends JsonObjectRequest {
    private String mRequestEtag;
    private String mResponseEtag;
    /**
     * Stays false until a 304 is seen on either path.
     */
    private boolean mEtagMatch;

    public DGAdJsonObjectRequest(int method, String url, JSONObject body,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public void setRequestEtag(String etag) {
        mRequestEtag = etag;
    }

    public String getResponseEtag() {
        return mResponseEtag;
    }

    public boolean isEtagMatch() {
        return mEtagMatch;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers can be an immutable empty map, so they are copied before the ETag is
        // added.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        // A null or empty ETag sends no If-None-Match, which makes the request unconditional.
        if (!TextUtils.isEmpty(mRequestEtag)) {
            headers.put("If-None-Match", mRequestEtag);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // With no headers at all, the ETag is left null instead of the lookup failing.
        mResponseEtag = response.headers == null ? null : response.headers.get("ETag");
        // Set before the parent parses, so the flag holds even when parsing the empty body of a
        // 304 fails.
        mEtagMatch = response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
        return super.parseNetworkResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // A 304 that arrives as an error still counts as a match; the error itself is passed on
        // unchanged.
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            mEtagMatch = true;
        }
        return super.parseNetworkError(error);
    }
}
