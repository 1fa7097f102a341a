// Stand-in for the host app's UI helper: toasts on the main thread and the app's local broadcast manager.
package com.taobao.trip.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.taobao.trip.common.util.StaticContext;

/**
 * Toasts post to the main looper so any thread may call them; a null activity uses the application
 * context.
 */
public class UIHelper {

    private final Activity activity;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public void toast(String message, int duration) {
        toast(activity != null ? activity : StaticContext.context(), message, duration);
    }

    public static void toast(final Context context, final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    public static void toast(Context context, int resId, int duration) {
        toast(context, context.getString(resId), duration);
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(StaticContext.context());
    }
}
