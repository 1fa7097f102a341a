/*
 * Converts a fusion message's share_data parameter into a Bundle, asks ShareServiceHelper which
 * share apps apply to it, and writes their channel keys back as the response JSON
 * {"channels":[...]}. getShareData accepts either JSON text or any other object, which fastjson
 * serializes first. If conversion fails, the error is logged and the bundle stays null. In that
 * case no response data is set at all.
 */
package com.taobao.trip.share.service;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;
import com.taobao.trip.share.ui.utils.ShareUtils;

import java.util.List;

public class SharePreloadActor extends FusionActor {

    @Override
    public boolean processFusionMessage(FusionMessage fusionMessage) {
        AppMonitor.Counter.commit("share", "SharePreloadActor", 1.0);
        TLog.d(SharePreloadActor.class.getSimpleName(),fusionMessage.getParamsForJsonString());
        Bundle shareData = getShareData(fusionMessage);
        // A null bundle means no response data at all, not an empty channel list.
        if(shareData !=null) {
            List<NewShareApp> list = ShareServiceHelper.getInstance().getShareApps(shareData);
            JSONArray jsonArray = new JSONArray();
            // Keys keep the list's order; an empty list yields {"channels":[]}.
            for(NewShareApp shareApp:list){
                jsonArray.add(shareApp.getChannelKey());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channels",jsonArray);
            fusionMessage.setResponseData(jsonObject.toJSONString());
        }
        return false;
    }

    private Bundle getShareData(FusionMessage fusionMessage) {
        Bundle bundle = null;
        try {
            Object shareData = fusionMessage.getParam("share_data");
            // A String is passed through as JSON text; every other value, null included, is
            // serialized with JSON.toJSONString before conversion.
            if (shareData instanceof String) {
                bundle = ShareUtils.jsonToBundle(shareData.toString());
            }else{
                String shareDataJson = JSON.toJSONString(shareData);
                bundle = ShareUtils.jsonToBundle(shareDataJson);
            }
        } catch (Exception e) {
            // An exception from either branch is logged and leaves bundle null, which
            // processFusionMessage treats as no share data.
            TLog.e(SharePreloadActor.class.getSimpleName(),e.getMessage(),e);
        }
        return bundle;
    }

}
