// Stand-in for the host app's shared-preferences helper: the application's SharedPreferences by name.
package com.taobao.trip.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FSharedPreferences {

    /** The one settings store that the config centers and DBManager read and write. */
    public static final String SETTINGS = "host_settings";

    public static SharedPreferences getSharedPreferences(String name) {
        return StaticContext.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
