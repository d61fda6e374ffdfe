/*
 * Drives the Facebook SDK for the game through one shared instance: login, Graph and friends
 * requests, game requests, link sharing to Facebook or Messenger, and app event logging. onCreate
 * has to run first, since it creates the CallbackManager and the logger that the other methods
 * use. The host activity must pass its results to onActivityResult, or login and dialog outcomes
 * never arrive. Login, Graph, friends and share outcomes go to the public callback field, which
 * has to be set before they complete; game request outcomes go to UnityMessenger instead.
 */
package com.dralerix.melteno.template;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenrezo.UnityMessenger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The Facebook SDK as the game uses it: login, Graph requests, game requests, sharing and app
 * events. Results go to callback, and game requests straight to the game.
 */
public class FBCore {
    /**
     * Package of the Messenger app; whether it is installed decides if sharing to Messenger is
     * offered.
     */
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final FBCore sInstance = new FBCore();

    /**
     * Set by the owner; every SDK callback except the game request one calls it without a null
     * check, so it must be set before any result comes back.
     */
    public FBCoreCallback callback;
    /**
     * One manager for login and for every dialog; each dialog registers its own callback on it.
     */
    private CallbackManager mCallbackManager;
    private AppEventsLogger mLogger;

    public static FBCore getInstance() {
        return sInstance;
    }

    public void onCreate() {
        mCallbackManager = CallbackManager.Factory.create();
        mLogger = AppEventsLogger.newLogger(Utils.getContext());
        // Outcomes map to onLogin as success (result, null), cancel (null, null) and error (null,
        // error), so a receiver tells a cancel from a failure by the error alone.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onLogin(result, null);
            }

            @Override
            public void onCancel() {
                callback.onLogin(null, null);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onLogin(null, error);
            }
        });
    }

    /**
     * Forwarding from the host activity is what lets the SDK deliver login and dialog results to
     * the callbacks registered on the manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only checks that a current token exists, not whether it has expired.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public boolean isMessengerAppInstalled() {
        return Utils.isAppInstalled(MESSENGER_PACKAGE);
    }

    public String getUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getUserId();
    }

    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getToken();
    }

    public void login(List<String> permissions) {
        // The outcome arrives later through the login callback registered in onCreate, not as a
        // return value.
        LoginManager.getInstance().logInWithReadPermissions(Utils.getActivity(), permissions);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * path is final so the anonymous callback can capture it and return it with the response,
     * letting the receiver match replies to requests.
     */
    public void graphRequest(final String path, Bundle params) {
        // The current token is passed as it is, null when logged out; the response, error or not,
        // is handed on unchanged.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onGraphRequest(path, response);
            }
        });
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * The friends who also play, from the "data" list of Graph's me/friends.
     */
    public void fetchFriends(Bundle params) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // With no JSON body, as on an error, friends is null and the receiver has to read
                // the error from the response.
                JSONObject result = response.getJSONObject();
                callback.onFetchFriends(result == null ? null : result.optJSONArray("data"), response);
            }
        });
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * filter 1 asks friends who play, 2 friends who don't, anything else every friend.
     */
    public void sendRequest(String title, String message, int filter) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setTitle(title).setMessage(message);
        // Any other filter value, such as 0, sets no filter, so the dialog offers every friend.
        if (filter == 1) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
        } else if (filter == 2) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        showGameRequest(builder.build());
    }

    public void sendRequest(String title, String message, List<String> recipients) {
        showGameRequest(new GameRequestContent.Builder().setTitle(title).setMessage(message).setRecipients(recipients).build());
    }

    /**
     * A new dialog for each request, registered on the shared manager so its outcome comes back
     * through onActivityResult.
     */
    private void showGameRequest(GameRequestContent content) {
        GameRequestDialog dialog = new GameRequestDialog(Utils.getActivity());
        dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Success sends {"request": id, "to": [recipient ids]}; cancel and error send null
                // JSON, with the error only on failure.
                JSONObject json = new JSONObject();
                try {
                    json.put("request", result.getRequestId());
                    json.put("to", new JSONArray(result.getRequestRecipients()));
                } catch (JSONException e) {
                    // A failed put is only logged, and the partly filled object is still sent.
                    e.printStackTrace();
                }
                UnityMessenger.onFBGameRequest(json, null);
            }

            @Override
            public void onCancel() {
                UnityMessenger.onFBGameRequest(null, null);
            }

            @Override
            public void onError(FacebookException error) {
                UnityMessenger.onFBGameRequest(null, error);
            }
        });
        dialog.show(content);
    }

    public void share(String title, String content, String image, String link) {
        ShareDialog dialog = new ShareDialog(Utils.getActivity());
        dialog.registerCallback(mCallbackManager, shareCallback());
        // The dialog gets content as the quote and link as the URL, as built by linkContent.
        dialog.show(linkContent(content, link));
    }

    public boolean canShare2Messenger() {
        return isMessengerAppInstalled();
    }

    public void share2Messenger(String pageId, String title, String content, String image, String link, String button) {
        // Without Messenger the share callback gets an error at once and no dialog is opened.
        if (!canShare2Messenger()) {
            callback.onShare(null, new FacebookException("Messenger is not installed"));
            return;
        }
        MessageDialog dialog = new MessageDialog(Utils.getActivity());
        dialog.registerCallback(mCallbackManager, shareCallback());
        dialog.show(linkContent(content, link));
    }

    private static ShareLinkContent linkContent(String content, String link) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setQuote(content);
        // A null or empty link leaves the URL unset, so the share carries the quote alone.
        if (!TextUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        return builder.build();
    }

    /**
     * A new callback for each dialog, mapping outcomes to onShare the same way as login: (result,
     * null), (null, null) on cancel, (null, error) on failure.
     */
    private FacebookCallback<Sharer.Result> shareCallback() {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onShare(result, null);
            }

            @Override
            public void onCancel() {
                callback.onShare(null, null);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onShare(null, error);
            }
        };
    }

    public void logEvent(String eventName, Bundle params) {
        // Needs onCreate to have created mLogger first.
        mLogger.logEvent(eventName, params);
    }

    public void logEventAchievedLevel(String level) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void logEventCompletedTutorial(boolean success, String contentId) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // The flag is sent as the SDK's yes or no string value, not as a boolean.
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS,
                success ? AppEventsConstants.EVENT_PARAM_VALUE_YES : AppEventsConstants.EVENT_PARAM_VALUE_NO);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }
}
