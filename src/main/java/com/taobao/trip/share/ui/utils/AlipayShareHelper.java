/*
 * Builds Alipay share requests for a web page, plain text, an image URL or a local image path, and
 * sends them through one SDK api object created when the singleton is first built. Each share
 * method wraps its content object in an APMediaMessage and attaches it to a SendMessageToZFB
 * request whose transaction is a type-prefixed timestamp. It then hands the request to the api,
 * and no result is returned to the caller.
 */
package com.taobao.trip.share.ui.utils;

import android.content.Context;

import com.alipay.mm.sdk.openapi.APAPIFactory;
import com.alipay.mm.sdk.openapi.APImageObject;
import com.alipay.mm.sdk.openapi.APMediaMessage;
import com.alipay.mm.sdk.openapi.APTextObject;
import com.alipay.mm.sdk.openapi.APWebPageObject;
import com.alipay.mm.sdk.openapi.IAPApi;
import com.alipay.mm.sdk.openapi.SendMessageToZFB;
import com.taobao.trip.common.util.TLog;

/**
 * 支付宝分享帮助类
 */
public class AlipayShareHelper {

    private Context context;
    private IAPApi api;
    private static AlipayShareHelper instance;


    private AlipayShareHelper(Context context) {
        this.context = context;
        api = APAPIFactory.createZFBApi(this.context, "YOUR_ALIPAY_APP_ID",false);
    }

    /**
     * Lazily creates the single instance; the context from the first call is kept for the life of
     * the process and contexts passed later are ignored.
     */
    public static AlipayShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlipayShareHelper(context);
        }
        return instance;
    }

    /**
     * 分享网址链接
     */
    public void shareWebpage(String title, String description, String webUrl, String thumbUrl) {

        APWebPageObject webPage = new APWebPageObject();
        webPage.webpageUrl = webUrl;

        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.title = title;
        mediaMessage.description = description;
        mediaMessage.mediaObject = webPage;
        mediaMessage.thumbUrl = thumbUrl;
        SendMessageToZFB.Req request = new SendMessageToZFB.Req();
        request.message = mediaMessage;
        request.transaction = buildTransaction("webpage");
        api.sendReq(request);
    }

    /**
     * 分享文字内容
     */
    public void shareText(String content) {
        APTextObject textObj = new APTextObject();
        textObj.text = content;
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = textObj;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.transaction = buildTransaction("text");
        req.message = mediaMessage;
        api.sendReq(req);
    }

    /**
     * 分享图片网址
     */
    public void shareImageUrl(String url) {

        APImageObject mediaObject = new APImageObject();
        mediaObject.imageUrl=url;

        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject=mediaObject;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.transaction = buildTransaction("image");
        req.message = mediaMessage;
        api.sendReq(req);
    }

    /**
     * 分享图片地址
     */
    public void shareImagePath(String path){
        APImageObject imageObject = new APImageObject();
        // Sets a local file path, whereas shareImageUrl sets imageUrl instead; both use the
        // "image" transaction prefix.
        imageObject.imagePath = path;
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject=imageObject;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.transaction = buildTransaction("image");
        req.message = mediaMessage;
        api.sendReq(req);
    }


    /**
     * 判断支付宝是否支持分享api
     */
    public boolean isAlipaySupported() {
        // Any Throwable from the SDK check is logged and reported as unsupported rather than
        // propagated.
        boolean isZFBSupported = false;
        try {
            isZFBSupported = api.isZFBSupportAPI();
        }catch (Throwable e){
            TLog.e("Share",e);
        }
        return isZFBSupported;
    }

    /**
     * Returns the type followed by the current time in milliseconds, so "text" at 1500000000000
     * gives "text1500000000000", and a null type yields the bare millisecond count. Two calls with
     * the same type in the same millisecond produce equal ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public IAPApi getApi(){
        return api;
    }
}
