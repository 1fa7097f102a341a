/*
 * Answers a fusion message with a shareable link. It builds a URL from the h5_url and native_url
 * params and shortens it. It then wraps the link in a middle page when a middle URL comes from the
 * message or from the stored share config. Any failure answers with an empty string.
 */
package com.taobao.trip.share.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

public class ShareUrlConvertActor extends FusionActor {

    @Override
    public boolean processFusionMessage(FusionMessage message) {
        try {
            String originUrl = ShareUtils.buildShareUrl((String) message.getParam("h5_url"), (String) message.getParam("native_url"), "null");
            String targetUrl = ShareUtils.shortenUrl(StaticContext.context(), originUrl);
            String middleUrl = "";
            // A middle URL passed in the message takes priority over the configured one.
            if (message.getParam("middle_url") != null) {
                middleUrl = (String) message.getParam("middle_url");
            }
            //如果没有值则取配置的
            if (TextUtils.isEmpty(middleUrl)){
                middleUrl = getPublicMiddleUrl();
            }
            //不为空，则处理
            if (!TextUtils.isEmpty(middleUrl)){
                targetUrl = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl,targetUrl);
            }
            TLog.d("ShareUrlConvertActor", "url: " + targetUrl);
            message.setResponseData(targetUrl);
        } catch (Exception e) {
            TLog.e("ShareUrlConvertActor", e.getMessage());
            message.setResponseData("");
        }
        return false;
    }

    /**
     * 获取获信中间页面的分享链接
     */
    private String getPublicMiddleUrl(){
        // Reads the stored JSON config at version_v7_4_0.middle_url; an empty value, a missing
        // object or bad JSON all give an empty string, which leaves the link unwrapped.
        String shareInfo = DBManager.getInstance().getValueFromKey("trip_share_config2");
        try {
            if (!TextUtils.isEmpty(shareInfo)){
                JSONObject jsonObject = JSON.parseObject(shareInfo);
                return jsonObject.getJSONObject("version_v7_4_0").getString("middle_url");
            }
        } catch (Throwable e) {
            TLog.w("ShareUrlConvertActor", e.toString());
        }
        return "";
    }
}
