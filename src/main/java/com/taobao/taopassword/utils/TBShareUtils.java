package com.taobao.taopassword.utils;

import android.content.Context;

/**
 * Values the password library keeps in its own preferences.
 */
public class TBShareUtils {
    public static final String PREFERENCES_NAME = "taopassword_share";

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
