// Stand-in for the host app's URL protocol: page://name?params={json} and http(s) URLs (the host's web page) to a FusionMessage.
package com.taobao.trip.common.app;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.TLog;

import org.json.JSONObject;

import java.util.Iterator;

public class FusionProtocolManager {

    /** A message naming the page as its actor, or null for other URLs. */
    public static FusionMessage parseURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            FusionMessage msg = new FusionMessage("page", "act_webview");
            msg.setParam("url", url);
            return msg;
        }
        if (!url.startsWith("page://")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        FusionMessage msg = new FusionMessage("page", uri.getHost());
        String params = uri.getQueryParameter("params");
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.get(key);
                    msg.setParam(key, value == JSONObject.NULL ? null : value);
                }
            } catch (Exception e) {
                TLog.w("FusionProtocolManager", e);
            }
        }
        return msg;
    }
}
