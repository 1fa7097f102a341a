/*
 * Static helpers for the clipboard feature. They read and clear the primary clip, route a share
 * url through the fusion protocol to a page, compare a time string with now, and record a password
 * event. Both clipboard helpers catch every throwable and log it.
 */
package com.taobao.trip.share.ui.shareclipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.FusionProtocolManager;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.util.DateUtil;
import com.taobao.trip.common.util.TLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Utils {


	/**
	 * 取出剪切板内容
	 */
	public static CharSequence getClipboardText(Context ctx) {
		// Returns "" when there is no clipboard service or no clip. Only the first item is read,
		// coerced to text, so non-text items still yield a string.
		CharSequence ret = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return ret;
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ret = clip.getItemAt(0).coerceToText(ctx);
            }
        } catch (Throwable e) {
            TLog.e("Share", e);
        }
		return ret;
	}

	/**
	 * 清空剪切板内容
	 */
	public static void clearClipboard(Context ctx) {
		try {
			ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// Clearing is done by setting a plain-text clip with empty text.
				ClipData clipData = ClipData.newPlainText(null, "");
				clipboard.setPrimaryClip(clipData);
			}
		} catch (Throwable e) {
            TLog.e("Share", e);
        }
	}
    /**
     * 旅游分享URI跳转
     */
    public static void openShareUrl(Context ctx, String url, HashMap<String,Object> params){
        // Extra params override or add to those parsed from the url, and empty keys are skipped.
        // An unparseable url does nothing, and one without an actor is only logged.
        if(!TextUtils.isEmpty(url)){

            FusionMessage fusionMessage = FusionProtocolManager.parseURL(url);
            if(fusionMessage != null && params != null){
                Set<String> keySet = params.keySet();
                for(String key : keySet){
                    if(!TextUtils.isEmpty(key)){
                        fusionMessage.setParam(key,params.get(key));
                    }
                }
            }
            if(fusionMessage != null){
                fusionMessage.setParam("enableLoadingView","yes");
                // Urls starting with "http", https included, are treated as web urls.
                boolean isWebUrl = url.startsWith("http");
                if(!TextUtils.isEmpty(fusionMessage.getActor())){
                    PageHelper.getInstance().gotoPage(isWebUrl,ctx,fusionMessage,true);
                }else {
                    TLog.e("Share","FusionMessage actor is null!");
                }
            }
        }

    }

    /**
     * validTo must use the "yyyy-MM-dd HH:mm:ss" pattern. The result is true only when
     * DateUtil.compareTime returns 1 for the current time against validTo.
     */
    public static boolean isExpired(String validTo){
        String datePattern = "yyyy-MM-dd HH:mm:ss";
        String currentDate = DateUtil.formatDate(new Date(),datePattern);
        return DateUtil.compareTime(datePattern, currentDate, validTo) == 1;
    }

    public static void trackPasswordEvent(String type){
        Map<String,String> params = new HashMap<String,String>();
        params.put("type",type);
        // Sends a commit event named "Event-Password" with the given type, such as "notification".
        TripUserTrack.getInstance().trackCommitEvent("Event-Password",params);
    }
}
