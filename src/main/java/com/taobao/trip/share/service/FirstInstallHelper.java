/*
 * On first launch, reads the clipboard for a scheme URL behind a fixed marker and, if one is
 * found, opens that page. A boolean flag in the "share_preferences" store records that the check
 * has run. The flag is set before the clipboard is read and again on any error, so later calls
 * skip the check. Clipboard text of the form "taobaotravel;<url>;<from>" is split by
 * parseSchemeParams. jumpToScheme then resolves the url into a FusionMessage and navigates, and
 * each outcome is recorded as a user-track event.
 */
package com.taobao.trip.share.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.FusionProtocolManager;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.util.FSharedPreferences;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.ui.shareclipboard.Utils;

import java.util.HashMap;
import java.util.Map;

public class FirstInstallHelper {
    public static void handleFirstInstall(Context context) {
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = FSharedPreferences.getSharedPreferences("share_preferences");
        } catch (Throwable e) {
            TLog.e("FirstInstall", "something is error", e);
        }
        // If the preferences store could not be opened, returns without setting the flag, so a
        // later call will try again.
        if (sharedPreferences == null) {
            return;
        }
        try {
            String schemeUrl = null;
            String from = null;
            // A null context still marks first launch as handled, so the clipboard is never
            // consulted on any later call.
            if (context == null) {
                sharedPreferences.edit().putBoolean("taobaotravel", true).apply();
                return;
            }
            boolean firstInstallHandled = sharedPreferences.getBoolean("taobaotravel", false);
            if (!firstInstallHandled) {
                // The flag is written before the clipboard is touched, so an exception during
                // parsing or navigation cannot lead to a second attempt; the catch block writes it
                // as well.
                sharedPreferences.edit().putBoolean("taobaotravel", true).apply();
                CharSequence content = Utils.getClipboardText(context);
                if (!TextUtils.isEmpty(content)) {
                    String[] params = parseSchemeParams(content.toString());
                    schemeUrl = params[0];
                    from = params[1];
                    if (!TextUtils.isEmpty(schemeUrl)) {
                        jumpToScheme(context, schemeUrl, from);
                    }
                }
            }
        } catch (Throwable e) {
            sharedPreferences.edit().putBoolean("taobaotravel", true).apply();
            TLog.e("FirstInstall", "something is error", e);
        }
    }

    private static String[] parseSchemeParams(String clipboard) {
        String[] result = new String[2];

        if (TextUtils.isEmpty(clipboard)) {
            return result;
        }

        String[] clipboardValue = clipboard.split(";");

        if (clipboardValue.length < 2 ||
                !"taobaotravel".equals(clipboardValue[0])) {
            return result;
        }
        if (!TextUtils.isEmpty(clipboardValue[1])) {
            result[0] = clipboardValue[1];
        }
        if (clipboardValue.length > 2) {
            result[1] = clipboardValue[2];
        }
        return result;
    }

    /**
     * Navigates only when the URL parses to a message with a non-empty actor. The clipboard is
     * cleared before navigation so the same text cannot trigger the jump again; otherwise a
     * failure event is tracked.
     */
    private static void jumpToScheme(Context context, String schemeUrl, String from) {
        if (TextUtils.isEmpty(schemeUrl)){
            return ;
        }
        FusionMessage fusionMessage = FusionProtocolManager.parseURL(schemeUrl);
        if (fusionMessage != null && !TextUtils.isEmpty(fusionMessage.getActor())) {
            trackJumpEvent(from, schemeUrl);
            Utils.clearClipboard(context);
            PageHelper.getInstance().gotoPage(true, context, fusionMessage, true);
        } else {
            trackJumpFailed(schemeUrl);
        }
    }

    /**
     * from is null when the clipboard had no third segment; HashMap accepts null values, so the
     * event is still sent.
     */
    private static void trackJumpEvent(String from, String schemeUrl) {
        Map<String, String> map = new HashMap<String, String>(3);
        map.put("invokeBackType", "firstStartScheme");
        map.put("from", from);
        map.put("url", schemeUrl);
        TripUserTrack.getInstance().trackCommitEvent("first_install_jump", map);
    }

    private static void trackJumpFailed(String schemeUrl) {
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("invokeBackType", "firstStartScheme");
        map.put("url", schemeUrl);
        TripUserTrack.getInstance().trackCommitEvent("first_install_jump_failed", map);
    }
}
