/*
 * Builds the clipboard share channel: it either copies prepared text or requests a password when
 * the user picks it. fetchShareData runs first, on the executor that loadArguments starts. It
 * chooses a share type from this channel's JSON block in shareParams and fills copyContent and
 * shareCode, or warms the short-URL cache. prepareShare later walks the same type list on the
 * caller's thread. It then either hands a password request to PasswordHelper or posts copyContent
 * to the clipboard through the main-thread handler. With no channel block, or in prepareShare with
 * no usable type, the bundle-level fields drive a password share.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.UIHelper;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

public class CopyShareApp extends NewShareApp {

    /**
     * Bound to the main looper, so the clipboard write and the toasts in copyText run on the UI
     * thread whatever thread calls prepareShare.
     */
    private Handler handler;
    private SharedPreferences clipPrefs;
    /**
     * Text copied for the text and text2 types. It is written by fetchShareData on the background
     * thread and read by prepareShare, so it stays null until that fetch reaches a matching
     * branch.
     */
    private String copyContent;
    // 由分享链接生成，复制成功后缓存
    private String shareCode;

    public CopyShareApp() {
        handler = new Handler(Looper.getMainLooper());
        // context is assigned by the NewShareApp constructor, which runs before this body, so it
        // is already set here.
        clipPrefs = context.getSharedPreferences("clip_copy_share_sp_name", Context.MODE_PRIVATE);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_copy_icon;
    }

    @Override
    public String getTitle() {
        return "复制";
    }

    @Override
    public String getDisplayName() {
        return "Copy";
    }

    @Override
    public String getChannelKey() {
        // Key used to find this channel's JSON config in shareParams and to look up allowed types,
        // middle URLs and URL rules in the config center.
        return "copy";
    }

    @Override
    protected String getTrackPrefix() {
        return "copy";
    }

    /**
     * Runs on the executor started by loadArguments. Only the first listed type that has its own
     * config block is handled, because each branch returns. A config without a type list
     * prefetches nothing.
     */
    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject channelJson = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray array = channelJson.getJSONArray("type");
            for (int i = 0; array != null && i < array.size(); i++) {
                String type = array.getString(i);
                // A type named in the list but with no config object of that name is skipped, so
                // the next listed type gets its turn.
                if (!channelJson.containsKey(type)) continue;
                JSONObject config = channelJson.getJSONObject(type);
                ShareUtils shareUtils = new ShareUtils(config);
                // 文本分享
                if (type.equals("text")) {
                    shareType = type;
                    String title = config.getString("title");
                    String content = config.getString("content");
                    String middleUrl = shareUtils.getUrl("middle_url");
                    String h5Url = shareUtils.getUrl("h5_url");
                    String nativeUrl = config.getString("native_url");
                    // shareType is set above before this call, so the track id reads copy_text, or
                    // copy_text:abc when track is abc.
                    String url = ShareUtils.buildShareUrl(h5Url, nativeUrl, getTrackId());
                    // Shortened synchronously here rather than through the shared cache; an empty
                    // result keeps the long URL.
                    String shortUrl = ShareUtils.shortenUrl(context, url);
                    if (!TextUtils.isEmpty(shortUrl)) {
                        url = shortUrl;
                    }
                    // getDefaultMiddleUrl returns "" when nothing is configured, and then the wrap
                    // below is skipped.
                    if (TextUtils.isEmpty(middleUrl)) {
                        middleUrl = getDefaultMiddleUrl();
                    }
                    // 中间页
                    if (!TextUtils.isEmpty(middleUrl)) {
                        url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
                    }
                    // 生成分享码
                    shareCode = ShareUtils.getShareCode(context,
                            TextUtils.isEmpty(nativeUrl) ? h5Url : nativeUrl);
                    // The share code is wrapped by ConfigHelper before it is formatted into the
                    // text together with the title, content and final URL.
                    copyContent = ShareUtils.formatShareText(title, content, url,
                            ConfigHelper.wrapWithMark(shareCode));
                    return;
                }
                // 自定义复制分享
                else if (type.equals("text2")) {
                    shareType = type;
                    // text2 copies the configured text as it stands, with no URL, short link or
                    // share code added.
                    copyContent = config.getString("text");
                    return;
                }
                // 淘口令分享
                else if (type.equals("password")) {
                    shareType = type;
                    // This only warms the shared short-URL cache, using a null track id.
                    // prepareShare builds the same URL, reads the cache there and requests the
                    // password itself.
                    String shareUrl = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null);
                    shortenUrl(shareUrl);
                    return;
                }
            }
        } else {
            // Without a channel block, the bundle-level url and nativeUrl fields parsed by
            // loadArguments are used.
            shareType = "password";
            String shareUrl = ShareUtils.buildShareUrl(url, nativeUrl, null);
            shortenUrl(shareUrl);
        }
    }

    @Override
    public void prepareShare() {
        // Runs the base step first, which sends the gift-activity request because copy is one of
        // its channels.
        super.prepareShare();
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject channelJson = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray array = channelJson.getJSONArray("type");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    String type = array.getString(i);
                    if (!channelJson.containsKey(type)) continue;
                    JSONObject config = channelJson.getJSONObject(type);
                    ShareUtils shareUtils = new ShareUtils(config);
                    // 淘口令分享
                    if (type.equals("password")) {
                        shareType = type;
                        String title = config.getString("title");
                        String content = config.getString("content");
                        String imageUrl = shareUtils.getUrl("img_url");
                        String middleUrl = shareUtils.getUrl("middle_url");
                        // Built with a null track id, so it equals the key fetchShareData stored
                        // in shortUrlCache for the password type.
                        String url = ShareUtils.buildShareUrl(shareUtils.getUrl("h5_url"), config.getString("native_url"), null);
                        // This returns the long URL while the shortening is still in progress.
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
                        helper.requestPassword(PasswordShareType.ShareTypeCopy);
                        return;
                    }
                    // 文本分享
                    else if (type.equals("text") || type.equals("text2")) {
                        shareType = type;
                        // Both text types copy what fetchShareData stored. If that background
                        // fetch has not finished, copyContent is still null and copyText shows the
                        // failure toast.
                        copyText(copyContent);
                        return;
                    }
                }
            }
        }
        // Reached when there is no channel block, or when no listed type has both a config object
        // and a handled name.
        shareType = "password";
        String url = resolveShortUrl(ShareUtils.buildShareUrl(this.url, this.nativeUrl, null));
        // The default middle URL is written back into the field, so later calls on this instance
        // reuse it.
        if (TextUtils.isEmpty(this.middleUrl)) {
            this.middleUrl = getDefaultMiddleUrl();
        }
        if (!TextUtils.isEmpty(this.middleUrl)) {
            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(this.middleUrl, url);
        }
        // 添加shareId
        String nativeUrl = ShareUtils.appendShareIdToPage(this.nativeUrl, getTrackId());
        // h5Url is the bundle URL with the share id added. The url local is the shortened link,
        // wrapped in the middle page when one is set.
        String h5Url = ShareUtils.appendShareId(this.url, getTrackId());
        PasswordHelper helper = new PasswordHelper(title, content, imageUrl, h5Url, nativeUrl, url);
        helper.requestPassword(PasswordShareType.ShareTypeCopy);
    }

    @Override
    public boolean isSupport(Bundle paramsBundle) {
        // Offered for every bundle; no check is made.
        return true;
    }

    /**
     * Only the post is inside the try. The clipboard write runs later on the main thread. shareCode
     * is cached only after a non-empty copy.
     */
    private void copyText(final String content) {
        try {
            // 赋值给系统剪贴板。
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty content, as when copyContent was never filled, leaves the
                    // clipboard and the share-code cache untouched.
                    if (!TextUtils.isEmpty(content)) {
                        ShareUtils.copyToClipboard(context, content);
                        // The toast helper uses whichever activity is on top when the runnable
                        // runs, not when the post was made.
                        UIHelper uiHelper = new UIHelper(TripBaseActivity.getTopActivity());
                        // 缓存code
                        ConfigHelper.cacheCopyCode(shareCode);
                        uiHelper.toast("复制成功", Toast.LENGTH_SHORT);
                    } else {
                        UIHelper uiHelper = new UIHelper(TripBaseActivity.getTopActivity());
                        uiHelper.toast("复制失败", Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
    }
}
