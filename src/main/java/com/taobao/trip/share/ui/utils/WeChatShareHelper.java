/*
 * Lazily created singleton over the WeChat open SDK. The constructor creates the IWXAPI with the
 * static context and registers the app id. Each share method wraps one media object in a
 * WXMediaMessage and passes it to send. send adds a transaction id and the scene before calling
 * sendReq. buildMiddlePageUrl is a URL helper that does not touch the SDK.
 */
package com.taobao.trip.share.ui.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.trip.common.util.StaticContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享帮助类. scene: 0 好友, 1 朋友圈.
 */
public class WeChatShareHelper {

    /**
     * Created by the first call to the synchronized getInstance and reused by every later call.
     */
    private static WeChatShareHelper instance;
    private final String appId = "YOUR_WECHAT_APP_ID";
    private final IWXAPI api;

    private WeChatShareHelper() {
        // StaticContext.context() must be usable when getInstance first runs; false turns off
        // signature checking.
        api = WXAPIFactory.createWXAPI(StaticContext.context(), appId, false);
        api.registerApp(appId);
    }

    public static synchronized WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSupported() {
        // True only when the WeChat app is installed.
        return api.isWXAppInstalled();
    }

    public void openWeChat() {
        api.openWXApp();
    }

    /**
     * 截图保存到相册后打开微信
     */
    public void onPictureSaved() {
        openWeChat();
    }

    /**
     * 中间页链接: the share url goes to the middle page as its land_url parameter.
     */
    public String buildMiddlePageUrl(String middleUrl, String url) {
        // An empty middle page means no wrapping, so the URL comes back unchanged.
        if (TextUtils.isEmpty(middleUrl)) {
            return url;
        }
        // appendQueryParameter encodes url, so its own ? and & stay inside the one parameter; any
        // parameters already on the middle page are kept.
        return Uri.parse(middleUrl).buildUpon().appendQueryParameter("land_url", url).build().toString();
    }

    public void shareText(String text, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        send("text", message, scene);
    }

    public void shareWebpage(String title, String description, String url, byte[] thumb, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        message.thumbData = thumb;
        send("webpage", message, scene);
    }

    public void shareImage(String imagePath, byte[] thumb, int scene) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        WXMediaMessage message = new WXMediaMessage(imageObject);
        message.thumbData = thumb;
        send("image", message, scene);
    }

    /**
     * 小程序只能分享给好友
     */
    public void shareMiniProgram(String path, String userName, String title, String description, String webpageUrl, byte[] thumb) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webpageUrl;
        miniProgram.userName = userName;
        miniProgram.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        message.description = description;
        message.thumbData = thumb;
        // The scene is fixed to the session scene (0, friends), so a mini program never goes to
        // moments.
        send("miniProgram", message, SendMessageToWX.Req.WXSceneSession);
    }

    private void send(String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the media type followed by the time in milliseconds, e.g. image
        // followed by 13 digits.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
