/*
 * Base for the newer share channels. It parses the share bundle into public fields, prefetches
 * images and short URLs in the background, and supplies track ids, config lookups and the
 * password-share path that subclasses reuse. loadArguments stores the bundle and starts a
 * background task that caches the main image and calls the subclass's fetchShareData. prepareShare
 * then runs on the caller's thread and reads those caches through resolveShortUrl and
 * getBitmapOrDefault. The two static caches use a null value as an in-progress marker, so
 * concurrent fetches of one key run once. Allowed types, default middle URLs and URL patterns come
 * from TripShareConfigCenter, per channel key.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.share.ZenvelixShareTrackHelper;
import com.taobao.trip.share.R;
import com.taobao.trip.share.base.IShareApp;
import com.taobao.trip.share.base.TripShareConfigCenter;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.ShareGiftActivityMtopHandler;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class NewShareApp implements IShareApp {
    /**
     * Bundle-level share values filled by loadArguments; subclasses fall back to them when
     * shareParams has no block for their channel.
     */
    public String title;
    public String content;
    public String url;
    public String nativeUrl;
    public String imageUrl;
    public String middleUrl;
    public String track;
    public String shareSpm;
    /**
     * Set by the subclasses while fetching or preparing. It is part of the track id, so it affects
     * both click tracking and any URL built with getTrackId.
     */
    public String shareType;

    /**
     * The raw bundle from loadArguments; subclasses read their channel's JSON config from it by
     * channel key.
     */
    protected Bundle shareParams;
    private String[] giftChannels = new String[]{"weixin_friend", "weixin_circle", "copy", "trippwd", "ding_talk", "alipay_friend", "weibo"}; // 触发分享礼包请求的渠道

    protected final Context context;
    protected DBManager dbManager;

    /**
     * Static, so these caches are shared by all channels and instances, and synchronized, as the
     * background fetches fill them. A key that maps to null means a fetch is in progress, or for
     * bitmaps, that it failed.
     */
    public static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    public static Map<String, String> shortUrlCache = Collections.synchronizedMap(new HashMap<String, String>());

    public NewShareApp() {
        // The context is taken from StaticContext rather than passed in, so it is already set when
        // a subclass constructor body runs.
        this.context = StaticContext.context();
        this.dbManager = DBManager.getInstance();
    }

    public void loadArguments(Bundle paramsBundle) {
        try {
            // Stored even when null; a null bundle then skips all parsing and the background
            // fetch.
            shareParams = paramsBundle;
            if (shareParams != null) {
                if (this.shareParams.containsKey("shareSpm")) {
                    this.shareSpm = this.shareParams.getString("shareSpm");
                }

                if (this.shareParams.containsKey("title")) {
                    this.title = this.shareParams.getString("title");
                }
                if (this.shareParams.containsKey("content")) {
                    this.content = this.shareParams.getString("content");
                }
                if (this.shareParams.containsKey("h5_url")) {
                    // The URL keys go through normalizeUrl, except native_url and url_content,
                    // which are stored as given.
                    this.url = ShareUtils.normalizeUrl(this.shareParams.getString("h5_url"));
                }
                if (this.shareParams.containsKey("img_url")) {
                    this.imageUrl = ShareUtils.normalizeUrl(this.shareParams.getString("img_url"));
                }
                if (this.shareParams.containsKey("native_url")) {
                    this.nativeUrl = this.shareParams.getString("native_url");
                }
                if (this.shareParams.containsKey("middle_url")) {
                    this.middleUrl = ShareUtils.normalizeUrl(this.shareParams.getString("middle_url"));
                }
                if (this.shareParams.containsKey("track")) {
                    this.track = this.shareParams.getString("track");
                }

                // These alternative keys are read after the primary ones, so they win when both
                // are present; a bundle with title and title_content uses title_content.
                if (this.shareParams.containsKey("title_content")) {
                    this.title = this.shareParams.getString("title_content");
                }
                if (this.shareParams.containsKey("text_content")) {
                    this.content = this.shareParams.getString("text_content");
                }
                if (this.shareParams.containsKey("url_content")) {
                    this.url = this.shareParams.getString("url_content");
                }
                if (this.shareParams.containsKey("image_url")) {
                    this.imageUrl = ShareUtils.normalizeUrl(this.shareParams.getString("image_url"));
                }

                // Title and content are set to empty instead of null here, so subclasses can
                // format them without null checks.
                title = title == null ? "" : title;
                content = content == null ? "" : content;

                // Image caching and fetchShareData run on the shared executor, so prepareShare may
                // run before they finish and find a null marker or no entry.
                GlobalExecutorService.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        cacheImage(imageUrl);
                        fetchShareData();
                    }
                });
            }
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
    }

    protected void cacheImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            boolean fetch = false;
            // Checking and inserting the null marker under one lock lets only the first caller for
            // a URL download it. Later callers return at once, even while that download runs.
            synchronized (bitmapCache) {
                if (!bitmapCache.containsKey(imageUrl)) {
                    fetch = true;
                    bitmapCache.put(imageUrl, null);
                }
            }
            if (fetch) {
                try {
                    // download and cache into bitmapCache
                    TLog.d("share", "download image:" + imageUrl);
                    Bitmap bmp = null;
                    if (imageUrl.startsWith("http")) {
                        bmp = ShareUtils.loadBitmap(imageUrl);
                    } else if (imageUrl.startsWith("file://")) {
                        bmp = BitmapFactory.decodeFile(imageUrl.substring("file://".length()));
                    } else {
                        bmp = BitmapFactory.decodeFile(imageUrl);
                    }
                    // A failed decode stores null, and an exception leaves the null marker; either
                    // way the key stays, so that URL is not fetched again.
                    bitmapCache.put(imageUrl, bmp);
                } catch (Exception e) {
                    Log.w("StackTrace", e);
                }
            }
        }
    }

    protected void shortenUrl(String originUrl) {
        if (!TextUtils.isEmpty(originUrl)) {
            boolean fetch = false;
            // Same claim-then-fetch pattern as cacheImage; the network shortening itself runs
            // outside the lock.
            synchronized (shortUrlCache) {
                if (!shortUrlCache.containsKey(originUrl)) {
                    fetch = true;
                    shortUrlCache.put(originUrl, null);
                }
            }
            if (fetch) {
                String shortUrl = ShareUtils.shortenUrl(context, originUrl);
                // An empty result caches the original URL, so a failed shortening is not retried
                // and the entry no longer reads as pending.
                if (TextUtils.isEmpty(shortUrl)) {
                    shortUrl = originUrl;
                }
                shortUrlCache.put(originUrl, shortUrl);
                TLog.d("share", String.format("convertShortUrl %s, %s", shortUrl, originUrl));
            }
        }
    }

    /**
     * Returns the original URL when it is not cached or its shortening is still pending.
     */
    protected String resolveShortUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl) || !shortUrlCache.containsKey(originUrl)) {
            return originUrl;
        }
        // For example, once shortenUrl("L") has stored "S", this returns "S"; before that finishes
        // the entry is null and "L" is returned.
        String shortUrl = shortUrlCache.get(originUrl);
        return TextUtils.isEmpty(shortUrl) ? originUrl : shortUrl;
    }

    protected Bitmap getBitmapOrDefault(String imageUrl) {
        // A present key returns its value even when null, for a pending or failed load. Only an
        // empty or never-cached URL gets the bundled default image.
        if (!TextUtils.isEmpty(imageUrl) && bitmapCache.containsKey(imageUrl)) {
            return bitmapCache.get(imageUrl);
        }
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_default_image);
    }

    /**
     * Subclasses call this first from their own prepareShare; here it triggers the gift-activity
     * request.
     */
    public void prepareShare() {
        String channel = "";
        if (TextUtils.isEmpty(this.track)) {
            channel = getDisplayName();
        } else {
            channel = getDisplayName() + "_" + this.track;
        }
        notifyGiftActivity();
    }

    /**
     * 请求分享礼包活动接口
     */
    private void notifyGiftActivity() {
        // Gift requests are sent only for channel keys listed in giftChannels; copy and ding_talk
        // both qualify.
        boolean exist = Arrays.asList(giftChannels).contains(getChannelKey());
        if (exist) {
            String url = this.url;
            // Falls back to nativeUrl when the bundle gave no H5 URL.
            if (TextUtils.isEmpty(url)) {
                url = nativeUrl;
            }
            // The callbacks only defer to the base class, so the request's result has no effect on
            // the share.
            ShareGiftActivityMtopHandler.requestGiftShareCreate(context, url, new FusionCallBack() {
                @Override
                public void onFinish(FusionMessage mtopResponse) {
                    super.onFinish(mtopResponse);
                }

                @Override
                public void onFailed(FusionMessage msg) {
                    super.onFailed(msg);
                }
            });
        }
    }

    public void trackClick(View view) {
        // Sends the current track id and shareType, so the values chosen during fetch and prepare
        // are what gets tracked.
        ZenvelixShareTrackHelper.trackShareClick(view, getTrackId(), shareSpm, getTrackPrefix(), shareType, track);
    }

    public Resources getResources() {
        return this.context.getResources();
    }

    boolean isEnabledForEither(String type1, String type2) {
        return isConfigEnabled(type1) || isConfigEnabled(type2);
    }

    /**
     * Whether a share type is allowed is looked up per channel, for example the pair ding_talk and
     * card.
     */
    boolean isConfigEnabled(String type) {
        String channel = getChannelKey();
        return TripShareConfigCenter.getInstance().isChannelTypeAllowed(channel, type);
    }

    protected String getDefaultMiddleUrl() {
        String channel = getChannelKey();
        String defaultMiddleUrl = TripShareConfigCenter.getInstance().getMiddleUrl(channel);
        // A null from the config center becomes empty, which callers read as no middle page.
        return defaultMiddleUrl == null ? "" : defaultMiddleUrl;
    }

    /**
     * For example, prefix ding_talk, shareType card and track abc give ding_talk_card:abc; with no
     * shareType and no track the id is just ding_talk.
     */
    public String getTrackId() {
        String trackId = getTrackPrefix();
        if (!TextUtils.isEmpty(shareType)) {
            trackId += "_" + shareType;
        }
        if (!TextUtils.isEmpty(this.track)) {
            trackId += ":" + this.track;
        }
        return trackId;
    }

    public abstract String getTitle();

    public abstract int getIconRes();

    public abstract String getDisplayName();

    public abstract String getChannelKey();

    public abstract void fetchShareData();

    /**
     * Returns true and requests a password only when the H5 URL falls outside the channel's URL
     * rules. False tells the caller to share some other way, and shareType is left unchanged.
     */
    public boolean trySharePassword(String title, String content, String imageUrl, String h5Url,
                                    String nativeUrl, String middleUrl, PasswordShareType channel) {
        if (isOutsideUrlRules(h5Url)) {
            // Built with a null track id, matching the password keys fetchShareData warms, so a
            // cached short link can be found.
            String url = ShareUtils.buildShareUrl(h5Url, nativeUrl, null);
            String shortUrl = resolveShortUrl(url);
            if (!TextUtils.isEmpty(shortUrl)) {
                url = shortUrl;
            }
            // Only the middleUrl parameter is replaced; the middleUrl field keeps its value.
            if (TextUtils.isEmpty(middleUrl)) {
                middleUrl = getDefaultMiddleUrl();
            }
            if (!TextUtils.isEmpty(middleUrl)) {
                url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
            }

            this.shareType = "password";
            sharePassword(title, content, imageUrl, h5Url, nativeUrl, url, channel);
            return true;
        }
        return false;
    }

    // 配置了规则且链接不匹配任何规则时返回true
    private boolean isOutsideUrlRules(String url) {
        List<String> patterns = TripShareConfigCenter.getInstance().getChannelUrlRegs(getChannelKey());
        // An absent or empty rule list never forces a password share. With rules present, any one
        // full match keeps the normal share.
        if (patterns != null && !patterns.isEmpty()) {
            for (int i = 0, size = patterns.size(); i < size; i++) {
                String pattern = patterns.get(i);
                boolean match = matchesRegex(pattern, url);
                if (match) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean matchesRegex(String pattern, String text) {
        boolean matches = false;
        try {
            // Pattern.matches needs the whole text to match, not a substring. An invalid pattern
            // or null text throws, is logged and counts as no match.
            matches = Pattern.matches(pattern, text);
        } catch (Throwable e) {
            TLog.e("Share", e);
        }
        return matches;
    }

    private void sharePassword(String title, String content, String imageUrl, String h5Url, String nativeUrl, String shareUrl, PasswordShareType channel) {
        PasswordHelper helper = new PasswordHelper(title, content, imageUrl, h5Url, nativeUrl, shareUrl);
        helper.requestPassword(channel);
    }

    /**
     * Prefix of the track id; both channels shown return the same string as their channel key.
     */
    protected abstract String getTrackPrefix();
}
