/*
 * Stand-in for libfungame, the native SDK behind the natives of com.lanvavo.diguogameshow.AppConfig
 * and MeltenoSta. It implements only the natives that the Java code calls; the push token, the
 * attribution and the pause and resume it is told of are logged. Its settings are the
 * app config that AppConfig.getCache reads (files/appconfig.json, else the bundled asset); its
 * country is the one the last IP query answered, else the device locale's; no server is reached.
 */
#include <jni.h>
#include <stddef.h>

static jobject g_config;            /* global ref to the app config JSONObject, once loaded */
static jstring g_country;           /* global ref to the country the IP query answered */

static void log_info(JNIEnv *env, const char *prefix, jstring detail) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "fungame");
    jstring name = (*env)->NewStringUTF(env, prefix);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring message = detail == NULL ? name : (jstring) (*env)->CallObjectMethod(env, name, concat, detail);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
}

static jobject application(JNIEnv *env) {
    jclass thread = (*env)->FindClass(env, "android/app/ActivityThread");
    jmethodID current = (*env)->GetStaticMethodID(env, thread, "currentApplication", "()Landroid/app/Application;");
    return (*env)->CallStaticObjectMethod(env, thread, current);
}

/* The app config, read once through AppConfig.getCache; NULL while there is none. */
static jobject config(JNIEnv *env) {
    if (g_config == NULL) {
        jobject context = application(env);
        if (context == NULL) {
            return NULL;
        }
        jclass app_config = (*env)->FindClass(env, "com/lanvavo/diguogameshow/AppConfig");
        jmethodID get_cache = (*env)->GetStaticMethodID(env, app_config, "getCache",
                "(Landroid/content/Context;)Lorg/json/JSONObject;");
        jobject cache = (*env)->CallStaticObjectMethod(env, app_config, get_cache, context);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            return NULL;
        }
        if (cache != NULL) {
            g_config = (*env)->NewGlobalRef(env, cache);
        }
    }
    return g_config;
}

/* The object under key in the config, or NULL. */
static jobject config_object(JNIEnv *env, const char *key) {
    jobject json = config(env);
    if (json == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, json);
    jmethodID opt = (*env)->GetMethodID(env, cls, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
    return (*env)->CallObjectMethod(env, json, opt, (*env)->NewStringUTF(env, key));
}

static jdouble opt_double(JNIEnv *env, jobject json, jstring key, jdouble dft) {
    if (json == NULL) {
        return dft;
    }
    jclass cls = (*env)->GetObjectClass(env, json);
    jmethodID opt = (*env)->GetMethodID(env, cls, "optDouble", "(Ljava/lang/String;D)D");
    return (*env)->CallDoubleMethod(env, json, opt, key, dft);
}

static jboolean opt_boolean(JNIEnv *env, jobject json, jstring key, jboolean dft) {
    if (json == NULL) {
        return dft;
    }
    jclass cls = (*env)->GetObjectClass(env, json);
    jmethodID opt = (*env)->GetMethodID(env, cls, "optBoolean", "(Ljava/lang/String;Z)Z");
    return (*env)->CallBooleanMethod(env, json, opt, key, dft);
}

/* ---- AppConfig ---- */

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_AppConfig_cacheAppConfig(JNIEnv *env, jclass cls) {
    jboolean ok = config(env) != NULL;
    jmethodID done = (*env)->GetStaticMethodID(env, cls, "onCacheAppConfig", "(Z)V");
    (*env)->CallStaticVoidMethod(env, cls, done, ok);
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getStaTARate(JNIEnv *env, jclass cls) {
    return (jfloat) opt_double(env, config(env), (*env)->NewStringUTF(env, "sta_ta_rate"), 100);
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getHBannerShowTime(JNIEnv *env, jclass cls) {
    return (jfloat) opt_double(env, config(env), (*env)->NewStringUTF(env, "hbanner_show_time"), 0);
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getIsLocalCBInterstititial(JNIEnv *env, jclass cls) {
    return opt_boolean(env, config(env), (*env)->NewStringUTF(env, "is_local_cb_interstitial"), JNI_FALSE);
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingString(JNIEnv *env, jclass cls,
        jstring key, jstring dft) {
    jobject settings = config_object(env, "game_function_setting");
    if (settings == NULL) {
        return dft;
    }
    jclass json = (*env)->GetObjectClass(env, settings);
    jmethodID opt = (*env)->GetMethodID(env, json, "optString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, settings, opt, key, dft);
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingBool(JNIEnv *env, jclass cls,
        jstring key, jboolean dft) {
    return opt_boolean(env, config_object(env, "game_function_setting"), key, dft);
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingFloat(JNIEnv *env, jclass cls,
        jstring key, jfloat dft) {
    return (jfloat) opt_double(env, config_object(env, "game_function_setting"), key, dft);
}

/* ---- MeltenoSta ---- */

static jstring locale_country(JNIEnv *env) {
    jclass locale = (*env)->FindClass(env, "java/util/Locale");
    jmethodID get_default = (*env)->GetStaticMethodID(env, locale, "getDefault", "()Ljava/util/Locale;");
    jmethodID get_country = (*env)->GetMethodID(env, locale, "getCountry", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, (*env)->CallStaticObjectMethod(env, locale, get_default), get_country);
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_getCountryCode(JNIEnv *env, jclass cls) {
    return g_country != NULL ? (jstring) (*env)->NewLocalRef(env, g_country) : locale_country(env);
}

/* Answers through MeltenoSta.onIP(country, currency, succeeded), from the device locale. */
JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_queryIP(JNIEnv *env, jclass cls) {
    jstring country = locale_country(env);
    jboolean ok = (*env)->GetStringUTFLength(env, country) == 2;
    jstring currency = (*env)->NewStringUTF(env, "");
    if (ok) {
        jclass locale = (*env)->FindClass(env, "java/util/Locale");
        jmethodID get_default = (*env)->GetStaticMethodID(env, locale, "getDefault", "()Ljava/util/Locale;");
        jclass currency_class = (*env)->FindClass(env, "java/util/Currency");
        jmethodID get_instance = (*env)->GetStaticMethodID(env, currency_class, "getInstance",
                "(Ljava/util/Locale;)Ljava/util/Currency;");
        jmethodID get_code = (*env)->GetMethodID(env, currency_class, "getCurrencyCode", "()Ljava/lang/String;");
        jobject cur = (*env)->CallStaticObjectMethod(env, currency_class, get_instance,
                (*env)->CallStaticObjectMethod(env, locale, get_default));
        if ((*env)->ExceptionCheck(env) || cur == NULL) {
            (*env)->ExceptionClear(env);
        } else {
            currency = (jstring) (*env)->CallObjectMethod(env, cur, get_code);
        }
        if (g_country != NULL) {
            (*env)->DeleteGlobalRef(env, g_country);
        }
        g_country = (jstring) (*env)->NewGlobalRef(env, country);
    }
    jmethodID on_ip = (*env)->GetStaticMethodID(env, cls, "onIP", "(Ljava/lang/String;Ljava/lang/String;Z)V");
    (*env)->CallStaticVoidMethod(env, cls, on_ip, country, currency, ok);
}

/* The config's "sta_ta" switch and country list, as AppConfig.isTAOn reads them. */
JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_isTAOn(JNIEnv *env, jclass cls) {
    jobject context = application(env);
    if (context == NULL) {
        return JNI_FALSE;
    }
    jclass app_config = (*env)->FindClass(env, "com/lanvavo/diguogameshow/AppConfig");
    jmethodID is_ta_on = (*env)->GetStaticMethodID(env, app_config, "isTAOn", "(Landroid/content/Context;Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, app_config, is_ta_on, context,
            Java_com_lanvavo_diguogameshow_MeltenoSta_getCountryCode(env, cls));
}

/* No outside host is reached here: the request is logged instead of sent. */
JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_forwardHttpGet(JNIEnv *env, jclass cls, jstring url) {
    log_info(env, "forwardHttpGet ", url);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_onAdShow(JNIEnv *env, jclass cls, jstring key, jstring pos) {
    log_info(env, "onAdShow ", key);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_onAdClick(JNIEnv *env, jclass cls, jstring key, jstring pos) {
    log_info(env, "onAdClick ", key);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_uploadRemotePushToken(JNIEnv *env, jclass cls, jstring token) {
    log_info(env, "uploadRemotePushToken ", token);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_onAttributionChanged(JNIEnv *env, jclass cls, jstring json) {
    log_info(env, "onAttributionChanged ", json);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_pause(JNIEnv *env, jclass cls) {
    log_info(env, "pause", NULL);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_MeltenoSta_resume(JNIEnv *env, jclass cls) {
    log_info(env, "resume", NULL);
}
