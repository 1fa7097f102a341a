/*
 * Shares to Qzone. fetchShareData goes through every enabled card, image or text entry in the
 * channel's "type" list and calls cacheImage or shortenUrl for it, while prepareShare acts only on
 * the first type it can handle. Cards go through QzoneShareHelper.shareNews on the calling thread,
 * with resolveShortUrl and a middle-page wrapper. Image and text types either show an unsupported
 * toast on the SDK path or open in-app pages. Without channel JSON the inherited fields are used,
 * local images are refused, and a card image missing from bitmapCache is swapped for a fixed
 * default icon URL.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.share.R;
import com.taobao.trip.share.base.ShareAppHelper;
import com.taobao.trip.share.ui.utils.QzoneShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;

public class QzoneShareApp extends NewShareApp {

    /**
     * Bound to the activity on top of RunningPageStack when this object is created.
     */
    private QzoneShareHelper qzoneHelper = new QzoneShareHelper(RunningPageStack.getTopActivity());

    @Override
    public int getIconRes() {
        return R.drawable.share_qzone_icon;
    }

    @Override
    public String getTitle() {
        return "QQ空间";
    }

    @Override
    public String getChannelKey() {
        return "qq_zone";
    }

    @Override
    public String getDisplayName() {
        return "Qzone";
    }

    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            // This loop never breaks, so every present and enabled type is prepared, and shareType
            // ends as the last one matched.
            for (int i = 0; i < types.size(); i++) {
                String type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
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
            for (int i = 0; i < types.size(); i++) {
                String type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
                    // Unlike the QQ channel, the card is shared inline without a worker thread.
                    // resolveShortUrl is applied to the same share URL that fetchShareData passed
                    // to shortenUrl, and an empty middle_url falls back to getDefaultMiddleUrl. If
                    // both are empty, the bare share URL is sent.
                    if (type.equals("card") && isEnabledForEither("card", "sdk_card")) {
                        shareType = type;
                        String shareTitle = shareData.getString("title");
                        String shareContent = shareData.getString("content");
                        String shareImageUrl = utils.getUrl("img_url");
                        String middleUrl = utils.getUrl("middle_url");
                        String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                        if (TextUtils.isEmpty(middleUrl)) {
                            middleUrl = getDefaultMiddleUrl();
                        }
                        String landingUrl = shareUrl;
                        if (!TextUtils.isEmpty(middleUrl)) {
                            landingUrl = qzoneHelper.appendLandUrl(middleUrl, shareUrl);
                        }
                        qzoneHelper.shareNews(shareTitle, shareContent, landingUrl, shareImageUrl);
                        break;
                    } else if (type.equals("image") && isEnabledForEither("image", "sdk_image")) {
                        shareType = type;
                        String imgUrl = utils.getUrl("img_url");
                        // The SDK path here has no image share, so sdk_image only produces a
                        // toast; the other path opens share_wechat_image with the image URL.
                        if (isConfigEnabled("sdk_image")) {
                            showImageUnsupportedToast();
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
                        String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                        if (TextUtils.isEmpty(middleUrl)) {
                            middleUrl = getDefaultMiddleUrl();
                        }
                        if (!TextUtils.isEmpty(middleUrl)) {
                            shareUrl = qzoneHelper.appendLandUrl(middleUrl, shareUrl);
                        }
                        // Joins the inherited title and content, not this entry's JSON, with the
                        // share URL using single spaces.
                        String text = String.format("%s %s %s", title, content, shareUrl);
                        // On the SDK path plain text only produces a toast; otherwise the
                        // share_translucent dialog page receives the text and shareType becomes
                        // "wechat_dialog".
                        if (isConfigEnabled("sdk_text")) {
                            ShareUtils.showToast(context, "QQ空间不支持纯文本分享");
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
                        // The raw "text" field is shared unchanged, with no link, middle page or
                        // track id added.
                        String shareText = shareData.getString("text");
                        if (isConfigEnabled("sdk_text2")) {
                            ShareUtils.showToast(context, "QQ空间不支持纯文本分享");
                        } else {
                            shareType = "wechat_dialog";
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "wechat_dialog");
                            bundle.putString("shareText", shareText);
                            PageHelper.getInstance().openPage(true, context, "share_translucent",
                                    bundle, TripBaseFragment.Anim.none, true);
                        }
                        break;
                    } else if (type.equals("custom")) {
                        shareType = type;
                        // Opens the named page, or "wechat_share" when page_name is empty, with
                        // page_params parsed into the bundle and the translucent-window flag set.
                        String pageName = shareData.getString("page_name");
                        String paramsStr = shareData.getString("page_params");
                        if (TextUtils.isEmpty(pageName)) {
                            pageName = "wechat_share";
                        }
                        Bundle bundle = ShareUtils.jsonToBundle(paramsStr);
                        bundle.putBoolean("window.translucent", true);
                        PageHelper.getInstance().openPage(true, context, pageName, bundle,
                                TripBaseFragment.Anim.none, true);
                        break;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
            shareType = "image";
            showImageUnsupportedToast();
        } else {
            shareType = "card";
            String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(url, nativeUrl, getTrackId()));
            // This assigns the inherited middleUrl field, so the default stays in place for later
            // calls.
            if (TextUtils.isEmpty(middleUrl)) {
                middleUrl = getDefaultMiddleUrl();
            }
            String landingUrl = shareUrl;
            if (!TextUtils.isEmpty(middleUrl)) {
                landingUrl = qzoneHelper.appendLandUrl(middleUrl, shareUrl);
            }
            // A card image is kept only when bitmapCache already holds it. An empty or uncached
            // imageUrl is replaced by the fixed default icon URL, and because this assigns the
            // inherited imageUrl field, the replacement persists.
            if (TextUtils.isEmpty(imageUrl) || !bitmapCache.containsKey(imageUrl)) {
                imageUrl = "https://static.example/share/qzone_default_icon.png";
            }
            qzoneHelper.shareNews(title, content, landingUrl, imageUrl);
        }
    }


    private void showImageUnsupportedToast() {
        ShareUtils.showToast(context, "QQ空间不支持纯图片分享");
    }

    @Override
    protected String getTrackPrefix() {
        return "qq_zone";
    }

    @Override
    public boolean isSupport(Bundle param) {
        // Only checks that the com.qzone package is installed; unlike QQ, a text-first config does
        // not hide this channel.
        return ShareAppHelper.isPackageInstalled("com.qzone");
    }
}
