// Stand-in for the Facebook SDK: a Graph API request. No Graph server is reached from here: the answer, on the main
// looper, is the error Graph gives a request without a token, or that the server cannot be reached.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import stubs.StandInAds;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i("Facebook", "GraphRequest " + graphPath + " " + parameters);
        final FacebookRequestError error = accessToken == null
                ? new FacebookRequestError(104, "An access token is required to request this resource.")
                : new FacebookRequestError(-1, "Graph API not reachable");
        StandInAds.post(() -> {
            if (callback != null) {
                callback.onCompleted(new GraphResponse(null, error));
            }
        });
    }
}
