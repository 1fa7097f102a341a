// Stand-in for the host app's general helpers (dip/px, ttid, URL query).
package com.taobao.trip.common.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class Utils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The install channel id: the host's channel prefix and the package's version name. */
    public static String getTTID(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            TLog.w("Utils", e);
        }
        return "trip_android_" + version;
    }

    public static HashMap<String, String> getUrlPamamatersHashMap(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
