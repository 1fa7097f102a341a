// Stand-in for the host app's key-value database: string values in the one settings store.
package com.taobao.trip.commonservice.evolved.db;

import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.FSharedPreferences;

public class DBManager {

    private static final DBManager sInstance = new DBManager();

    public static DBManager getInstance() {
        return sInstance;
    }

    public String getValueFromKey(String key) {
        return FSharedPreferences.getSharedPreferences(FSharedPreferences.SETTINGS).getString(key, null);
    }

    /** Stores the message's "value" param under its "key" param. */
    public void addorUpdateValue(FusionMessage msg) {
        FSharedPreferences.getSharedPreferences(FSharedPreferences.SETTINGS).edit()
                .putString(String.valueOf(msg.getParam("key")), String.valueOf(msg.getParam("value"))).commit();
    }
}
