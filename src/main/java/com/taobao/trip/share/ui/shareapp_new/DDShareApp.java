/*
 * Shares to DingTalk through DDShareHelper as a web card, image, text, plain text, custom page or
 * password, chosen from the channel's JSON config in shareParams. fetchShareData runs in the
 * background from loadArguments and warms the static image and short-URL caches for each enabled
 * listed type. prepareShare later reads those caches on the calling thread and issues one share.
 * Types pass only if isConfigEnabled allows them. trySharePassword can turn any enabled type into
 * a password share when the H5 URL falls outside the channel's URL rules. Without a channel block,
 * the bundle-level fields drive a password or card share.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.DDShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

public class DDShareApp extends NewShareApp {

    /**
     * Built once, with the top activity at construction time; every DingTalk share and the
     * isSupport check go through it.
     */
    private DDShareHelper shareHelper;

    public DDShareApp() {
        shareHelper = new DDShareHelper(RunningPageStack.getTopActivity());
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_dingding_icon;
    }

    @Override
    public String getTitle() {
        return "钉钉好友";
    }

    @Override
    public String getChannelKey() {
        return "ding_talk";
    }

    @Override
    public String getDisplayName() {
        return "DingTalk";
    }

    @Override
    protected String getTrackPrefix() {
        return "ding_talk";
    }

    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject channelJson = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray array = channelJson.getJSONArray("type");
            // Unlike prepareShare, this loop does not stop at the first match. Every enabled,
            // configured type is prefetched, and shareType ends as the last one handled.
            for (int i = 0; i < array.size(); i++) {
                String type = array.getString(i);
                if (!channelJson.containsKey(type)) continue;
                JSONObject config = channelJson.getJSONObject(type);
                // Types the config center does not allow for ding_talk are neither prefetched nor
                // shared.
                if (!isConfigEnabled(type)) {
                    continue;
                }
                ShareUtils shareUtils = new ShareUtils(config);
                // 图文分享
                if (type.equals("card")) {
                    shareType = type;
                    cacheImage(shareUtils.getUrl("img_url"));
                    // Built with the track id, so the cache key reads ding_talk_card at this
                    // point. prepareShare sets shareType to card again before rebuilding the URL,
                    // which keeps the keys equal.
                    shortenUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId()));
                }
                // 图片分享
                else if (type.equals("image")) {
                    shareType = type;
                    cacheImage(shareUtils.getUrl("img_url"));
                }
                // 文本分享
                else if (type.equals("text")) {
                    shareType = type;
                    shortenUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId()));
                }
                // 淘口令分享
                else if (type.equals("password")) {
                    shareType = type;
                    // Password URLs use a null track id, matching the key the password branch of
                    // prepareShare looks up.
                    shortenUrl(ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null));
                }
            }
        } else {
            shareType = "card";
            // Warms the card URL with track id ding_talk_card, which the card fallback in
            // prepareShare rebuilds and looks up.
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
                if (!channelJson.containsKey(type)) continue;
                JSONObject config = channelJson.getJSONObject(type);
                if (!isConfigEnabled(type)) {
                    continue;
                }

                ShareUtils shareUtils = new ShareUtils(config);

                // Tried before the type branches, so any enabled type becomes a password share
                // when the config's H5 URL falls outside the configured URL rules. A true result
                // means the share is already under way.
                if (trySharePassword(
                        config.getString("title"), config.getString("content"),
                        shareUtils.getUrl("img_url"), shareUtils.getUrl("h5_url"), config.getString("native_url"),
                        shareUtils.getUrl("middle_url"), PasswordShareType.ShareTypeDD)) {
                    return;
                }

                // 图文分享
                if (type.equals("card")) {
                    shareType = type;
                    String title = config.getString("title");
                    String description = config.getString("content");
                    String imageUrl = shareUtils.getUrl("img_url");
                    String url = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId());
                    // Gets the short URL warmed by fetchShareData, or the long URL while that
                    // shortening is still pending.
                    url = resolveShortUrl(url);
                    shareHelper.shareWebpage(title, description, url, imageUrl);
                    return;
                }
                // 图片分享
                else if (type.equals("image")) {
                    shareType = type;
                    String imageUrl = shareUtils.getUrl("img_url");
                    // A cached key returns its value even when that is null, because the fetch is
                    // pending or failed. Only a URL never cached gets the bundled default image.
                    Bitmap bmp = getBitmapOrDefault(imageUrl);
                    // The helper shares by file path, so the bitmap is written to a file first.
                    String path = ShareUtils.saveBitmapToFile(context, bmp);
                    shareHelper.shareImagePath(path);
                    return;
                }
                // 文本分享
                else if (type.equals("text")) {
                    shareType = type;
                    String url = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), getTrackId());
                    url = resolveShortUrl(url);
                    // Joins the three values with single spaces; for example, title A, content B
                    // and url U give "A B U".
                    String text = String.format("%s %s %s", title, content, url);
                    shareHelper.shareText(text);
                    return;
                }
                // 纯文本分享
                else if (type.equals("text2")) {
                    shareType = type;
                    String text = config.getString("text");
                    shareHelper.shareText(text);
                    return;
                }
                // 自定义分享
                else if (type.equals("custom")) {
                    shareType = type;
                    String page = config.getString("page_name");
                    String params = config.getString("page_params");
                    // An empty page name falls back to the wechat_share page.
                    if (TextUtils.isEmpty(page)) {
                        page = "wechat_share";
                    }
                    // page_params is a JSON string turned into a Bundle. A translucent-window flag
                    // is added to it before the page opens with no animation.
                    Bundle customParams = ShareUtils.jsonToBundle(params);
                    customParams.putBoolean("window.translucent", true);
                    PageHelper.getInstance().openPage(true, context, page, customParams, TripBaseFragment.Anim.none, true);
                    return;
                }
                // 淘口令分享
                else if (type.equals("password")) {
                    shareType = type;
                    String title = config.getString("title");
                    String content = config.getString("content");
                    String imageUrl = shareUtils.getUrl("img_url");
                    String middleUrl = shareUtils.getUrl("middle_url");
                    String url = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null);
                    // Looked up with the null-track URL that fetchShareData cached for the
                    // password type.
                    String shortUrl = resolveShortUrl(url);
                    String h5Url = config.getString("h5_url");
                    String nativeUrl = config.getString("native_url");
                    if (!TextUtils.isEmpty(shortUrl)) {
                        url = shortUrl;
                    }
                    if (TextUtils.isEmpty(middleUrl)) {
                        middleUrl = getDefaultMiddleUrl();
                    }
                    if (!TextUtils.isEmpty(middleUrl)) {
                        url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
                    }
                    // 添加shareId
                    nativeUrl = ShareUtils.appendShareIdToPage(nativeUrl, getTrackId());
                    h5Url = ShareUtils.appendShareId(h5Url, getTrackId());
                    PasswordHelper helper = new PasswordHelper(title, content, imageUrl, h5Url, nativeUrl, url);
                    helper.requestPassword(PasswordShareType.ShareTypeDD);
                    return;
                }
            }
        } else {
            // Without a channel block the bundle-level fields are used, and the URL-rule check can
            // still turn the share into a password share.
            if (!trySharePassword(title, content, imageUrl, url, nativeUrl, middleUrl, PasswordShareType.ShareTypeDD)) {
                shareType = "card";
                String url = ShareUtils.buildShareUrl(this.url, nativeUrl, getTrackId());
                url = resolveShortUrl(url);
                if (!TextUtils.isEmpty(imageUrl)) {
                    // An image URL not starting with http is taken as a local path and shared as
                    // an image; an http one becomes the card thumbnail.
                    if (!imageUrl.startsWith("http")) {
                        shareHelper.shareImagePath(imageUrl);
                        shareType = "image";
                    } else {
                        shareHelper.shareWebpage(title, content, url, imageUrl);
                        shareType = "card";
                    }
                } else {
                    // With no image URL, a fixed default thumbnail URL is used, so the card always
                    // carries an image.
                    imageUrl = "http://images.example/share/default-108-108.png";
                    shareHelper.shareWebpage(title, content, url, imageUrl);
                    shareType = "card";
                }
            }
        }
    }

    @Override
    public boolean isSupport(Bundle paramsBundle) {
        // A null helper counts as unsupported; otherwise DDShareHelper decides.
        return shareHelper == null ? false : shareHelper.isDDSupported();
    }
}
