/*
 * Holds the clipboard-share settings and a small in-memory record of share codes. loadConfig reads
 * three flags from the trip-share config center and writes each into a multi-process
 * SharedPreferences file. Two of those flags are also kept in static fields that other classes
 * read directly. cacheCopyCode and cacheDenyCode each keep one code in its own cache slot, so
 * later clipboard reads can recognise it. wrapWithMark surrounds a password with a mark string
 * read from JSON stored in the local DB.
 */
package com.taobao.trip.share.ui.shareclipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.configcenter.TripConfigCenter;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.share.ui.shareclipboard.password.TaoPasswordParser;

public class ConfigHelper {

    private static SharedPreferences sharedPreferences = null;
    /**
     * Read by ShareClipBoardIntentService; this default stays in effect until loadConfig succeeds.
     */
    public static boolean clipboardGotoPage = true;
    public static boolean clipboardNotification = false;
    /**
     * The copy and deny slots each hold a single code, and a new put replaces the old one.
     */
    public static LruCache<String,String> clipCache = new LruCache<String,String>(10);

    public static void clearCopyCode(){
        if(clipCache!=null){
            clipCache.remove("clip_copy_share_sp_code_key");
        }
    }

    public static void cacheCopyCode(String code){
        putCode(code,"clip_copy_share_sp_code_key");
    }

    public static void cacheDenyCode(String code){
        putCode(code,"clip_deny_share_sp_code_key");
    }

    /**
     * Null or empty codes are ignored, so they cannot overwrite a stored code.
     */
    public static void putCode(String code,String key){
        if(!TextUtils.isEmpty(code)) {
            clipCache.put(key, code);
        }
    }

    public static boolean isCopyCode(String code){
        return containsCode(code,"clip_copy_share_sp_code_key");
    }

    public static boolean isDenyCode(String code){
        return containsCode(code,"clip_deny_share_sp_code_key");
    }

    /**
     * This is a substring test, so a stored "ABC123" matches "C12". Empty input is always false.
     */
    public static boolean containsCode(String code,String keyName){
        if(TextUtils.isEmpty(code)){
            return false;
        }
        String cachedCode = clipCache.get(keyName);
        return !TextUtils.isEmpty(cachedCode) && cachedCode.contains(code);
    }

    /**
     * Each flag is written to preferences right after it is read. Any failure is only logged, and
     * the flags read before it keep their new values.
     */
    public static void loadConfig(){
        try {
            SharedPreferences sharedPreferences = ConfigHelper.getPreferences();

            boolean listenerEnabled= TripConfigCenter.getInstance().getBoolean("trip-share", "clipboard_listener_enable", false);
            sharedPreferences.edit().putBoolean("clipboard_listener_enable",listenerEnabled).apply();

            clipboardNotification = TripConfigCenter.getInstance().getBoolean("trip-share", "clipboard_notification", false);
            sharedPreferences.edit().putBoolean("clipboard_notification",clipboardNotification).apply();

            clipboardGotoPage = TripConfigCenter.getInstance().getBoolean("trip-share", "clipboard_goto_page", true);
            sharedPreferences.edit().putBoolean("clipboard_goto_page",clipboardGotoPage).apply();

            TaoPasswordParser.syncConfig(sharedPreferences);

        }catch (Throwable e){
            TLog.e("share",e.toString());
        }
    }

    /**
     * Lazy and synchronized. MODE_MULTI_PROCESS makes the file shareable with other processes.
     */
    public static synchronized SharedPreferences getPreferences(){
        if(sharedPreferences != null){
            return sharedPreferences;
        }
        sharedPreferences = StaticContext.context().getSharedPreferences("clip_copy_share_config_name", Context.MODE_MULTI_PROCESS);
        return sharedPreferences;
    }

    public static String getTitle() {
        return "【旅行口令】";
    }

    /**
     * Returns "" for empty input, otherwise mark + password + mark. For example, mark "#" and
     * "abc" give "#abc#"; with no configured mark the password comes back unchanged.
     */
    public static String wrapWithMark(String password) {
        if(TextUtils.isEmpty(password)) return "";

        String mark = getMark();
        StringBuilder builder = new StringBuilder();
        builder.append(mark)
               .append(password)
               .append(mark);

        return builder.toString();
    }

    public static String getMark() {
        String mark = fetchMarkFromConfig();
        return mark;
    }

    /**
     * Reads "alitrip_password_mark" under "version_v7_4_0". An empty config, a missing key or a
     * parse error all yield "".
     */
    protected static String fetchMarkFromConfig() {
        String config = DBManager.getInstance().getValueFromKey("trip_share_config2");
        String mark = "";
        try {
            if (!TextUtils.isEmpty(config)) {
                JSONObject json = JSON.parseObject(config);
                json = json.getJSONObject("version_v7_4_0");
                mark = json.getString("alitrip_password_mark");
                if (mark == null) {
                    mark = "";
                }
            } }catch (Throwable e){
                TLog.e("Share", e.getMessage());
            }

            return mark;
    }
}
