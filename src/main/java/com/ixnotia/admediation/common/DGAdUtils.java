/*
 * Static helpers shared across the ad mediation code. They hold weak references to a context and a
 * content view, a main-thread handler, a cached country code, and a lazily created full-screen
 * layout for ads. Call setContext, ideally with an Activity, before most helpers, because
 * getActivity, getContentView, getAdParentLayout, toasts, dialogs, notifications and preferences
 * all read that stored context. The country code drives a GDPR region check against a fixed list,
 * and the user's consent choice is kept in private SharedPreferences. Other helpers read manifest
 * meta-data, convert JSON to collections, compare versions, hash to hex and report network state.
 */
package com.ixnotia.admediation.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

import com.ixnotia.admediation.DGAdSetting;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdUtils {
    /**
     * Name of the private SharedPreferences file that getSharedPreferences opens, so every value
     * this class stores, such as GDPR consent, shares this one file.
     */
    private static final String kPreferences = "DGAd_Preferences";
    /**
     * Preference key holding the GDPR consent as an int taken from GDPRState.
     */
    private static final String kGDPR = "DGAd_GDPR";
    /**
     * Main-looper handler, created on first use by getHandler unless setHandler installs one
     * first; cancelRunnable only works through this field.
     */
    private static Handler mHandler = null;
    /**
     * Cached country code. It stays empty until getCountryCode fills it from the default locale or
     * setCountryCode sets it before the first read.
     */
    private static String sCountryCode = "";
    /**
     * Becomes true on the first getCountryCode call, after which setCountryCode is ignored, so
     * every later read sees the same cached value.
     */
    private static boolean sIsCountryCodeLock = false;
    /**
     * Weak reference so the stored context, usually the host Activity, is not kept alive by this
     * class; getters return null once it has been collected.
     */
    private static WeakReference<Context> mCtx = null;
    /**
     * Optional view that overrides the activity's android.R.id.content as the parent returned by
     * getContentView.
     */
    private static WeakReference<View> mContentView = null;
    /**
     * Shared ad container, created once by getAdParentLayout and attached to the content view;
     * later calls return this same instance.
     */
    private static RelativeLayout mAdParentLayout = null;
    /**
     * Measured size of the ad container, written by its first global layout pass; until then it is
     * null and getAdParentSize falls back to the display size.
     */
    private static Point mAdParentSize = null;

    /**
     * GDPR 授权状态（保存在 SharedPreferences 中）
     **/
    @IntDef({GDPRState.CLEAN, GDPRState.REJECT, GDPRState.AGREE})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface GDPRState {
        // CLEAN means no choice has been stored, and getGDPRConsent returns it when the key or the
        // preferences are missing; REJECT and AGREE are the values written by setGDPRConsent.
        int CLEAN = -1;
        int REJECT = 0;
        int AGREE = 1;
    }

    /**
     * 判断是否 GDPR 适配国家
     **/
    private static final String[] EUROPE_COUNTRIES = {
            "AD", /* Andorra - Andorra */
            "AL", /* Albania - Shqipëria */
            "AT", /* Austria - Österreich - Rakúsko */
            "BA", /* Bosnia-Herzegovina - БиХ - Босна и Херцеговина; Bosna i Hercegovina — BiH */
            "BE", /* Belgium - België - Belgique */
            "BG", /* Bulgaria - България (B) */
            "BY", /* Belarus - Беларусь */
            "CH", /* Switzerland - Schweiz - Suisse */
            "CY", /* Cyprus - Κύπρος - Kıbrıs */
            "CZ", /* Czech Republic - Česká republika - Česko */
            "DE", /* Germany - Deutschland - Tyskland */
            "DK", /* Denmark - Danmark */
            "EE", /* Estonia - Eesti (PL), Viro (S) */
            "ES", /* Spain - España - Spanien */
            "FI", /* Finland - Suomi - Finland */
            "FO", /* Faroe Islands */
            "FR", /* France - France - Frankreich - Ranska */
            "GG", /* Guernsey */
            "GI", /* Gibraltar - Gibraltar */
            "GR", /* Greece - Ελλάδα - Grekland */
            "HR", /* Croatia - Hrvatska */
            "HU", /* Hungary - Magyarország - Ungern */
            "IE", /* Ireland - Éire (PL, DH), Irland (S, N) */
            "IM", /* Isle of Man - Isle of Man */
            "IS", /* Iceland - Ísland */
            "IT", /* Italy - Italia - Italien */
            "JE", /* Jersey - Jersey */
            "LI", /* Liechtenstein - Liechtenstein */
            "LT", /* Lithuania - Lietuva - Litauen */
            "LU", /* Luxembourg - Lëtzebuerg (CDL), Luxembourg (F), Luxemburg (D) */
            "LV", /* Latvia - Latvija - Lettland */
            "MC", /* Monaco - Monaco */
            "MD", /* Moldova - Moldova/Молдова - Moldavien */
            "MK", /* Macedonia - Македонија */
            "MT", /* Malta - Malta */
            "NL", /* Netherlands - Nederland (PL, DH) */
            "NO", /* Norway - Norge - Norwegen - Norga (L) */
            "PL", /* Poland - Polska - Polen */
            "PT", /* Portugal - Portugal */
            "RO", /* Romania - România - Rumänien */
            "RU", /* Russia - Россия - Ryssland */
            "SE", /* Sweden - Sverige */
            "SI", /* Slovenia - Slovenija - Slovenien - Slovenska (L) */
            "SJ", /* Svalbard and Jan Mayen */
            "SK", /* Slovakia - Slovenská republika - Slovakien */
            "SM", /* San Marino - San Marino */
            "TR", /* Turkey - Türkiye */
            "UA", /* Ukraine - Україна - Ukraina */
            "UK", /* UK - UK - Storbritannien och Nordirland - Iso-Britannia ja Pohjois-Ireland (S) -Yhdistynyt kuningaskunta (Pohjois-Irlanti mukaan lukien) (SF) */
            "VA", /* Vatican City - Città del Vaticano */
            "YU", /* Yugoslavia - Југославија - Jugoslavija */
            "GB", /* United Kingdom */
            "MQ", /* Martinique */
            "YT", /* Mayotte */
            "GP", /* Guadeloupe */
            "GF", /* French Guiana */
            "RE", /* Réunion */
            "MF", /* Saint-Martin (French part) */
            "US", /* United States - Estados Unidos (S) - États-Unis (F) - Hiroʻa (L) */
    };

    /**
     * Lazily creates the handler on the main looper, so runnables posted through it always run on
     * the UI thread.
     */
    public static Handler getHandler() {
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static Context getContext() {
        if (mCtx != null) {
            return mCtx.get();
        }
        return null;
    }

    /**
     * Uses MODE_PRIVATE; returns null when no context has been set or it has been collected.
     */
    public static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(int mode) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(kPreferences, mode);
    }

    /**
     * Casts the stored context, so it only works when setContext received an Activity.
     */
    public static Activity getActivity() {
        return (Activity) mCtx.get();
    }

    /**
     * An explicitly set view wins; otherwise the activity's android.R.id.content frame is used.
     * This fallback is only consulted when setContentView was never called.
     */
    public static View getContentView() {
        if (mContentView != null) {
            return mContentView.get();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                return activity.findViewById(android.R.id.content);
            }
            return null;
        }
    }

    /**
     * Only on API 31 and later. The insets' getRoundedCorner and getRadius are called by
     * reflection with the argument 2 as the corner position, so this compiles against older SDKs.
     * A null insets object, a null corner or any reflection failure all yield 0.
     */
    public static int getRoundedCornerRadius() {
        //屏幕圆角首先判断版本12以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //获取窗体最外层视图
            WindowInsets windowInsets = getActivity().getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return 0;
            }
            // 获取底部圆角的值
            try {
                Method getRoundedCornerMethod = WindowInsets.class.getMethod("getRoundedCorner", int.class);
                Object roundedCorner = getRoundedCornerMethod.invoke(windowInsets, 2);
                if (roundedCorner != null) {
                    Method getRadiusMethod = roundedCorner.getClass().getMethod("getRadius");
                    // getRadius returns an int, which reflection boxes as an Integer, and the cast
                    // unboxes it.
                    return (int) getRadiusMethod.invoke(roundedCorner);
                } else {
                    return 0;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the container size once measured, otherwise the whole display size: the real size
     * including system bars on API 17 and later, or the app area on older versions.
     */
    public static Point getAdParentSize() {
        // falls back to the display size until the ad parent layout has been measured
        Point adParentSize = mAdParentSize;
        if (null == adParentSize) {
            adParentSize = new Point();
            Display adParentDisplay = getActivity().getWindowManager().getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adParentDisplay.getRealSize(adParentSize);
            } else {
                adParentDisplay.getSize(adParentSize);
            }
        }
        return adParentSize;
    }

    /**
     * Builds the container on first call with MATCH_PARENT in both directions and adds it to
     * getContentView, which must be a ViewGroup. A one-shot layout listener then records its
     * measured size for getAdParentSize.
     */
    public static RelativeLayout getAdParentLayout() {
        if (null == mAdParentLayout) {
            mAdParentLayout = new RelativeLayout(getContext());
            ViewGroup.LayoutParams adParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mAdParentLayout.setLayoutParams(adParentParams);

            ((ViewGroup) getContentView()).addView(mAdParentLayout);

            ViewTreeObserver vto = mAdParentLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before reading the size, so only the first
                    // layout pass is recorded; later resizes such as rotation do not update
                    // mAdParentSize. The older remove method name is used below API 16.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mAdParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mAdParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int width = mAdParentLayout.getMeasuredWidth();
                    int height = mAdParentLayout.getMeasuredHeight();

                    mAdParentSize = new Point(width, height);
                }
            });
        }
        return mAdParentLayout;
    }

    /**
     * Accepts the handler only if none exists yet and it runs on the main looper; any other
     * handler is silently ignored.
     */
    public static void setHandler(Handler handler) {
        if (mHandler == null && Looper.getMainLooper().equals(handler.getLooper())) {
            mHandler = handler;
        }
    }

    public static void setContext(Context ctx) {
        mCtx = new WeakReference<Context>(ctx);
    }

    public static void setContentView(View view) {
        mContentView = new WeakReference<View>(view);
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * Runs the task at once when already on the main thread, so it finishes before this returns;
     * from other threads it is queued and runs later.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (isInMainThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    /**
     * Always posts, even on the main thread, so the runnable runs after at least the given delay
     * and never inline.
     */
    public static void runOnUIThread(Runnable runnable, long delayInMilliseconds) {
        getHandler().postDelayed(runnable, delayInMilliseconds);
    }

    /**
     * Does nothing if the handler was never created, since nothing could have been posted through
     * it.
     */
    public static void cancelRunnable(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Locks the code before anything else, so even a debug read blocks later setCountryCode calls.
     * In debug mode a non-empty debug code is returned without being cached. Otherwise the default
     * locale's country is cached; if that is also empty, the lookup repeats on every call.
     */
    public static String getCountryCode() {
        sIsCountryCodeLock = true;
        if (DGAdSetting.isDebug() && !TextUtils.isEmpty(DGAdSetting.getDebugCountryCode())) {
            return DGAdSetting.getDebugCountryCode();
        }
        if (sCountryCode.isEmpty()) {
            sCountryCode = Locale.getDefault().getCountry();
        }


        return sCountryCode;
    }

    /**
     * Only takes effect before the first getCountryCode call, and only for non-empty input, so
     * null or "" leave the cached value unchanged.
     */
    public static void setCountryCode(final String countryCode) {
        if (sIsCountryCodeLock) {
            return;
        }
        if (!TextUtils.isEmpty(countryCode)) {
            sCountryCode = countryCode;
        }
    }

    public static String getPackageName() {
        if (mCtx != null) {
            return mCtx.get().getPackageName();
        }
        return null;
    }

    public static String getDeviceModel() {
        // Joins manufacturer and model with one space, for example "Acme X1" for manufacturer
        // "Acme" and model "X1".
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Recursively turns JSON into plain Java values: JSONObject.NULL becomes null, objects become
     * maps, arrays become lists and other values such as strings, numbers and booleans pass
     * through unchanged. For example [1,{"a":null}] becomes a List holding 1 and a Map with key
     * "a" mapped to null.
     */
    public static Object jsonToObject(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return jsonToMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0, size = ((JSONArray) json).length(); i < size; i++) {
                list.add(jsonToObject(((JSONArray) json).get(i)));
            }
            return list;
        } else {
            return json;
        }
    }

    /**
     * Builds a new HashMap, so key order is not kept. A key whose value throws JSONException is
     * logged and left out instead of failing the whole map.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                retMap.put(key, jsonToObject(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    /**
     * Returns false instead of throwing when either argument is null or when addView throws
     * IllegalStateException, which ViewGroup does when the child already has a parent.
     */
    public static boolean addView(ViewGroup parent, View view) {
        if (parent == null || view == null) {
            return false;
        }
        try {
            parent.addView(view);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    /**
     * Detaches the view from its current parent if that parent is a ViewGroup; a null view or one
     * with no parent is a no-op, and any other kind of parent is only logged.
     */
    public static void removeView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) (view.getParent())).removeView(view);
        } else {
            DGAdLog.e("removeView: parent is not instanceof ViewGroup!");
        }
    }

    /**
     * On API 19 and later, sets immersive-sticky flags that hide the status and navigation bars
     * and lay content out behind them; the bars reappear briefly on a swipe. A null view falls
     * back to getContentView, and nothing happens if that is null too.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideSystemUI(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = view;
            if (decorView == null) {
                decorView = getContentView();
            }
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * With no args the key is shown as is, so a literal % is not parsed as a format. With args it
     * is formatted in Locale.US, for example ("%d ads", 3) gives "3 ads". Every exception,
     * including a bad format or no activity, is swallowed and no toast appears.
     */
    public static void toast(String key, Object... args) {
        try {
            if (args.length == 0) {
                Toast.makeText(getActivity(), key, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), String.format(Locale.US, key, args), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog on the stored activity whose single button, labelled with key, only dismisses
     * it. It must be called on the UI thread with a live activity.
     */
    public static void alert(final String title, final String message, final String key) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(key, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Posts a high-priority notification on the "Ad" channel. Tapping it fires a generic VIEW
     * intent and dismisses it. The sound, vibration and small icon come from the default
     * notification ringtone and the "app_icon" mipmap, looked up by name. It returns early below
     * API 16.
     */
    public static void notify(final String message, final String type, final int notifyId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

        Context context = getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_IMMUTABLE is added on API 31 and later, where a PendingIntent must declare its
        // mutability; FLAG_UPDATE_CURRENT reuses any existing intent with request code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Ad")
                .setWhen(System.currentTimeMillis()) //  notification time
                .setContentIntent(pi)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(ringtoneUri)
                .setVibrate(new long[]{0, 100, 1000});
        if (type != null && !type.isEmpty()) {
            builder.setContentTitle(type);
        }
        String packageName = context.getPackageName();
        // getIdentifier looks the icon up by name at runtime and yields 0 if no "app_icon" mipmap
        // exists in the app's package.
        builder.setSmallIcon(context.getResources().getIdentifier("app_icon", "mipmap", packageName));
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Every default (sound, vibration and lights) on versions before API 26, where there
            // are no channels.
            notification.defaults = Notification.DEFAULT_ALL;
        }
        // The channel must exist before notify on API 26 and later. Creating it on each call is
        // harmless, since re-creating an existing channel id keeps the user's settings, but its
        // importance is fixed the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0 after only use channel
            NotificationChannel channel = new NotificationChannel("Ad", "Ad", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notifyId, notification);
    }

    /**
     * Both lookups always run; the result is the activity's content frame when the context is an
     * Activity, otherwise the content frame or root of the given view's hierarchy, or null if
     * neither is available.
     */
    public static View getTopmostView(Context context, View above) {
        // Uses the activity's android.R.id.content when available,
        // otherwise the root view of the given view.
        View activityContentView = getRootViewFromActivity(context);
        View aboveRootView = getRootViewFromView(above);

        // prioritize contentView from activity
        return activityContentView == null ? aboveRootView : activityContentView;
    }

    @Nullable
    private static View getRootViewFromActivity(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        return decorView.findViewById(android.R.id.content);
    }

    @Nullable
    private static View getRootViewFromView(@Nullable View view) {
        if (view == null) {
            return null;
        }
        if (!ViewCompat.isAttachedToWindow(view)) {
            DGAdLog.d(
                    "Attempting to call View#getRootView() on an unattached View.");
        }
        view = view.getRootView();
        if (view == null) {
            return null;
        }
        View contentRoot = view.findViewById(android.R.id.content);
        return contentRoot != null ? contentRoot : view;
    }

    /**
     * Ignores any alpha bits and returns an opaque color. For example 0x336699 gives red 0x33 =
     * 51, green 0x66 = 102, blue 0x99 = 153.
     */
    public static int colorFromHexRGB(int code) {
        int red = (code & 0xff0000) >> 16;
        int green = (code & 0x00ff00) >> 8;
        int blue = (code & 0x0000ff);
        return Color.rgb(red, green, blue);
    }

    /**
     * Gets a meta data value from "AndroidManifest.xml" as an object.
     *
     * @param context the context in which to locate the key in meta data
     * @param key     the key to locate
     * @return the object of that key in meta data, null if no such key found
     */
    public static Object getMetaDataObject(Context context, final String key) {
        // Any failure, such as an unknown package or a manifest with no meta-data bundle, where
        // metaData is null and get throws, is recorded through DGAdSetting, logged as not found,
        // and reported as null.
        Object obj = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            obj = appInfo.metaData.get(key);
        } catch (final Exception e) {
            DGAdSetting.recordException(String.format("getMetaDataObject : %s", e));
            DGAdLog.w("%s not found in AndroidManifest.xml!", key);
        }
        return obj;
    }

    /**
     * Gets a meta data value from "AndroidManifest.xml" as a boolean.
     *
     * @param context the context in which to locate the key in meta data
     * @param key     the key to locate
     * @return the boolean value of that key in meta data, false if no such key or not an boolean
     */
    public static boolean getMetaDataBoolean(Context context, final String key) {
        return getMetaDataBoolean(context, key, false);
    }

    /**
     * A present value that is not a Boolean, such as the string "true", keeps the default but is
     * still logged.
     */
    public static boolean getMetaDataBoolean(Context context, final String key, final boolean default_value) {
        boolean value = default_value;
        Object obj = getMetaDataObject(context, key);
        if (obj != null) {
            if (obj instanceof Boolean) value = (Boolean) obj;
            DGAdLog.d("getMetaData:key=%s,value=%s", key, value);
        }
        return value;
    }

    /**
     * Gets a meta data value from "AndroidManifest.xml" as a string.
     *
     * @param context the context in which to locate the key in meta data
     * @param key     the key to locate
     * @return the string value of that key in meta data, null if no such key
     */
    @Nullable
    public static String getMetaData(Context context, final String key) {
        String value = null;
        Object obj = getMetaDataObject(context, key);
        if (obj != null) {
            // toString means non-string values also come back as text, for example an integer 5
            // becomes "5".
            value = obj.toString();
            DGAdLog.d("getMetaData:key=%s,value=%s", key, value);
        }
        return value;
    }

    /**
     * Gets a meta data value from "AndroidManifest.xml" as a long value.
     *
     * @param context the context in which to locate the key in meta data
     * @param key     the key to locate
     * @return the long value of that key in meta data
     */
    public static long getMetaDataLong(Context context, final String key, long default_value) {
        // Integer values are widened to long; any other type, such as a float or a string, leaves
        // the default in place.
        long value = default_value;
        Object obj = getMetaDataObject(context, key);
        if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
            if (obj instanceof Integer) {
                value = (int) obj;
            } else {
                value = (long) obj;
            }

            DGAdLog.d("getMetaData:key=%s,value=%s", key, value);
        }
        return value;
    }

    /**
     * Falls back to "1.0.0" if the package lookup throws. It locks on the stored activity, which
     * must be non-null or synchronized throws.
     */
    public static String getAppVersion() {
        String appVersion = "1.0.0";
        Activity activity = getActivity();
        synchronized (activity) {
            try {
                appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception ex) {
            }
            return appVersion;
        }
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0, and
     * returns -1, 0 or 1. For example "1.2" vs "1.2.0" returns 0, and "1.10" vs "1.9" returns 1
     * because 10 > 9. A non-numeric part throws NumberFormatException. A null version sorts below
     * a non-null one, and two nulls are equal.
     */
    public static int compareAppVersion(final String appVersion, final String otherAppVersion) {
        if (appVersion != null && otherAppVersion != null) {
            String splitString = Pattern.quote(".");
            String[] appVersions = appVersion.split(splitString);
            String[] otherAppVersions = otherAppVersion.split(splitString);
            int length = Math.max(appVersions.length, otherAppVersions.length);
            for (int i = 0; i < length; i++) {
                int _appVersion = i < appVersions.length ? Integer.parseInt(appVersions[i]) : 0;
                int _otherAppVersion = i < otherAppVersions.length ? Integer.parseInt(otherAppVersions[i]) : 0;
                if (_appVersion < _otherAppVersion) {
                    return -1;
                } else if (_appVersion > _otherAppVersion) {
                    return 1;
                }
            }
            return 0;
        } else if (appVersion == null && otherAppVersion == null)
            return 0;
        else if (appVersion == null)
            return -1;
        else
            return 1;
    }

    /**
     * Reads the current resources configuration, so it reflects the orientation at the time of the
     * call.
     */
    public static boolean isLandscape() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation;
    }

    /**
     * The given context is stored only when none is held, so an existing context always wins. It
     * returns null when there is no context or when reading the active network throws
     * SecurityException, which happens if the network-state permission is missing.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (getContext() == null) {
            setContext(context);
        }
        if (getContext() == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Passes null, so it relies entirely on a context already set through setContext.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getNetworkInfo(null);
        return info != null && info.isConnected();
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none.
     */
    public static int getNetworkType() {
        NetworkInfo info = getNetworkInfo(null);
        return info != null ? info.getType() : -1;
    }

    public static String md5(String key) {
        return key != null ? digest(key, "MD5") : null;
    }

    /**
     * Encodes the key as UTF-8, hashes it and writes each byte as two lowercase hex digits. Adding
     * 0x100 forces three hex digits before the first is dropped, which keeps leading zeros; for
     * example byte 0x0A becomes "10a" and then "0a". An unknown algorithm returns null, and a null
     * key throws.
     */
    public static String digest(final String key, final String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] bts = messageDigest.digest(key.getBytes("UTF-8"));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bts.length; i++) {
                buf.append(Integer.toHexString(0x0100 + (bts[i] & 0x00FF)).substring(1, 3));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * False when no context is set; otherwise it is the manifest boolean, which defaults to false
     * when absent.
     */
    public static boolean isAdmobAdaptiveBannerOn() {
        if (getContext() == null) {
            return false;
        } else {
            return getMetaDataBoolean(getContext(), "com.melteno.ecpm.banner.admob.adaptive.on");
        }
    }

    /**
     * True only when the stored consent is REJECT; CLEAN and AGREE both give false.
     */
    public static boolean fallUnderGDPR() {
        final int gdpr_consent = getGDPRConsent();
        return GDPRState.CLEAN != gdpr_consent && GDPRState.REJECT == gdpr_consent;
    }

    /**
     * Upper-cases the current country code and checks for an exact match in EUROPE_COUNTRIES; an
     * empty code matches nothing. Calling this also locks the country code through getCountryCode.
     */
    public static boolean isGDPRUsers() {
        String countryCode = getCountryCode();
        countryCode = countryCode.toUpperCase();

        // 搜索匹配国家列表
        for (String ISOCountryCode : EUROPE_COUNTRIES) {
            if (countryCode.equals(ISOCountryCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 用户尚未设置 GDPR 状态时，判断用户是否处于GDPR适用地区。
     **/
    public static boolean needConsent() {
        // Only an unset choice can need consent; once REJECT or AGREE is stored this returns false
        // without checking the country.
        if (GDPRState.CLEAN == getGDPRConsent()) {
            return isGDPRUsers();
        }
        return false;
    }

    /**
     * Returns CLEAN when preferences are unavailable or the key has never been written.
     */
    public static int getGDPRConsent() {
        SharedPreferences sp = getSharedPreferences();

        if (sp != null && sp.contains(kGDPR)) {
            return sp.getInt(kGDPR, GDPRState.CLEAN);
        }
        else {
            return GDPRState.CLEAN;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate getGDPRConsent already sees the new value. Without a context the value is not
     * saved and only an error is logged.
     */
    public static void setGDPRConsent(@GDPRState final int GDPRState) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(kGDPR, GDPRState);
            editor.apply();
        } else {
            DGAdLog.e("getSharedPreferences: null!");
        }
    }

    /**
     * True if the mask and flag share any bit. For example mask 0b0110 with flag 0b0100 is true,
     * flag 0b1001 is false, and a flag of 0 is always false.
     */
    public static boolean bitMaskContainsFlag(final int bitMask, final int flag) {
        return (bitMask & flag) != 0;
    }

    /**
     * Always 0.
     */
    public static int getBottomMargin() {
        return 0;
    }
}
