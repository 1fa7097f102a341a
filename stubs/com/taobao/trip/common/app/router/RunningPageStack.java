// Stand-in for the host app's running page stack: tracks activities (registered by StaticContext); broadcasts "com.taobao.trip.foreground" locally when the app comes back from the background.
package com.taobao.trip.common.app.router;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.trip.common.app.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps activities in a locked list, moving each resumed one to the end so the last is the top;
 * when the started count climbs back from zero after a stop, the foreground broadcast goes out.
 */
public class RunningPageStack implements Application.ActivityLifecycleCallbacks {

    private static final RunningPageStack sInstance = new RunningPageStack();
    private static final List<Activity> sActivities = new ArrayList<Activity>();
    private int started;
    private boolean wasInBackground;

    public static RunningPageStack getInstance() {
        return sInstance;
    }

    /** The last resumed (else last created) activity that is still alive. */
    public static Activity getTopActivity() {
        synchronized (sActivities) {
            return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
        }
    }

    public static List<Activity> getActivities() {
        synchronized (sActivities) {
            return new ArrayList<Activity>(sActivities);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (sActivities) {
            sActivities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && wasInBackground) {
            UIHelper.getLocalBroadcastManager().sendBroadcast(new Intent("com.taobao.trip.foreground"));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (sActivities) {
            sActivities.remove(activity);
            sActivities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        wasInBackground = --started == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (sActivities) {
            sActivities.remove(activity);
        }
    }
}
