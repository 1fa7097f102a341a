// Stand-in for the host app's user tracking: each event goes to the log.
package com.taobao.trip.common.api;

import android.util.Log;
import android.view.View;

import com.taobao.statistic.CT;

import java.util.Map;

public class TripUserTrack {

    private static final String TAG = "TripUserTrack";
    private static final TripUserTrack sInstance = new TripUserTrack();

    public static TripUserTrack getInstance() {
        return sInstance;
    }

    public void trackCommitEvent(String eventName, Map<String, String> properties) {
        Log.i(TAG, "commit " + eventName + " " + properties);
    }

    public void uploadClickProps(View view, String name, Map<String, String> properties, String spm) {
        Log.i(TAG, "click " + name + " " + properties + " spm=" + spm);
    }

    public void trackCtrlClicked(CT type, String name) {
        Log.i(TAG, "ctrl " + type + " " + name);
    }

    public void trackCtrlClickedOnPage(String pageName, CT type, String name) {
        Log.i(TAG, "ctrl " + pageName + " " + type + " " + name);
    }

    public void trackOriginalCommitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, Map<String, String> args) {
        Log.i(TAG, "original " + page + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3 + " " + args);
    }
}
