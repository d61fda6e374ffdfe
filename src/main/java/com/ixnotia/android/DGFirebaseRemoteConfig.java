/*
 * Implements the RemoteConfig.Impl contract on top of Firebase Remote Config. fetch sets a
 * timeout, runs fetch-and-activate and reports the outcome to the caller's listener. The instance
 * getters read active values straight from the Firebase singleton and log them when the test
 * switch is on. The static getters prefix keys with the track app id and consult RemoteConfig only
 * after a successful fetch, using the static isSuccessful flag that the fetch callback sets, so a
 * fetch must complete before they return remote values.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenbevio.melteno.RemoteConfig;

public class DGFirebaseRemoteConfig implements RemoteConfig.Impl {
    /**
     * Written only in the fetch callback after a successful task; it becomes false when reading
     * the task result throws.
     */
    private static  boolean isUpdate = false;
    /**
     * Every fetch callback overwrites this flag, so a later failed fetch sends the static getters
     * back to their defaults.
     */
    private static boolean isSuccessful = false;

    @Override
    public void fetch(Activity activity, RemoteConfig.OnCompleteListener listener){
        // The fetch gives up after 20 seconds.
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(20);
        // The 3600-second minimum fetch interval is set only when this named test switch is on;
        // otherwise the builder leaves it unset.
        if(DDJni.isTestOn("FireBaseRemoteConfig")){
            builder.setMinimumFetchIntervalInSeconds(3600);
        }
        FirebaseRemoteConfigSettings configSettings = builder.build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
        // Passing the activity ties the callback to it, so the callback runs on the main thread
        // and is dropped if the activity stops first.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                isSuccessful = task.isSuccessful();
                if(isSuccessful){
                    try{
                        // getResult is guarded because it can throw; if the result cannot be read,
                        // the fetch counts as bringing no update.
                        isUpdate = task.getResult();
                    }catch (Exception e){
                        isUpdate = false;
                    }
                }
                // The listener is called on success and on failure alike.
                listener.onComplete(isSuccessful, isUpdate);
            }
        });
    }

    @Override
    public boolean getBoolean(String key){
        // Reads the active value and logs it when the test switch is on; the other three typed
        // getters follow the same pattern.
        boolean value = FirebaseRemoteConfig.getInstance().getBoolean(key);
        if(DDJni.isTestOn("")){
            Log.w("FirebaseRemoteConfig",   "bool key:"+key + " value:"+value);
        }
        return value;
    }

    @Override
    public double getDouble(String key){
        double value = FirebaseRemoteConfig.getInstance().getDouble(key);
        if(DDJni.isTestOn("")){
            Log.w("FirebaseRemoteConfig",   "double key:"+key + " value:"+value);
        }
        return value;
    }

    @Override
    public long getLong(String key){
        long value = FirebaseRemoteConfig.getInstance().getLong(key);
        if(DDJni.isTestOn("")){
            Log.w("FirebaseRemoteConfig",   "long key:"+key + " value:"+value);
        }
        return value;
    }

    @Override
    public String getString(String key){
        String s = FirebaseRemoteConfig.getInstance().getString(key);
        if(DDJni.isTestOn("")){
            Log.w("FirebaseRemoteConfig",  "string key:"+key + " value:"+s);
        }
        return s;
    }

    /**
     *
     * @param key  key, looked up with the track app id as prefix
     * @param defaultVal default value
     * @return boolean value
     */
    public static boolean getBoolean(String key, boolean defaultVal){
        if(key == null){
            return defaultVal;
        }

        // Keys are namespaced by the track app id, so app id "abc" with key "coins" looks up
        // "abc_coins".
        String remoteKey = String.format("%s_%s", Utils.getTrackAppId(), key);
        // Until a fetch has succeeded, the default is returned and RemoteConfig is never queried.
        if(isSuccessful){
            return RemoteConfig.getBoolean(remoteKey);
        }

        return defaultVal;
    }

    public static long getLong(String key, long defaultVal){
        if(key == null){
            return defaultVal;
        }
        String remoteKey = String.format("%s_%s", Utils.getTrackAppId(), key);
        if(isSuccessful){
            return RemoteConfig.getLong(remoteKey);
        }
        return defaultVal;
    }

    public static double getDouble(String key, double defaultVal){
        if(key == null){
            return defaultVal;
        }
        String remoteKey = String.format("%s_%s", Utils.getTrackAppId(), key);
        if(isSuccessful){
            return RemoteConfig.getDouble(remoteKey);
        }
        return defaultVal;
    }

    public static String getString(String key, String defaultVal){
        // Unlike the other static getters, a null default also short-circuits here, and both null
        // cases return an empty string rather than the default.
        if(key == null || defaultVal == null){
            return "";
        }
        String remoteKey = String.format("%s_%s", Utils.getTrackAppId(), key);
        if(isSuccessful){
            return RemoteConfig.getString(remoteKey);
        }else{
            return defaultVal;
        }
    }
}
