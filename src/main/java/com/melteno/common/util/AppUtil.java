/*
 * Static helpers that query the device and the running app: screen size class, installed packages,
 * the app's label and debuggable flag, emulator detection from system properties, memory totals
 * and the current process name.
 */
package com.melteno.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.melteno.common.Reflection;

public class AppUtil {

    /**
     * Masks out the screen size bits of the configuration; both large and xlarge layouts count as
     * tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
            // those count as installed too.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label resource of 0 means only the literal nonLocalizedLabel is set. If the result is
        // empty or missing, the package name is used instead.
        CharSequence appName = stringId == 0 ? applicationInfo.nonLocalizedLabel : context.getString(stringId);
        if (!TextUtils.isEmpty(appName)) {
            return appName.toString();
        }
        return context.getPackageName();
    }

    public static boolean isAppDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static boolean isEmulator() {
        // Either signal is enough to return true; both read properties through Reflection.getProp,
        // and a null result counts as no evidence.
        return mayOnEmulatorViaQEMU() || isEmulatorFromAbi();
    }

    private static boolean mayOnEmulatorViaQEMU() {
        String qemuProp = Reflection.getProp("ro.kernel.qemu");
        return qemuProp != null && qemuProp.equals("1");
    }

    private static boolean isEmulatorFromAbi() {
        String abi = Reflection.getProp("ro.product.cpu.abi");
        if (abi == null) {
            return false;
        }
        // Any ABI string containing x86, such as x86 or x86_64, is treated as an emulator.
        if (!TextUtils.isEmpty(abi) && abi.contains("x86")) {
            return true;
        }
        return false;
    }

    public static double[] getRAM(Context cx) {
        // totalMem was added in API 16, so older releases get an empty array instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return new double[]{};
        }
        ActivityManager manager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        long total = outInfo.totalMem;
        long free = outInfo.availMem;
        // Bytes are divided by 1024 three times to give GiB before Util.reserve is applied with 2,
        // so 4294967296 bytes becomes 4.0; the array holds available memory first, then total.
        double max = Util.reserve((total / 1024.0 / 1024.0 / 1024.0), 2);
        double avail = Util.reserve((free / 1024.0 / 1024.0 / 1024.0), 2);
        return new double[]{avail, max};
    }

    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running processes, and returns an empty string if
        // none matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

}
