/*
 * Lazy singleton that packs a page name and a parameter string into a JSON object, adding a target
 * URL for the only-wakeup variant, and lets ShareUtils turn the JSON string into a wakeup URL.
 */
package com.taobao.trip.share.ui.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class CommonShareHelper{

    private static CommonShareHelper instance;

    private CommonShareHelper() {

    }

    public static CommonShareHelper getInstance() {
        if (instance == null) {
            instance = new CommonShareHelper();
        }
        return instance;
    }



    public String buildWakeupAndDownloadUrl(String pageName, String param) {
        String wakeupUrl = "";
        // Any exception from JSON building or from ShareUtils is logged, and the empty string is
        // returned instead.
        try {
            JSONObject json = new JSONObject();
            json.put("type", "wakeup_and_download");
            json.put("page_name", pageName);
            json.put("params", param);
            wakeupUrl = ShareUtils.buildWakeupUrl(json.toJSONString());
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return wakeupUrl;
    }

    public String buildOnlyWakeupUrl(String url, String pageName, String param) {
        String onlyWakeupUrl = "";
        try {
            JSONObject json = new JSONObject();
            // Same payload as the wakeup-and-download variant, but with a different type value and
            // an extra url field.
            json.put("type", "only_wakeup");
            json.put("url", url);
            json.put("page_name", pageName);
            json.put("params", param);
            onlyWakeupUrl = ShareUtils.buildWakeupUrl(json.toJSONString());
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return onlyWakeupUrl;
    }

}
