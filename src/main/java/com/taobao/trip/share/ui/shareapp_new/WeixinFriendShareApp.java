/*
 * Sends WeChat shares (webpage card, image, text, mini program or password) for the
 * "weixin_friend" channel. Each route is chosen from per-type JSON in shareParams and from "sdk_*"
 * config switches. fetchShareData is the warm-up pass: it caches images, starts URL shortening and
 * stores shareCode, which the later prepareShare text branch reads, so it must run first for the
 * text to carry a code. prepareShare walks the "type" array and acts on the first entry that
 * passes its gate. It either calls WeChatShareHelper directly or, for image, text and text2 when
 * only the non-sdk key is on, opens a page that finishes the share. getScene supplies the scene
 * for helper calls and getPasswordShareType the password type for password requests. toThumbBytes
 * and compressBitmap squeeze mini-program thumbnails under a 128 KB JPEG size.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordListener;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class WeixinFriendShareApp extends NewShareApp {

    // 微信分享助手
    private WeChatShareHelper shareHelper  = WeChatShareHelper.getInstance();
    /**
     * Filled by fetchShareData's text branch from ShareUtils.getShareCode on the raw native_url,
     * or on h5_url when native_url is empty. prepareShare wraps it as "￥code￥" in the text body
     * and uses an empty string while it is null or empty.
     */
    private String shareCode;

    @Override
    public int getIconRes() {
        return R.drawable.share_weixin_icon;
    }

    @Override
    public String getTitle() {
        return "微信好友";
    }

    @Override
    public String getDisplayName() {
        return "Wechat";
    }

    @Override
    public String getChannelKey() {
        return "weixin_friend";
    }

    /**
     * The WeChat scene passed to the shareHelper webpage, text and image share calls. Overriding it
     * is the way to change that argument. shareMiniProgram does not take it.
     */
    protected int getScene(){
       return  SendMessageToWX.Req.WXSceneSession;
    }

    /**
     * Each listed type is gated by its sdk config or by isEnabledForEither. Every passing entry is
     * warmed, and shareType ends as the last one, since nothing here leaves the loop early.
     * "miniProgram" has no config gate in this pass, although prepareShare requires
     * sdk_miniprogram. A null "type" array leaves shareType untouched.
     */
    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            if (types != null) {
                for (int i = 0; i < types.size(); i++) {
                    String type = types.getString(i);
                    if (!json.containsKey(type)){
                        continue;
                    }
                    JSONObject params = json.getJSONObject(type);
                    ShareUtils shareUtils = new ShareUtils(params);

                    String native_url, h5_url, img_url;
                    if (type.equals("card") && isConfigEnabled("sdk_card")) {
                        shareType = type;
                        img_url = shareUtils.getUrl("img_url");
                        cacheImage(img_url);
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                        shortenUrl(url);
                    } else if (type.equals("image") && isEnabledForEither("image", "sdk_image")) {
                        shareType = type;
                        img_url = shareUtils.getUrl("img_url");
                        cacheImage(img_url);
                    } else if (type.equals("text") && isEnabledForEither("text", "sdk_text")) {
                        shareType = type;
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                        shortenUrl(url);

                        // 短链口令
                        url = TextUtils.isEmpty(native_url) ? h5_url : native_url;
                        shareCode = ShareUtils.getShareCode(this.context, url);
                    } else if (type.equals("password") && isEnabledForEither("password", "sdk_password")) {
                        shareType = type;
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        // Password and mini-program URLs carry a null track id both here and in
                        // prepareShare, so the shortened and resolved URLs match.
                        String url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                        shortenUrl(url);
                    }else if (type.equals("miniProgram")){
                        shareType = type;
                        img_url = shareUtils.getUrl("img_url");
                        cacheImage(img_url);
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        String url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                        shortenUrl(url);
                    }
                }
            }
        } else {
            // Without channel JSON, sdk_card decides between a tracked card URL and an untracked
            // password URL; prepareShare's no-JSON branch makes the same choice.
            if (isConfigEnabled("sdk_card")) {
                shareType = "card";
                String url = ShareUtils.buildShareUrl(this.url, nativeUrl, getTrackId());
                shortenUrl(url);
            } else {
                shareType = "password";
                String url = ShareUtils.buildShareUrl(this.url, nativeUrl, null);
                shortenUrl(url);
            }
        }
    }

    /**
     * synchronized, so one instance does not run two preparations at once. The mini-program image
     * download below runs on GlobalExecutorService, outside this lock.
     */
    @Override
    public synchronized void prepareShare() {
        super.prepareShare();

        if (this.shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(this.shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");

            // A missing or empty "type" array falls to the plain-field card further down instead
            // of doing nothing.
            if (types != null && types.size() > 0) {
                for (int i = 0; i < types.size(); i++) {
                    String type = types.getString(i);
                    if (!json.containsKey(type)) {
                        continue;
                    }
                    JSONObject params = json.getJSONObject(type);
                    ShareUtils shareUtils = new ShareUtils(params);

                    // trySharePassword runs for each entry before its type is checked, using
                    // getPasswordShareType; a true result ends the share.
                    if (trySharePassword(params.getString("title"), params.getString("content"), shareUtils.getUrl("img_url"),
                            shareUtils.getUrl("h5_url"), params.getString("native_url"), shareUtils.getUrl("middle_url"),getPasswordShareType())) {
                        return;
                    }

                    String title, content, img_url, native_url, h5_url, url;
                    if (type.equals("card") && isConfigEnabled("sdk_card")) {
                        shareType = type;
                        title = params.getString("title");
                        content = params.getString("content");
                        img_url = shareUtils.getUrl("img_url");
                        String middle_url = shareUtils.getUrl("middle_url");
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                        // A card with no middle_url of its own takes getDefaultMiddleUrl, and only
                        // a non-empty result wraps the link. The card link is not passed through
                        // resolveShortUrl, unlike the text and password links.
                        if (TextUtils.isEmpty(middle_url)) {
                            middle_url = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middle_url)) {
                            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middle_url, url);
                        }

                        shareHelper.shareWebpage(title, content, url, ShareUtils.compressThumbnail(getBitmapOrDefault(img_url)), getScene());
                        return;
                    } else if (type.equals("image") && isEnabledForEither("image", "sdk_image")) {
                        shareType = type;
                        img_url = shareUtils.getUrl("img_url");
                        // isEnabledForEither let this entry in. sdk_image picks a direct share of
                        // the cached bitmap; otherwise the "share_wechat_image" page receives the
                        // image URL. shareCachedImage sends nothing when the bitmap was never
                        // cached.
                        if (isConfigEnabled("sdk_image")) {
                            shareCachedImage(img_url);
                            return;
                        } else {
                            Bundle params4Page = new Bundle();
                            params4Page.putString("img_url",img_url);
                            PageHelper.getInstance().openPage(true,this.context,"share_wechat_image",
                                    params4Page, TripBaseFragment.Anim.none,true);
                            return;
                        }
                    } else if (type.equals("text") && isEnabledForEither("text", "sdk_text")) {
                        shareType = type;

                        String middle_url = shareUtils.getUrl("middle_url");
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                        String shortenedUrl = resolveShortUrl(url);
                        if (!TextUtils.isEmpty(shortenedUrl)) { // 短链成功
                            url = shortenedUrl;
                        }
                        if (TextUtils.isEmpty(middle_url)) {
                            middle_url = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middle_url)) {
                            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middle_url, url);
                        }

                        // Example: shareCode "AbC" gives the tail "￥AbC￥"; with no shareCode the
                        // tail is empty.
                        String shortLink = TextUtils.isEmpty(shareCode) ? "" : String.format("￥%s￥", shareCode);
                        content = ShareUtils.formatShareText(this.title, this.content, url, shortLink);

                        if (isConfigEnabled("sdk_text")) {
                            shareHelper.shareText(content, getScene());
                            return;
                        } else {
                            // Without sdk_text, the prepared text goes to the "share_translucent"
                            // page as a "wechat_dialog", and shareType is overwritten to that
                            // value rather than "text".
                            shareType = "wechat_dialog";
                            Bundle params4Page = new Bundle();

                            params4Page.putString("type", "wechat_dialog");
                            params4Page.putString("shareText", content);
                            PageHelper.getInstance().openPage(true, this.context, "share_translucent", params4Page, TripBaseFragment.Anim.none, true);
                            return;
                        }
                    } else if (type.equals("text2") && isEnabledForEither("text2", "sdk_text2")) {
                        shareType = type;
                        // text2 shares the entry's "text" field as is, with no URL, middle page or
                        // code added.
                        content = params.getString("text");
                        if (isConfigEnabled("sdk_text2")) {
                            shareHelper.shareText(content, getScene());
                            return;
                        } else {
                            shareType = "wechat_dialog";
                            Bundle params4Page = new Bundle();
                            params4Page.putString("type", "wechat_dialog");
                            params4Page.putString("shareText", content);
                            PageHelper.getInstance().openPage(true, this.context,
                                    "share_translucent", params4Page, TripBaseFragment.Anim.none, true);
                            return;
                        }
                    } else if (type.equals("custom")){
                        shareType = type;
                        String page_name = params.getString("page_name");
                        String page_params = params.getString("page_params");
                        if (TextUtils.isEmpty(page_name)) {
                            page_name = "wechat_share";
                        }
                        Bundle customParams = ShareUtils.jsonToBundle(page_params);
                        customParams.putBoolean("window.translucent", true);
                        PageHelper.getInstance().openPage(true, this.context, page_name, customParams, TripBaseFragment.Anim.none, true);
                        return;
                    } else if (type.equals("password") && isEnabledForEither("password", "sdk_password")) {
                        shareType = type;
                        title = params.getString("title");
                        content = params.getString("content");
                        img_url = shareUtils.getUrl("img_url");
                        String middle_url = shareUtils.getUrl("middle_url");
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                        String shortUrl = resolveShortUrl(url);
                        // h5_url and native_url are re-read raw, so the share id is appended to
                        // the configured URLs while the short link keeps its own form.
                        h5_url = params.getString("h5_url");
                        native_url = params.getString("native_url");
                        if (!TextUtils.isEmpty(shortUrl)) { // 短链成功
                            url = shortUrl;
                        }
                        if (TextUtils.isEmpty(middle_url)) {
                            middle_url = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middle_url)) {
                            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middle_url, url);
                        }

                        native_url = ShareUtils.appendShareIdToPage(native_url, getTrackId());
                        h5_url = ShareUtils.appendShareId(h5_url, getTrackId());
                        PasswordHelper passwordHelper = new PasswordHelper(title, content, img_url, h5_url, native_url, url);
                        passwordHelper.requestPassword(getPasswordShareType());
                        return;
                    } else if (type.equals("miniProgram") && isConfigEnabled("sdk_miniprogram")) {
                        shareType = type;
                        title = params.getString("title");
                        content = params.getString("content");
                        byte[] imgBytes = null;
                        img_url = shareUtils.getUrl("img_url");
                        // With an image URL, the thumbnail must already be in bitmapCache; with
                        // none, the bytes come from getBitmapOrDefault's result for the empty URL.
                        if (!TextUtils.isEmpty(img_url)){
                            if (bitmapCache != null && bitmapCache.containsKey(img_url) && bitmapCache.get(img_url) != null){
                                TLog.d("share miniProgram","miniProgram download img_url is ok");
                                imgBytes = toThumbBytes(bitmapCache.get(img_url));
                            } else {
                                TLog.d("share miniProgram","miniProgram download img_url on share");
                                final String imgUrl = img_url;
                                GlobalExecutorService.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmapCache == null) {
                                            bitmapCache = new HashMap<String, Bitmap>();
                                        }
                                        bitmapCache.remove(imgUrl);
                                        cacheImage(imgUrl);
                                    }
                                });
                                return;
                            }
                        } else {
                            TLog.d("share miniProgram","miniProgram download img_url is null");
                            imgBytes = toThumbBytes(getBitmapOrDefault(img_url));
                        }

                        String middle_url = shareUtils.getUrl("middle_url");
                        h5_url = shareUtils.getUrl("h5_url");
                        native_url = params.getString("native_url");
                        String miniPath = params.getString("program_path");
                        String miniProgramUserName = params.getString("program_id");
                        url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                        String shortUrl = resolveShortUrl(url);
                        h5_url = params.getString("h5_url");
                        native_url = params.getString("native_url");
                        if (!TextUtils.isEmpty(shortUrl)) { // 短链成功
                            url = shortUrl;
                        }
                        if (TextUtils.isEmpty(middle_url)) {
                            middle_url = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middle_url)) {
                            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middle_url, url);
                        }

                        native_url = ShareUtils.appendShareIdToPage(native_url, getTrackId());
                        h5_url = ShareUtils.appendShareId(h5_url, getTrackId());

                        final PasswordHelper passwordHelper = new PasswordHelper(title, content, img_url, h5_url, native_url, url);
                        // miniPath is the mini-program page path. shareParams, holding h5_url,
                        // native_url and passwordText, is appended to it as one JSON query
                        // parameter once the password request settles.
                        Uri.Builder builder = Uri.parse(miniPath).buildUpon();
                        JSONObject returnParams = new JSONObject();
                        returnParams.put("h5_url", h5_url);
                        returnParams.put("native_url", native_url);
                        final String finalTitle = title;
                        final String finalContent = content;
                        final String finalUrl = url;
                        final byte[] finalImgBytes = imgBytes;
                        // Both outcomes send the mini program; a failure only leaves passwordText
                        // empty. Example: password "X1" gives a shareParams value that carries
                        // passwordText "X1" alongside h5_url and native_url.
                        passwordHelper.requestPassword(new PasswordListener() {
                            @Override
                            public void onSuccess(String originalText, String password) {
                                returnParams.put("passwordText", password);
                                builder.appendQueryParameter("shareParams", returnParams.toJSONString());
                                shareHelper.shareMiniProgram(builder.toString(), miniProgramUserName, finalTitle, finalContent, finalUrl, finalImgBytes);
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                returnParams.put("passwordText", "");
                                builder.appendQueryParameter("shareParams", returnParams.toJSONString());
                                shareHelper.shareMiniProgram(builder.toString(), miniProgramUserName, finalTitle, finalContent, finalUrl, finalImgBytes);
                            }
                        });
                        return;
                    }
                }
            } else {
                // Reached when the channel JSON has no usable "type" array. A card is shared from
                // the plain fields only when imageUrl is set, and any exception is logged instead
                // of thrown.
                if (trySharePassword(this.title, this.content, imageUrl, this.url, this.nativeUrl, this.middleUrl,getPasswordShareType())) {
                    return;
                } else {
                    try {
                        shareType = "card";
                        String link = ShareUtils.buildShareUrl(this.url, this.nativeUrl, getTrackId());
                        if (TextUtils.isEmpty(this.middleUrl)) {
                            // Filling this.middleUrl writes the default back into the instance
                            // field, so later calls on this instance find it already set.
                            this.middleUrl = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(this.middleUrl)) {
                            link = WeChatShareHelper.getInstance().buildMiddlePageUrl(this.middleUrl, link);
                        }

                        if (!TextUtils.isEmpty(imageUrl)) {
                            shareHelper.shareWebpage(this.title, this.content, link, ShareUtils.compressThumbnail(getBitmapOrDefault(imageUrl)), getScene());
                        }

                    } catch (Exception e) {
                        TLog.e("share", e.toString());
                    }
                    return;
                }
            }
        } else {
            if (trySharePassword(this.title, this.content, imageUrl, this.url, this.nativeUrl, this.middleUrl,getPasswordShareType())){
                return;
            }else {
                String link;
                if (isConfigEnabled("sdk_card")){
                    shareType = "card";
                    link = ShareUtils.buildShareUrl(this.url, this.nativeUrl, getTrackId());
                }else {
                    shareType = "password";
                    link = ShareUtils.buildShareUrl(this.url, this.nativeUrl, null);
                }
                // The short link is always requested but replaces link only when sdk_card is off;
                // cards keep the long tracked URL.
                String shortLink = resolveShortUrl(link);
                if (!isConfigEnabled("sdk_card")) {
                    link = shortLink;
                }

                if (TextUtils.isEmpty(this.middleUrl)) {
                    this.middleUrl = getDefaultMiddleUrl();
                }
                if (!TextUtils.isEmpty(this.middleUrl)) {
                    link = WeChatShareHelper.getInstance().buildMiddlePageUrl(this.middleUrl, link);
                }
                // With sdk_card, no image gives a webpage without a thumbnail. A non-http imageUrl
                // is a local path and is shared as an image. An http image with empty content is
                // shared as the cached image alone; otherwise a webpage card with a thumbnail is
                // sent.
                if (isConfigEnabled("sdk_card")){
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (!imageUrl.startsWith("http")) { // 本地路径
                            shareHelper.shareImage(imageUrl, ShareUtils.compressThumbnail(getBitmapOrDefault(imageUrl)), getScene());
                        } else {
                            if (TextUtils.isEmpty(this.content)){
                                shareCachedImage(imageUrl);
                            }else{
                                shareHelper.shareWebpage(this.title, this.content, link, ShareUtils.compressThumbnail(getBitmapOrDefault(imageUrl)), getScene());
                            }

                        }
                    } else {
                        shareHelper.shareWebpage(this.title, this.content, link, null, getScene());
                    }
                }else {
                    // In the password fallback, share ids go on the plain url and nativeUrl
                    // fields, while the short link wrapped by the middle page is passed as the
                    // share link.
                    String nativeUrl = ShareUtils.appendShareIdToPage(this.nativeUrl, getTrackId());
                    String h5Url = ShareUtils.appendShareId(this.url, getTrackId());
                    PasswordHelper passwordHelper = new PasswordHelper(this.title, this.content, imageUrl, h5Url, nativeUrl, link);
                    passwordHelper.requestPassword(getPasswordShareType());
                }
            }
        }
    }

    /**
     * Shares only a bitmap that is already in bitmapCache: it is saved to a file for the full
     * image and compressed for the thumbnail. A missing or null entry sends nothing.
     */
    private void shareCachedImage(String imageUrl){
        if (!TextUtils.isEmpty(imageUrl) && bitmapCache.containsKey(imageUrl)){
            Bitmap bitmap = bitmapCache.get(imageUrl);
            if (bitmap != null){
                String imgPath = ShareUtils.saveBitmapToFile(context,bitmap);
                shareHelper.shareImage(imgPath, ShareUtils.compressThumbnail(bitmap), getScene());
            }
        }
    }

    /**
     * Returns ShareTypeWeixinBlock unless sdk_password is on, in which case it returns
     * ShareTypeWeixinFriend. Every password request and trySharePassword call in this class takes
     * its type from here.
     */
    public PasswordShareType getPasswordShareType(){
        PasswordShareType passwordShareType = PasswordShareType.ShareTypeWeixinBlock;
        if (isConfigEnabled("sdk_password")){
            passwordShareType = PasswordShareType.ShareTypeWeixinFriend;
        }
        return passwordShareType;
    }

    @Override
    protected String getTrackPrefix() {
        return "weixin_friend";
    }

    // 分享小程序限制128K
    public static byte[] toThumbBytes(Bitmap bitmap) {
        // Scales to 360 px wide, keeping the aspect ratio with integer division, then applies both
        // compressors. Example: 1080x1920 gives 1920*360/1080 = 640, so 360x640. A zero width or a
        // computed height of 0 skips scaling, and a null bitmap returns null.
        byte[] output = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int target_width = 360;
            int target_height = 0;
            if (width > 0) {
                target_height = height * target_width / width;
            }
            if (target_height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, target_width, target_height, true);
            }
            bitmap = compressBitmap(bitmap);
            output = ShareUtils.compressBitmap(bitmap, true);
        }

        return output;
    }

    /**
     * 图片限制128K，质量压缩方法，返回压缩后的bitmap
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        // First encodes at quality 100, then re-encodes at 90, 80 and so on while the JPEG is 129
        // KB or more, with kilobytes counted by integer division. Example: 300 KB at 100, then 140
        // KB at 90, then 120 KB at 80 stops. The returned bitmap is decoded from the quality-80
        // bytes, so its pixel size is unchanged and only JPEG artefacts carry the reduction.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 128) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // The quality just used is the value before this decrement, so the last quality
            // applied is ten above what is left in options.
            options -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    @Override
    public boolean isSupport(Bundle shareOptions) {
        // A null helper means unsupported; shareOptions is not consulted.
        return shareHelper == null?false:shareHelper.isSupported();
    }
}
