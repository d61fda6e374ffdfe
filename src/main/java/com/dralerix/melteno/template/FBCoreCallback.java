/*
 * Implemented by whoever sets FBCore.callback; in onLogin and onShare a null result with a null
 * error means the user cancelled, and a non-null error means failure.
 */
package com.dralerix.melteno.template;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import org.json.JSONArray;

/**
 * Results of the Facebook calls FBCore makes.
 */
public interface FBCoreCallback {
    void onLogin(LoginResult loginResult, FacebookException error);

    void onGraphRequest(String path, GraphResponse response);

    void onFetchFriends(JSONArray friends, GraphResponse response);

    void onShare(Sharer.Result result, FacebookException error);

    void onPromotionCode(String code);
}
