// Stand-in for the host app's config manager: config value "group.key" in the one settings store (DBManager's).
package com.taobao.trip.commonservice.impl.tripcenterconfig;

import com.taobao.trip.commonservice.evolved.db.DBManager;

/**
 * Reads group.key through DBManager; an absent key gives the default, and any text other than true
 * gives false.
 */
public class TripCenterConfigManger {

    private static final TripCenterConfigManger sInstance = new TripCenterConfigManger();

    public static TripCenterConfigManger getInstance() {
        return sInstance;
    }

    public String getString(String group, String key, String defaultValue) {
        String value = DBManager.getInstance().getValueFromKey(group + "." + key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String group, String key, boolean defaultValue) {
        String value = DBManager.getInstance().getValueFromKey(group + "." + key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
