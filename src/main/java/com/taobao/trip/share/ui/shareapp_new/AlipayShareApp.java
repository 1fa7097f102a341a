/*
 * Shares to Alipay friends in two phases. fetchShareData calls shortenUrl or cacheImage ahead of
 * time. prepareShare then performs the share through AlipayShareHelper or PasswordHelper. When
 * shareParams holds JSON under the channel key, its type array is walked in order and only types
 * with their own config for which isConfigEnabled is true are used. Otherwise the inherited title,
 * content, url and image fields are used.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.AlipayShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

/**
 * Alipay friend channel, over AlipayShareHelper. Every share type is gated by the channel's remote
 * type switch, as in the DingTalk channel.
 */
public class AlipayShareApp extends NewShareApp {

    /**
     * Reads the inherited context while the field is initialized, which happens right after the
     * superclass constructor returns.
     */
    private AlipayShareHelper shareHelper = AlipayShareHelper.getInstance(context);

    @Override
    public int getIconRes() {
        return R.drawable.share_alipay_icon;
    }

    @Override
    public String getTitle() {
        return "支付宝好友";
    }

    @Override
    public String getChannelKey() {
        // Key under which shareParams holds this channel's JSON.
        return "alipay_friend";
    }

    @Override
    public String getDisplayName() {
        return "Alipay";
    }

    @Override
    protected String getTrackPrefix() {
        return "alipay_friend";
    }

    @Override
    public void fetchShareData() {
        // Walks every enabled type without stopping, so shareType ends as the last recognized one,
        // while prepareShare acts on the first.
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject channelJson = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray array = channelJson.getJSONArray("type");
            for (int i = 0; i < array.size(); i++) {
                String type = array.getString(i);
                // Skips a listed type that has no config object of its own or for which
                // isConfigEnabled is false.
                if (!channelJson.containsKey(type) || !isConfigEnabled(type)) continue;
                JSONObject config = channelJson.getJSONObject(type);
                ShareUtils shareUtils = new ShareUtils(config);
                if (type.equals("card") || type.equals("text")) {
                    shareType = type;
                    shortenUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId()));
                } else if (type.equals("image")) {
                    shareType = type;
                    cacheImage(shareUtils.getUrl("img_url"));
                } else if (type.equals("password")) {
                    shareType = type;
                    // password passes null where card and text pass getTrackId(), matching the URL
                    // prepareShare builds for it.
                    shortenUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null));
                }
            }
        } else {
            // With no channel JSON, the inherited fields are used and the type starts as card.
            shareType = "card";
            shortenUrl(ShareUtils.buildShareUrl(url, nativeUrl, getTrackId()));
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject channelJson = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray array = channelJson.getJSONArray("type");
            for (int i = 0; i < array.size(); i++) {
                String type = array.getString(i);
                if (!channelJson.containsKey(type) || !isConfigEnabled(type)) continue;
                JSONObject config = channelJson.getJSONObject(type);
                ShareUtils shareUtils = new ShareUtils(config);

                // Tried for each enabled type before its type is looked at; when trySharePassword
                // returns true the share is done and later types are never reached.
                if (trySharePassword(config.getString("title"), config.getString("content"),
                        shareUtils.getUrl("img_url"), shareUtils.getUrl("h5_url"), config.getString("native_url"),
                        shareUtils.getUrl("middle_url"), PasswordShareType.ShareTypeAlipay)) {
                    return;
                }

                // 图文分享
                if (type.equals("card")) {
                    shareType = type;
                    // Built exactly as in fetchShareData for this type, so it is the same URL that
                    // was given to shortenUrl there.
                    String url = resolveShortUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId()));
                    shareHelper.shareWebpage(config.getString("title"), config.getString("content"), url, shareUtils.getUrl("img_url"));
                    return;
                }
                // 图片分享
                else if (type.equals("image")) {
                    shareType = type;
                    // The image is obtained through getBitmapOrDefault and written to a file,
                    // because the helper shares by path.
                    shareHelper.shareImagePath(ShareUtils.saveBitmapToFile(context, getBitmapOrDefault(shareUtils.getUrl("img_url"))));
                    return;
                }
                // 文本分享
                else if (type.equals("text")) {
                    shareType = type;
                    String url = resolveShortUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId()));
                    // Uses this app's title and content fields rather than the config's, joined by
                    // spaces with the URL.
                    shareHelper.shareText(String.format("%s %s %s", title, content, url));
                    return;
                }
                // 纯文本分享
                else if (type.equals("text2")) {
                    shareType = type;
                    // text2 sends the config's text as given, with no URL added.
                    shareHelper.shareText(config.getString("text"));
                    return;
                }
                // 自定义分享
                else if (type.equals("custom")) {
                    shareType = type;
                    String page = config.getString("page_name");
                    if (TextUtils.isEmpty(page)) {
                        // An empty page_name falls back to the wechat_share page; page_params
                        // becomes the page's bundle, with window.translucent added.
                        page = "wechat_share";
                    }
                    Bundle customParams = ShareUtils.jsonToBundle(config.getString("page_params"));
                    customParams.putBoolean("window.translucent", true);
                    PageHelper.getInstance().openPage(true, context, page, customParams, TripBaseFragment.Anim.none, true);
                    return;
                }
                // 淘口令分享
                else if (type.equals("password")) {
                    shareType = type;
                    String middleUrl = shareUtils.getUrl("middle_url");
                    // Built with a null track id; the track id goes instead onto the native and h5
                    // URLs passed to PasswordHelper.
                    String url = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null);
                    String shortUrl = resolveShortUrl(url);
                    // The short URL replaces the long one only when resolveShortUrl returned a
                    // non-empty string.
                    if (!TextUtils.isEmpty(shortUrl)) {
                        url = shortUrl;
                    }
                    if (TextUtils.isEmpty(middleUrl)) {
                        // A config without middle_url takes the default middle page; if that is
                        // empty too, the URL is used without wrapping.
                        middleUrl = getDefaultMiddleUrl();
                    }
                    if (!TextUtils.isEmpty(middleUrl)) {
                        // The URL becomes the middle page's land_url parameter: middle page m and
                        // URL u give m?land_url=<u encoded>.
                        url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
                    }
                    String nativeUrl = ShareUtils.appendShareIdToPage(config.getString("native_url"), getTrackId());
                    String h5Url = ShareUtils.appendShareId(config.getString("h5_url"), getTrackId());
                    PasswordHelper helper = new PasswordHelper(config.getString("title"), config.getString("content"),
                            shareUtils.getUrl("img_url"), h5Url, nativeUrl, url);
                    helper.requestPassword(PasswordShareType.ShareTypeAlipay);
                    return;
                }
            }
        } else if (!trySharePassword(title, content, imageUrl, url, nativeUrl, middleUrl, PasswordShareType.ShareTypeAlipay)) {
            // Fallback for the inherited fields when trySharePassword returns false.
            String url = resolveShortUrl(ShareUtils.buildShareUrl(this.url, nativeUrl, getTrackId()));
            // A non-http image URL is a local path and is shared as a plain image.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
                shareType = "image";
                shareHelper.shareImagePath(imageUrl);
            } else {
                shareType = "card";
                shareHelper.shareWebpage(title, content, url, imageUrl);
            }
        }
    }

    @Override
    public boolean isSupport(Bundle paramsBundle) {
        // Support depends only on the helper's check; the bundle is not read.
        return shareHelper.isAlipaySupported();
    }
}
