// Stand-in for the host app's version helper: compares this run's version with the one stored by the last run.
package com.taobao.trip.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionUtils {

    private static final String KEY = "last_version_name";
    private static String sLastVersion;
    private static String sVersion;
    /** The application of this run: a new application (a new test) is a new run. */
    private static Context sApp;

    private static synchronized void load(Context context) {
        if (sApp == context.getApplicationContext()) {
            return;
        }
        sApp = context.getApplicationContext();
        try {
            sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            TLog.w("VersionUtils", e);
        }
        if (sVersion == null) {
            sVersion = "";
        }
        SharedPreferences store = FSharedPreferences.getSharedPreferences(FSharedPreferences.SETTINGS);
        sLastVersion = store.getString(KEY, null);
        store.edit().putString(KEY, sVersion).apply();
    }

    public static boolean isNewInstall(Context context) {
        load(context);
        return sLastVersion == null;
    }

    public static boolean isUpgradeInstall(Context context) {
        load(context);
        return sLastVersion != null && !sLastVersion.equals(sVersion);
    }
}
