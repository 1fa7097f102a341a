// Stand-in for the host's API-level helper.
package com.taobao.trip.commonbusiness.utils;

import android.os.Build;

public class APILevelUtil {

    public static boolean isOnAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
