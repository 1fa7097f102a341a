/*
 * Builds property maps for share analytics and passes them to the user-tracking client: one click
 * event for share actions, and two "share_back_flow" events that differ in invokeBackType.
 */
package com.taobao.trip.share;

import android.text.TextUtils;
import android.view.View;

import com.taobao.trip.common.api.TripUserTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享上报工具类
 */

public class ZenvelixShareTrackHelper {

    /**
     * Empty optional arguments are left out of the map; only ttid is always sent.
     */
    public static void trackShareClick(View view,String spm,String shareSpm,String shareItem,String shareType,String shareTrack){
        Map<String,String> properties=new HashMap<String,String>(5);
        String ttid="fliggysharesend.0000";
        properties.put("ttid",ttid);
        if(!TextUtils.isEmpty(shareSpm)){
            properties.put("shareSpm",shareSpm);
        }
        String trackPage="";
        // The page name is the text before the first colon, so "Page_Home:btn" gives "Page_Home".
        // A spm with no colon is kept, an empty one becomes "export_share", and ":x" keeps ":x"
        // because its first part is empty.
        if(!TextUtils.isEmpty(spm) && spm.contains(":")){
            String[] spmParts=spm.split(":");
            if(spmParts!=null && spmParts.length>=1){
                trackPage=spmParts[0];
            }
        }
        if(TextUtils.isEmpty(trackPage)){
            spm=TextUtils.isEmpty(spm)?"export_share":spm;
        }else {
            spm=trackPage;
        }
        if(!TextUtils.isEmpty(shareItem)){
            properties.put("channel",shareItem);
        }
        if(!TextUtils.isEmpty(shareType)){
            properties.put("type",shareType);
        }
        if (!TextUtils.isEmpty(shareTrack)){
            properties.put("track",shareTrack);
        }
        // The resolved page name is also appended to the fixed spm prefix, giving
        // "181.8952626.1.Page_Home" in the example above.
        TripUserTrack.getInstance().uploadClickProps(view,spm,properties,"181.8952626.1."+spm);
    }
 
    public static void trackWechatMiniProgramBack( String pageName){
        Map<String,String> properties=new HashMap<String,String>(2);
        properties.put("invokeBackType", "wechatMiniProgram");
        if (!TextUtils.isEmpty(pageName)){
            properties.put("url",pageName);
        }
        TripUserTrack.getInstance().trackCommitEvent("share_back_flow",properties);
    }
  
    public static void trackPasswordBack(String password ,String url){
        Map<String,String> properties=new HashMap<String,String>(4);
        properties.put("invokeBackType","password");
        if (!TextUtils.isEmpty(url)){
            properties.put("url",url);
        }
        if (!TextUtils.isEmpty(password)){
            properties.put("passwordKey",password);
        }
        TripUserTrack.getInstance().trackCommitEvent("share_back_flow",properties);
    }
}
