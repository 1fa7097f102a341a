/*
 * Sends text, web page and local image shares to DingTalk through an IDDShareApi created in the
 * constructor for the given activity. Each share method wraps its content in a DDMediaMessage
 * inside a SendMessageToDD request, and does nothing while the api is null. isDDSupported lets
 * callers check for support first.
 */
package com.taobao.trip.share.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.taobao.trip.common.util.TLog;

public class DDShareHelper {

    private IDDShareApi api;
    private Context context;

    /**
     * The activity itself, not its application context, is handed to the SDK factory and kept for
     * the lifetime of this helper.
     */
    public DDShareHelper(Activity context){
        this.context=context;
        api = DDShareApiFactory.createDDShareApi(this.context,"YOUR_DINGTALK_APP_ID", false);
    }

    public void shareText(String content){
        if(api!=null){
            DDTextMessage ddTextMessage = new DDTextMessage();
            ddTextMessage.mText = content;
            DDMediaMessage mediaMessage = new DDMediaMessage();
            mediaMessage.mMediaObject = ddTextMessage;
            // No transaction id is set on DingTalk requests, unlike the Alipay helper.
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = mediaMessage;
            api.sendReq(req);
        }
    }



    public void shareWebpage(String title,String content,String url,String thumbUrl){

        if(api!=null){
            DDWebpageMessage ddWebpageMessage = new DDWebpageMessage();
            ddWebpageMessage.mUrl = url;
            DDMediaMessage mediaMessage = new DDMediaMessage();
            mediaMessage.mMediaObject = ddWebpageMessage;
            mediaMessage.mTitle=title;
            mediaMessage.mContent=content;
            // An empty or null thumbnail URL falls back to a fixed default image, so the card
            // always carries a thumbnail.
            mediaMessage.mThumbUrl =  TextUtils.isEmpty(thumbUrl)? "https://gtms01.alicdn.com/tps/i1/TB1bvX9IpXXXXcaXXXXSx9J1pXX-108-108.png":thumbUrl;
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = mediaMessage;
            api.sendReq(req);
        }
    }

    public void shareImagePath(String path){

        if(api!=null){
            DDImageMessage ddImageMessage = new DDImageMessage();
            // Only the path of the local image file is put into the message.
            ddImageMessage.mImagePath=path;
            DDMediaMessage mediaMessage = new DDMediaMessage();
            mediaMessage.mMediaObject = ddImageMessage;
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = mediaMessage;
            api.sendReq(req);
        }



    }


    public boolean isDDSupported() {
        boolean isDDSupported = false;
        if(api!=null) {
            try {
                // Reports false when the api is null or when the SDK check throws; the Throwable
                // is logged, not rethrown.
                isDDSupported = api.isDDSupportAPI();
            }catch (Throwable e){
                TLog.e("Share",e);
            }
        }
        return isDDSupported;
    }

}
