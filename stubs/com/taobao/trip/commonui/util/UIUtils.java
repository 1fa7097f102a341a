// Stand-in for the host's UI helper: dip to pixel conversion.
package com.taobao.trip.commonui.util;

import android.content.Context;
import android.content.res.Resources;

public class UIUtils {

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
