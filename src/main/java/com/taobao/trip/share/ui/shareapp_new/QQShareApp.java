/*
 * Shares to QQ friends. fetchShareData walks the channel's "type" list from shareParams and, for
 * every enabled card, image or text entry, calls cacheImage and shortenUrl with that entry's image
 * and built share URL. prepareShare walks the same list and acts only on the first type it can
 * handle. Cards and local images go through QQShareHelper on a GlobalExecutorService thread, while
 * text, text2, custom and non-SDK image types open in-app pages instead. When shareParams has no
 * entry for the channel, both methods fall back to the inherited url, nativeUrl, title, content
 * and imageUrl fields.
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
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.share.R;
import com.taobao.trip.share.base.ShareAppHelper;
import com.taobao.trip.share.ui.utils.QQShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;

public class QQShareApp extends NewShareApp {

    /**
     * The helper is bound to whatever activity is on top of RunningPageStack when this object is
     * created, and every QQ call below goes through it.
     */
    private QQShareHelper shareHelper = new QQShareHelper(RunningPageStack.getTopActivity());

    @Override
    public int getIconRes() {
        return R.drawable.share_qq_icon;
    }

    @Override
    public String getTitle() {
        return "QQ";
    }

    @Override
    public String getChannelKey() {
        return "qq_friend";
    }

    @Override
    public String getDisplayName() {
        return "QQFriend";
    }

    @Override
    public void fetchShareData() {
        // Unlike prepareShare, this loop never breaks, so every listed type that is present and
        // enabled gets its image cached or URL shortened, and shareType ends as the last one
        // matched. For example, ["card","text"] runs both branches and leaves shareType as "text".
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            for (int i = 0; i < types.size(); i++) {
                String type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
                    // A type is taken when either its plain key or its sdk_ key is enabled; which
                    // of the two decides the transport is checked later in prepareShare.
                    if (type.equals("card") && isEnabledForEither("card", "sdk_card")) {
                        shareType = type;
                        cacheImage(utils.getUrl("img_url"));
                        shortenUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                    } else if (type.equals("image") && isEnabledForEither("image", "sdk_image")) {
                        shareType = type;
                        cacheImage(utils.getUrl("img_url"));
                    } else if (type.equals("text") && isEnabledForEither("text", "sdk_text")) {
                        shareType = type;
                        shortenUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                    }
                }
            }
        } else {
            // With no channel JSON the share is treated as a card, and the URL built from the
            // inherited url and nativeUrl is shortened.
            shareType = "card";
            shortenUrl(ShareUtils.buildShareUrl(url, nativeUrl, getTrackId()));
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            // The first listed type that is present and enabled wins, because each handled branch
            // ends with break. Types missing from the JSON or disabled are skipped silently, and
            // if none match, nothing is shared.
            for (int i = 0; i < types.size(); i++) {
                String type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
                    if (type.equals("card") && isEnabledForEither("card", "sdk_card")) {
                        shareType = type;
                        // shareCard takes title and content from this entry's JSON rather than the
                        // inherited fields, and does its URL shortening off the calling thread.
                        shareCard(shareData.getString("title"), shareData.getString("content"), utils.getUrl("img_url"), utils
                                .getUrl("middle_url"), ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                        break;
                    } else if (type.equals("image") && isEnabledForEither("image", "sdk_image")) {
                        shareType = type;
                        String imgUrl = utils.getUrl("img_url");
                        // With sdk_image enabled the image goes straight to QQ; otherwise the
                        // share_wechat_image page is opened with the image URL.
                        if (isConfigEnabled("sdk_image")) {
                            shareImage(imgUrl);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("img_url", imgUrl);
                            PageHelper.getInstance().openPage(true, context, "share_wechat_image", bundle,
                                    TripBaseFragment.Anim.none, true);
                        }
                        break;
                    } else if (type.equals("text") && isEnabledForEither("text", "sdk_text")) {
                        shareType = type;
                        String middleUrl = utils.getUrl("middle_url");
                        // middle_url falls back to getDefaultMiddleUrl(). If both are empty, the
                        // share URL is used without a landing wrapper.
                        String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData .getString("native_url"), getTrackId()));
                        if (TextUtils.isEmpty(middleUrl)) {
                            middleUrl = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middleUrl)) {
                            shareUrl = shareHelper.appendLandUrl(middleUrl, shareUrl);
                        }
                        String text = String.format("%s %s %s", title, content, shareUrl);

                        // The QQ SDK path cannot send plain text, so sdk_text only shows a toast.
                        // The other path hands the text to the share_translucent dialog page and
                        // reports shareType as "wechat_dialog".
                        if (isConfigEnabled("sdk_text")) {
                            ShareUtils.showToast(context, "QQ不支持纯文本分享");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "wechat_dialog");
                            bundle.putString("shareText", text);
                            shareType = "wechat_dialog";
                            PageHelper.getInstance().openPage(true, context, "share_translucent",
                                    bundle, TripBaseFragment.Anim.none, true);
                        }
                        break;
                    } else if (type.equals("text2") && isEnabledForEither("text2", "sdk_text2")) {
                        shareType = type;
                        String shareText = shareData.getString("text");//原始文本分享，中间页不处理
                        // text2 sends the "text" field exactly as given, with no share URL, middle
                        // page or track id added; on the SDK path it again only shows a toast.
                        if (isConfigEnabled("sdk_text2")) {
                            ShareUtils.showToast(context, "QQ不支持纯文本分享");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "wechat_dialog");
                            bundle.putString("shareText", shareText);
                            shareType = "wechat_dialog";
                            PageHelper.getInstance().openPage(true, context, "share_translucent",
                                    bundle, TripBaseFragment.Anim.none, true);
                        }
                        break;
                    } else if (type.equals("custom")) {
                        shareType = type;
                        // A custom type opens the named page, or "wechat_share" when page_name is
                        // empty, with page_params parsed into the bundle plus a translucent-window
                        // flag.
                        String pageName = shareData.getString("page_name");
                        String paramsStr = shareData.getString("page_params");
                        if (TextUtils.isEmpty(pageName)) {
                            pageName = "wechat_share";
                        }
                        Bundle bundle = ShareUtils.jsonToBundle(paramsStr);
                        bundle.putBoolean("window.translucent", true);
                        PageHelper.getInstance().openPage(true, context, pageName, bundle, TripBaseFragment.Anim.none, true);
                        break;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
            shareType = "image";
            shareImage(imageUrl);
        } else {
            shareType = "card";
            final String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(url, nativeUrl, getTrackId()));
            // This assigns the inherited middleUrl field, so the default middle URL stays in place
            // for later calls.
            if (TextUtils.isEmpty(middleUrl)) {
                middleUrl = getDefaultMiddleUrl();
            }
            String landingUrl = shareUrl;
            if (!TextUtils.isEmpty(middleUrl)) {
                landingUrl = shareHelper.appendLandUrl(middleUrl, shareUrl);
            }
            shareHelper.shareNews(title, content, landingUrl, imageUrl);
        }
    }

    /**
     * Runs on a GlobalExecutorService thread because ShareUtils.shortenUrl is called inline. If
     * shortening returns empty, the long URL is used, and an empty middleUrl falls back to
     * getDefaultMiddleUrl before the wrap.
     */
    private void shareCard(final String title, final String content, final String imageUrl, final String middleUrl, final String shareUrl) {
        GlobalExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String shortUrl = ShareUtils.shortenUrl(context, shareUrl);
                if (TextUtils.isEmpty(shortUrl)) {
                    shortUrl = shareUrl;
                }
                String middle = middleUrl;
                if (TextUtils.isEmpty(middle)) {
                    middle = getDefaultMiddleUrl();
                }
                String url = shortUrl;
                if (!TextUtils.isEmpty(middle)) {
                    url = shareHelper.appendLandUrl(middle, shortUrl);
                }
                shareHelper.shareNews(title, content, url, imageUrl);
            }
        });
    }

    private void shareImage(final String imageUrl) {
        // An empty image URL is dropped without any message to the user.
        if (!TextUtils.isEmpty(imageUrl)) {
            GlobalExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (imageUrl.startsWith("file://")) {
                        shareHelper.shareImage(imageUrl.substring(7));
                    } else {
                        // Other URLs are looked up in bitmapCache, which cacheImage may have
                        // filled; an uncached http URL is downloaded here. The bitmap is saved to
                        // a file because the helper's shareImage receives a path. If no bitmap is
                        // obtained, nothing is shared.
                        Bitmap bitmap = bitmapCache.get(imageUrl);
                        if (bitmap == null && imageUrl.startsWith("http")) {
                            bitmap = ShareUtils.loadBitmap(imageUrl);
                        }
                        if (bitmap != null) {
                            String path = ShareUtils.saveBitmapToFile(context, bitmap);
                            shareHelper.shareImage(path);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected String getTrackPrefix() {
        return "qq_friend";
    }

    @Override
    public boolean isSupport(Bundle param) {
        // A text-first config hides the QQ channel even when QQ is installed, because the QQ SDK
        // branches in prepareShare cannot send plain text.
        if (isTextOnlyShare(param)) {
            return false;
        } else {
            return ShareAppHelper.isPackageInstalled("com.tencent.mobileqq");
        }
    }

    // True when the first configured share type for this channel is plain text
    private boolean isTextOnlyShare(Bundle shareParams) {
        boolean result = false;
        if (shareParams != null) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            if (json != null) {
                JSONArray types = json.getJSONArray("type");
                // Only index 0 is checked: ["text","card"] gives true, ["card","text"] gives
                // false, and a missing or empty list gives false.
                if (types != null && types.size() > 0) {
                    String name = types.getString(0);
                    if (TextUtils.equals(name, "text") || TextUtils.equals(name, "text2")) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
