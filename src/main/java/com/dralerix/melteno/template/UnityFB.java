/*
 * Turns string-based calls into FBCore operations, with JSON text for permissions, parameters and
 * recipients, and reports the outcomes through UnityMessenger. A singleton created on first use
 * holds an init flag. onCreate sets that flag and installs the FBCore callback that forwards
 * login, graph, friends, share and promotion-code results. Most static entry points check the flag
 * first and return a default or report an empty result when it is false. Actions go through
 * loadHandlerPostMethod on PubShareService's game handler, and login, graphRequest, fetchFriends
 * and sendRequest parse their JSON inside the posted Runnable, so a parse error is reported as a
 * failed result. Promotion codes from the callback are kept in an in-memory list that
 * getPromotionCodes turns into JSON.
 */
package com.dralerix.melteno.template;

import android.content.Intent;
import android.os.Bundle;

import com.fenrezo.UnityMessenger;
import com.facebook.FacebookException;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityFB {
    /**
     * Only onCreate sets this flag, and nothing clears it. The static methods read it through
     * getInstance, so they refuse to work until the FBCore callback has been installed.
     */
    private boolean mInited = false;
    /**
     * Codes are kept in arrival order with no duplicates, because addPromotionCode checks contains
     * first. The list lives only in memory, and getPromotions hands back this live list, not a
     * copy.
     */
    List<String> promotions = new ArrayList<>();

    public List<String> getPromotions() {
        return promotions;
    }

    /**
     * The linear contains check keeps each code only once. For example, adding "A", then "B", then
     * "A" leaves [A, B].
     */
    public void addPromotionCode(String coupon) {
        if (promotions.contains(coupon))
            return;

        promotions.add(coupon);
    }

    private UnityFB() {
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder class. JVM class
     * initialization makes that creation happen once, even if several threads make the first call
     * at the same time.
     */
    private static class SingletonUnityFB {
        private static final UnityFB INSTANCE = new UnityFB();
    }

    public static final UnityFB getInstance() {
        return SingletonUnityFB.INSTANCE;
    }

    /**
     * The flag is set before the callback is installed and before FBCore.onCreate runs. It
     * therefore stays true even when FBCore.onCreate throws FacebookSdkNotInitializedException,
     * which is caught and only passed to UnityFirebase.recordException.
     */
    public void onCreate() {
        mInited = true;
        FBCore.getInstance().callback = new FBCoreCallback() {

            @Override
            public void onLogin(LoginResult loginResult, FacebookException error) {
                // Success is reported only when there is a login result and FBCore also holds a
                // token. Every other outcome, including a cancel or an error, sends an empty
                // string.
                if (loginResult != null && FBCore.getInstance().getToken() != null) {
                    UnityMessenger.onFBLogin(getToken());
                } else {
                    UnityMessenger.onFBLogin("");
                }
            }

            @Override
            public void onGraphRequest(String path, GraphResponse response) {
                // The JSON body and the error are passed as separate arguments. response is
                // dereferenced without a check, so FBCore must never call this with a null
                // response.
                UnityMessenger.onFBGraphRequest(path, response.getJSONObject(), response.getError());
            }

            @Override
            public void onFetchFriends(JSONArray friends, GraphResponse response) {
                UnityMessenger.onFBFetchFriends(friends, response.getError());
            }

            @Override
            public void onShare(Sharer.Result result, FacebookException error) {
                // On success the JSON gets an "id" key only when the SDK supplied a post id, so a
                // share without one sends an empty object rather than null. An error or a null
                // result sends null together with the error.
                if (error == null && result != null) {
                    JSONObject json = new JSONObject();
                    if (result.getPostId() != null) {
                        try {
                            json.put("id", result.getPostId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    UnityMessenger.onFBShare(json, error);
                } else
                    UnityMessenger.onFBShare(null, error);
            }

            @Override
            public void onPromotionCode(String code) {
                // The code is stored before the notification goes out, so a getPromotionCodes call
                // made in reaction to onFBPromotion already includes it.
                addPromotionCode(code);
                UnityMessenger.onFBPromotion(code);
            }

        };
        try {
            FBCore.getInstance().onCreate();
        } catch (FacebookSdkNotInitializedException e) {
            UnityFirebase.recordException(e);
        }
    }

    /**
     * Before onCreate has run, activity results are dropped instead of being forwarded to FBCore.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mInited)
            return;

        FBCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Elements that getString rejects are logged and skipped, so the returned list can be shorter
     * than the array.
     */
    public static List<String> toList(JSONArray jsArr) {
        List<String> v = new ArrayList<>();
        for (int i = 0; i < jsArr.length(); i++) {
            try {
                String s = jsArr.getString(i);
                v.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Works recursively: a nested object becomes a nested Bundle, an array becomes a list of
     * Bundles, and JSON null becomes a null String. A value of any type not tested below is
     * skipped without notice.
     */
    public static Bundle toBundle(final JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();

            // This check runs before opt so that JSONObject.NULL is stored as a null String.
            // Without it, NULL would fail every instanceof test below and the key would vanish.
            if (jsonObject.isNull(key)) {
                bundle.putString(key, null);
                continue;
            }

            Object object = jsonObject.opt(key);
            if (object instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) object));
                continue;
            }

            if (object instanceof JSONArray) {
                // Each array element is converted as an object. Elements that are not objects
                // are left out.
                bundle.putParcelableArrayList(key, toBundle((JSONArray) object));
                continue;
            }

            if (object instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) object);
                continue;
            }

            if (object instanceof String) {
                bundle.putString(key, (String) object);
                continue;
            }

            // The order is Integer, then Long, then Double. org.json reads 5 as Integer,
            // 5000000000 as Long and 1.5 as Double, so each value ends up under the matching
            // Bundle type.
            if (object instanceof Integer) {
                bundle.putInt(key, (Integer) object);
                continue;
            }

            if (object instanceof Long) {
                bundle.putLong(key, (Long) object);
                continue;
            }

            if (object instanceof Double) {
                bundle.putDouble(key, (Double) object);
                continue;
            }
        }

        return bundle;
    }

    /**
     * Only elements that are JSON objects are kept. For example, [{"a":1}, "x", {"b":2}] gives two
     * Bundles, so positions in the result do not match positions in the input.
     */
    public static ArrayList<Bundle> toBundle(final JSONArray jsonArray) {
        ArrayList<Bundle> array = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                array.add(toBundle(object));
            }
        }

        return array;
    }

    // ISFacebookSupported always true
    public static boolean ISFacebookSupported() {
        return true;
    }

    /**
     * Returns false before onCreate. After that it reports FBCore's login state.
     */
    public static boolean isLogin() {
        if (!UnityFB.getInstance().mInited)
            return false;

        return FBCore.getInstance().isLoggedIn();
    }

    public static boolean isMessengerInstalled() {
        if (!UnityFB.getInstance().mInited)
            return false;

        return FBCore.getInstance().isMessengerAppInstalled();
    }

    /**
     * Returns "{}" before onCreate, when not logged in, or when building the object fails.
     * Otherwise it returns an object with userID and tokenString, so callers must read "{}" as
     * meaning there is no session.
     */
    public static String getToken() {
        if (!UnityFB.getInstance().mInited)
            return "{}";

        if (!isLogin())
            return "{}";

        JSONObject object = new JSONObject();
        try {
            object.put("userID", FBCore.getInstance().getUserId());
            object.put("tokenString", FBCore.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }

        return object.toString();
    }

    /**
     * Returns the stored codes as JSON array text, for example ["A","B"]. It returns "[]" when
     * there are none or when onCreate has not run.
     */
    public static String getPromotionCodes() {
        if (!UnityFB.getInstance().mInited)
            return "[]";

        if (!UnityFB.getInstance().getPromotions().isEmpty())
            return new JSONArray(UnityFB.getInstance().getPromotions()).toString();

        return "[]";
    }


    // FBSDK
    public static void login(final String permissions) {
        // permissions must be JSON array text such as ["public_profile","email"]. If onCreate has
        // not run or the text does not parse, onFBLogin(null) is sent, unlike the empty string the
        // callback sends when a login fails.
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!UnityFB.getInstance().mInited) {
                            UnityMessenger.onFBLogin(null);
                            return;
                        }

                        try {
                            JSONArray jsArr = new JSONArray(permissions);
                            FBCore.getInstance().login(toList(jsArr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UnityMessenger.onFBLogin(null);
                        }
                    }
                }
        );
    }

    public static void logout() {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {
                        // Before onCreate the call is ignored, with no callback.
                        if (!UnityFB.getInstance().mInited)
                            return;

                        FBCore.getInstance().logout();
                    }
                }
        );
    }

    /**
     * param must be JSON object text, which toBundle turns into request parameters. Both a missing
     * onCreate and a parse failure report onFBGraphRequest with a null body and a null error.
     */
    public static void graphRequest(final String path, final String param) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {

                        if (!UnityFB.getInstance().mInited) {
                            UnityMessenger.onFBGraphRequest(path, null, null);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(param);
                            FBCore.getInstance().graphRequest(path, UnityFB.toBundle(json));
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            UnityMessenger.onFBGraphRequest(path, null, null);
                        }
                    }
                }
        );
    }

    /**
     * Works like graphRequest: param is JSON object text turned into a Bundle, and any failure
     * reports onFBFetchFriends(null, null).
     */
    public static void fetchFriends(final int limits, final String param) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!UnityFB.getInstance().mInited) {
                            UnityMessenger.onFBFetchFriends(null, null);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(param);
                            FBCore.getInstance().fetchFriends(UnityFB.toBundle(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UnityMessenger.onFBFetchFriends(null, null);
                        }
                    }
                }
        );
    }

    public static void sendRequest(final String title, final String message, final String recipients, final int filter) {
        GameHandlerInterface handlerGm = PubShareService.getInstance().getGameHandler();
        // A length of 2 or less covers null, "", "[]" and "{}". In that case an untargeted request
        // goes out using filter. Longer text is parsed as a JSON array of recipients and sent
        // without the filter.
        if (recipients == null || recipients.length() <= 2) {
            handlerGm.loadHandlerPostMethod(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (!UnityFB.getInstance().mInited) {
                                UnityMessenger.onFBGameRequest(null, null);
                                return;
                            }

                            FBCore.getInstance().sendRequest(title, message, filter);
                        }
                    }
            );
        } else {
            handlerGm.loadHandlerPostMethod(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (!UnityFB.getInstance().mInited) {
                                UnityMessenger.onFBGameRequest(null, null);
                                return;
                            }

                            try {
                                JSONArray jsArr = new JSONArray(recipients);
                                FBCore.getInstance().sendRequest(title, message, UnityFB.toList(jsArr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure here carries a FacebookException built from the
                                // JSON error message. When onCreate has not run, the error is null
                                // instead.
                                UnityMessenger.onFBGameRequest(null, new FacebookException(e.getMessage()));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Before onCreate nothing is shared and no callback is sent. Otherwise the outcome arrives
     * later through the onShare callback.
     */
    public static void share(final String title, final String content, final String image, final String link) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {

                        if (!UnityFB.getInstance().mInited)
                            return;

                        FBCore.getInstance().share(title, content, image, link);
                    }
                }
        );
    }

    /**
     * This asks FBCore directly, without the init check and without posting to the game handler.
     */
    public static boolean canShare2Messenger() {
        return FBCore.getInstance().canShare2Messenger();
    }

    public static void share2Messenger(final String pageId, final String title, final String content, final String image,
                                       final String link, final String button) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {

                        if (!UnityFB.getInstance().mInited)
                            return;

                        FBCore.getInstance().share2Messenger(pageId, title, content, image, link, button);
                    }
                }
        );
    }

    public static void invite(final String appLink, final String imageURL, final String promotionCode, final String promotionText) {
    }

    public static void logEvent(final String eventId, final String paramsJson) {
        GameHandlerInterface gmHandler = PubShareService.getInstance().getGameHandler();
        // The same length rule applies: null, "" or "{}" logs the event with no parameters.
        if (paramsJson == null || paramsJson.length() <= 2) {
            gmHandler.loadHandlerPostMethod(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (!UnityFB.getInstance().mInited)
                                return;

                            FBCore.getInstance().logEvent(eventId, null);
                        }
                    }
            );

        } else {
            // The JSON is parsed on the calling thread before posting, and every value is stored
            // as a String, so {"lvl":3} becomes "lvl" mapped to "3". If parsing fails, the event
            // is still logged with whatever keys were copied before the failure, possibly none.
            final Bundle params = new Bundle();

            try {
                JSONObject obj = new JSONObject(paramsJson);
                Iterator<String> itr = obj.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    params.putString(key, obj.getString(key));
                }
            } catch (JSONException e) {
            }

            gmHandler.loadHandlerPostMethod(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (!UnityFB.getInstance().mInited)
                                return;

                            FBCore.getInstance().logEvent(eventId, params);
                        }
                    }
            );
        }
    }

    /**
     * Forwarded to FBCore on the game handler, and ignored before onCreate.
     */
    public static void logEventAchievedLevel(final String level) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {

                        if (!UnityFB.getInstance().mInited)
                            return;

                        FBCore.getInstance().logEventAchievedLevel(level);
                    }
                }
        );
    }

    /**
     * Forwarded to FBCore on the game handler, and ignored before onCreate.
     */
    public static void logEventCompletedTutorial(final boolean success, final String contentId) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(
                new Runnable() {
                    @Override
                    public void run() {

                        if (!UnityFB.getInstance().mInited)
                            return;

                        FBCore.getInstance().logEventCompletedTutorial(success, contentId);
                    }
                }
        );
    }
}
