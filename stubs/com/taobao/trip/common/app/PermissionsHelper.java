// Stand-in for the host app's runtime permission helper: asks the activity, answers through TripBaseActivity's result.
package com.taobao.trip.common.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import com.taobao.trip.common.util.StaticContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private static final Map<Integer, PermissionCallbacks> sCallbacks = new HashMap<Integer, PermissionCallbacks>();
    private static int sNextCode = 1;

    public static boolean hasPermissions(String[] perms) {
        for (String perm : perms) {
            if (StaticContext.context().checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, PermissionCallbacks callbacks, String[] perms) {
        int code = sNextCode++;
        sCallbacks.put(code, callbacks);
        activity.requestPermissions(perms, code);
    }

    /** The rationale is not shown by the stand-in. */
    public static void requestPermissions(Activity activity, String rationale, PermissionCallbacks callbacks, String[] perms) {
        requestPermissions(activity, callbacks, perms);
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallbacks callbacks = sCallbacks.remove(requestCode);
        if (callbacks == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
