package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.lanvavo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static holder for the current activity, app context and assorted ids; all state is process-wide.
 */
public final class Utils {

    /** @brief Platform string defined in the manifest file. */
    private static final String kMetaDataPlatform = "com.lanvavo.diguogameshow.platform";

    /** @brief A special string representing a string resource. */
    private static final String ResPrefixString = "@string/";

    /** @brief Reference to the main activity. */
    private static WeakReference<Activity> sActivity;
    /** @brief The application context. */
    private static Context sAppContext;
    private static Handler sHandler;
    private static String sPlayAdId;
    private static String sTrackAppid;
    private static String sAmazonAdId;
    private static boolean sAppPaused;
    /**
     * Two-letter country codes checked by isEEAUser; includes CH and the EEA members.
     */
    private static final ArrayList<String> eeaCountries = new ArrayList<String>() {
        { add("AT"); add("BE"); add("BG"); add("HR"); add("CH"); add("CY"); add("CZ");
            add("DK"); add("EE"); add("FI"); add("FR"); add("DE"); add("GR");
            add("HU"); add("IS"); add("IE"); add("IT"); add("LV"); add("LI");
            add("LT"); add("LU"); add("MT"); add("NL"); add("NO"); add("PL");
            add("PT"); add("RO"); add("SK"); add("SI"); add("ES"); add("SE"); }
    };
    public static boolean isAppPaused() {
        return sAppPaused;
    }

    public static void setAppPaused(boolean appPaused) {
        Utils.sAppPaused = appPaused;
    }

    public static String getPlayAdId() {
        return sPlayAdId;
    }

    public static void setPlayAdId(final String id) {
        if(id != null && !id.isEmpty()) {
            sPlayAdId = id;
            // Only non-empty ids are stored and forwarded, so an empty value never overwrites an
            // earlier one.
            FGHelper.setIDFA(id);
        }

    }

    public static String getAmazonAdId() {
        return sAmazonAdId;
    }

    public static void setAmazonAdId(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        sAmazonAdId = id;
    }

    public static boolean isAppInstalled(final String uri)
    {
        if (sActivity == null)
            return false;
        // Locks the WeakReference object; a new one is created on every setActivity, so calls
        // across that change do not share a lock.
        synchronized (sActivity) {
            try {
                // Any lookup failure, including a cleared activity giving a null, counts as not
                // installed.
                getActivity().getPackageManager().getPackageInfo(uri, 0);
            } catch (Exception exception) {
                return false;
            }
        }

        return true;
    }

    public static Handler getHandler() {
        if(sHandler == null) {
            // Lazily created without locking; concurrent first calls may build two handlers, both
            // on the main looper.
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void run(Runnable runnable) {
        // Runs inline on the main thread, otherwise posts to it, so the runnable always executes
        // on the main thread.
        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public interface ConditionalRunnable extends Runnable {
        public boolean prepared();
    }

    /**
     * Polls prepared() every durationMillis until it is true, then runs once on the main thread;
     * it never gives up if prepared() stays false.
     */
    public static void run(final ConditionalRunnable cr, final long durationMillis) {
        if(cr.prepared()) {
            run(cr);
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.run(cr, durationMillis);
                }
            }, durationMillis);
        }
    }

    /**
     * @brief Returns the application context.
     * @return The application context.
     */
    public static Context getContext() {
        if(sAppContext != null) {
            return sAppContext;
        }
        if (sActivity != null) {
            // Throws if the activity has been collected, since the reference is dereferenced
            // without a null check.
            return sActivity.get().getApplicationContext();
        }
        return null;
    }

    /**
     * @brief Sets the application context.
     * @param context The context.
     */
    public static void setContext(Context context) {
        sAppContext = context.getApplicationContext();
        DGAdUtils.setContext(context);
        MeltenoGameShow.setContext(context);
    }

    /**
     * @brief Returns the main activity of the cocos2d-x application.
     * @return The activity.
     */
    public static Activity getActivity() {
        if (sActivity != null) {
            return sActivity.get();
        }
        return null;
    }

    /**
     * @brief Sets the main activity of the cocos2d-x application.
     * @param act The activity.
     */
    public static void setActivity(Activity act) {
        // The first context set is kept; a later activity does not replace an application context
        // set earlier.
        if(sAppContext == null) {
            sAppContext = act.getApplicationContext();
        }
        sActivity = new WeakReference<Activity>(act);
        DGAdUtils.setContext(act);
        MeltenoGameShow.setContext(act);
    }

    /**
     * @brief Return the index of the object, -1 if not found.
     * @param array The array to search.
     * @param object The object to search.
     * @return index of the array.
     */
    public static <T> int indexOf(T[] array, T object) {
        int index = -1;
        for(int i = 0; i < array.length; ++i) {
            // Elements must be non-null; a null entry before a match throws.
            if(array[i].equals(object)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static long getStandardZeroTime() {
        return getStandardZeroTime(System.currentTimeMillis());
    }

    /**
     * Returns the epoch milliseconds of local midnight for the given time using only the raw
     * offset, so daylight saving is ignored. E.g. offset +8h: shift forward 8h, floor to a UTC
     * day, shift back 8h.
     */
    public static long getStandardZeroTime(long time) {
        TimeZone tz = TimeZone.getDefault();
        long sec = tz.getRawOffset();

        long diff = time + sec;
        long diffZeroTime = diff - diff % 86400000L; //24*3600*1000

        return diffZeroTime - sec;
    }

    /**
     * @brief:判断时间段是否为周期时间,return days
     * @param from Time in milliseconds (measured from epoch: january 1, 1970)
     * @param to Time in milliseconds (measured from epoch: january 1, 1970)
     * @return 0 same day;other is days;
     */
    public static int getDurationDays(long from, long to) {
        long fromDay = getStandardZeroTime(from);
        long toDay = getStandardZeroTime(to);

        // Both ends are local midnights, so the result counts calendar days crossed; it is
        // negative when to is before from.
        return (int)((toDay - fromDay ) / 86400000L);
    }

    /**
     * @brief Checks whether app support Amazon Store.
     * @return true Means app support Amazon Store. false Means it don't.
     */
    public static boolean isAmazonPlatform() {
        final String appPlatform = getPlatformString();

        if (appPlatform != null && appPlatform.equals(MeltenoSta.PLATFORM_AMAZON)) {
            return true;
        }

        return false;
    }

    /**
     * @brief Checks whether app support GetApps Store.
     * @return true Means app support GetApps Store. false Means it don't.
     */
    public static boolean isGetAppsPlatform() {
        if (getPlatformString() != null && getPlatformString().equals(MeltenoSta.PLATFORM_GETAPPS)) {
            return true;
        }
        return false;
    }

    /**
     * @brief Gets the platform string from the manifest file.
     * @return The platform string.
     */
    public static String getPlatformString() {
        return DGAdUtils.getMetaData(getContext(), kMetaDataPlatform);
    }

    /**
     * @brief Gets the string defined in the manifest file.
     * @param string The string resource identifier.
     * @return The real string.
     */
    public static String getString(final String string) {
        String ret = string;

        if (sActivity != null) {
            if (ret != null && ret.startsWith(ResPrefixString)) {
                // "@string/app_name" resolves to the resource named "app_name"; other strings, or
                // any string while no activity is set, come back unchanged.
                ret = getStringResource(
                        ret.substring(
                                string.indexOf(ResPrefixString) + ResPrefixString.length()
                        )
                );
            }
        }

        return ret;
    }

    /**
     * @brief Gets the string defined in the manifest file.
     * @param name The name of the string defined in the manifest file.
     * @return The string.
     */
    public static String getStringResource(final String name) {
        if( getActivity() == null)
            return null;
        final String packageName = getActivity().getPackageName();
        final Resources resources = getActivity().getResources();
        final int resourceId = resources.getIdentifier(name, "string", packageName);

        // getIdentifier returns 0 for an unknown name; both that and a lookup failure end in the
        // error log and null.
        if(resourceId != 0) {
            try {
                return resources.getString(resourceId);
            } catch (Resources.NotFoundException e) {}
        }
        Log.e("Utils","getStringResource="+name);
        return null;
    }
    /**
     * @brief Get string defined in the resource bundle.
     * @param id The resource id.
     * @param defaultValue The default string.
     * @return The string.
     */
    public final static String getStringRes(final Context ctx, int id, final String defaultValue) {
        String ret;
        if(ctx != null) {
            try {
                ret = ctx.getString(id);
            } catch (final Resources.NotFoundException e) {
                ret = defaultValue;
            }
        } else {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * @brief Check whether the given file path exists in the Assets directory.
     * @param path The file path.
     * @return true Means file existed in the Assets directory. false Means it don't.
     */
    public static boolean isAssetsExist(final String path) {
        if( getActivity() == null)
            return false;
        String relativePath = path;
        String absolutePath = "";

        // Splits "dir/sub/file.png" into directory "dir/sub" and name "file.png"; a path without a
        // slash is listed from the assets root.
        if(path.contains("/")) {
            final int lastIndex = path.lastIndexOf("/");
            absolutePath = path.substring(0, lastIndex);
            relativePath = path.substring(lastIndex + 1);
        }

        try {
            final String[] list = getActivity().getAssets().list(absolutePath);
            final List<String> files = Arrays.asList(list);
            return files.contains(relativePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @brief Copys a file from a source to a destiny location.
     * @param src Source file.
     * @param dst Destiny file.
     * @return true for successful copy. false Means it don't.
     * @throws IOException Throw exception if source or destiny file is invalid.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Stops on a read of 0 or less; the method only ever returns true, errors surface
                // as IOException.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * @brief Copys a file from an assets location to a destiny location.
     * @param from Source asset file.
     * @param to Destiny file.
     * @return true for successful copy. false Means it don't.
     */
    public static boolean copyAssetsFile(final String from, final String to) {
        if( getActivity() == null)
            return false;
        try {
            final InputStream  is = getActivity().getAssets().open(from);
            FileOutputStream fos = null;
            try {
                final File file = new File(to);
                // A path with no parent directory makes getParentFile null and throws here,
                // outside the IOException handlers.
                if(!file.getParentFile().exists())
                    file.getParentFile().mkdirs();

                if(!file.exists())
                    file.createNewFile();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;


                while ((read = is.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, read);
                }

                is.close();
                fos.flush();
                fos.close();

                return true;

            } catch (IOException e) {
                is.close();
                if (fos != null)
                    fos.close();
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static String getTrackAppId() {
        if(sTrackAppid == null) {
            // Reads from the application context; a null result is retried on each call and
            // reported as an empty string.
            sTrackAppid = DGAdUtils.getMetaData(sAppContext, "MeltenoTrack_App_ID");
        }

        return sTrackAppid == null ? "" : sTrackAppid;
    }

    public static ArrayList<String> getEEACountries() {
        return eeaCountries;
    }

    public static boolean isEEAUser(String isoCountry) {
        // Upper-cased with the US locale so lowercase codes match; a null argument throws.
        return eeaCountries.contains(isoCountry.toUpperCase(Locale.US));
    }
}
