// Stand-in for the host app's Application: holds the application and tracks the running pages.
package com.taobao.trip.common.util;

import android.app.Application;
import android.content.Context;

import com.taobao.trip.common.app.router.RunningPageStack;

public class StaticContext extends Application {

    private static Application sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        registerActivityLifecycleCallbacks(RunningPageStack.getInstance());
    }

    public static Application application() {
        return sApplication;
    }

    public static Context context() {
        return sApplication;
    }
}
