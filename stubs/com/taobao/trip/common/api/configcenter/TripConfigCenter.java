// Stand-in for the host app's config center: reads the one settings store (see TripCenterConfigManger).
package com.taobao.trip.common.api.configcenter;

import com.taobao.trip.commonservice.impl.tripcenterconfig.TripCenterConfigManger;

public class TripConfigCenter {

    private static final TripConfigCenter sInstance = new TripConfigCenter();

    public static TripConfigCenter getInstance() {
        return sInstance;
    }

    public String getConfig(String group, String key, String defaultValue) {
        return TripCenterConfigManger.getInstance().getString(group, key, defaultValue);
    }

    public boolean getBoolean(String group, String key, boolean defaultValue) {
        return TripCenterConfigManger.getInstance().getBoolean(group, key, defaultValue);
    }
}
