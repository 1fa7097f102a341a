// Stand-in for the app-monitor library: counters are written to the log.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

public class AppMonitor {

    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
            Log.i("AppMonitor", "counter " + module + "/" + monitorPoint + " += " + value);
        }
    }
}
