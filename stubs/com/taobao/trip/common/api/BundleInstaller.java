// Stand-in for the host app's bundle loader: the one bundle here is in the app's class loader; its registry is assets/share_bundle.json.
package com.taobao.trip.common.api;

import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class BundleInstaller {

    public static final String BUNDLE_NAME = "com.taobao.trip.share";
    private static final String REGISTRY = "share_bundle.json";
    private static final BundleInstaller sInstance = new BundleInstaller();
    private JSONObject registry;

    public static BundleInstaller getInstance() {
        return sInstance;
    }

    public ClassLoader getBundleClassLoader(String bundleName) {
        return BUNDLE_NAME.equals(bundleName) ? StaticContext.context().getClassLoader() : null;
    }

    /** Only this bundle can be had; any other name is logged and left out. */
    public void install(String bundleName) {
        if (!BUNDLE_NAME.equals(bundleName)) {
            TLog.w("BundleInstaller", "bundle not available: " + bundleName);
        }
    }

    /** The registry entry {"name", "fragment"[, "activity"]} of the page, or null. */
    public JSONObject findPage(String name) {
        return find("pages", name);
    }

    /** The registry entry {"name", "class"[, "actor"]} of the service, or null. */
    public JSONObject findService(String name) {
        return find("services", name);
    }

    private synchronized JSONObject find(String kind, String name) {
        try {
            if (registry == null) {
                InputStream in = StaticContext.context().getAssets().open(REGISTRY);
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                registry = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                in.close();
            }
            JSONArray entries = registry.optJSONArray(kind);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                if (entries.getJSONObject(i).optString("name").equals(name)) {
                    return entries.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            TLog.e("BundleInstaller", e);
        }
        return null;
    }
}
