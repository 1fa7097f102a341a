/*
 * Builds Weibo shares from the per-channel JSON stored in shareParams under "weibo", or from the
 * plain share fields when that key is absent. fetchShareData is a warm-up pass: for each enabled
 * type it calls cacheImage and shortenUrl on the same URLs that prepareShare later hands to
 * getBitmapOrDefault and resolveShortUrl. prepareShare walks the "type" array in order and acts on
 * the first type it can handle, sending a webpage card, an image, text, a custom page or a
 * password request through the WeiboShareHelper. Both methods write shareType, so after a share it
 * names the branch that ran.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.base.ShareAppHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.taobao.trip.share.ui.utils.WeiboShareHelper;

public class WeiboShareApp extends NewShareApp {

    /**
     * Obtained once in the constructor from WeiboShareHelper.getInstance with the inherited
     * context, and used for every webpage, image and text send below.
     */
    private WeiboShareHelper weiboHelper;

    public WeiboShareApp() {
        weiboHelper = WeiboShareHelper.getInstance(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_weibo_icon;
    }

    @Override
    public String getTitle() {
        return "新浪微博";
    }

    @Override
    public String getDisplayName() {
        return "Weibo";
    }

    @Override
    public String getChannelKey() {
        return "weibo";
    }

    /**
     * Unlike prepareShare, this loop does not stop at the first match. Every listed type that has
     * a params object and passes isConfigEnabled gets its image cached or its URL shortened.
     * shareType ends as the last such type, except that a "password" entry ends the loop at once.
     * Example: types ["image","card"] with both enabled caches both images, shortens the card URL
     * and leaves shareType "card".
     */
    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            // The order of the "type" array is the priority order; entries with no matching key in
            // json are skipped.
            for (int i=0;i<types.size();i++){
                String type = types.getString(i);
                if (!json.containsKey(type)){
                    continue;
                }
                JSONObject params = json.getJSONObject(type);
                if (!isConfigEnabled(type)) {
                    continue;
                }
                ShareUtils shareUtils = new ShareUtils(params);

                // "card" caches the thumbnail and shortens the tracked URL, "image" only caches,
                // and "text" only shortens.
                if (type.equals("card")) {
                    shareType = type;
                    String img_url = shareUtils.getUrl("img_url");
                    cacheImage(img_url);
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                    shortenUrl(url);
                } else if (type.equals("image")) {
                    shareType = type;
                    String img_url = shareUtils.getUrl("img_url");
                    cacheImage(img_url);
                } else if (type.equals("text")) {
                    shareType = type;
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                    shortenUrl(url);
                } else if (type.equals("password")) {
                    shareType = type;
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    // Password URLs are built with a null track id, the same as for this type in
                    // prepareShare, so the URL shortened here is the one resolved there.
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                    shortenUrl(url);
                    return;
                }
            }
        } else {
            // Without channel JSON, the card built from the inherited url and nativeUrl fields is
            // prepared, with the track id appended.
            shareType = "card";
            String url =  ShareUtils.buildShareUrl(this.url, nativeUrl, getTrackId());
            shortenUrl(url);
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();

        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            for (int i=0;i<types.size();i++){
                String type = types.getString(i);
                if (!json.containsKey(type)){
                    continue;
                }
                JSONObject params = json.getJSONObject(type);
                if (!isConfigEnabled(type)){
                    continue;
                }
                ShareUtils shareUtils = new ShareUtils(params);

                // trySharePassword is tried with this entry's fields before the type is looked at.
                // When it returns true, the share is treated as handled and no type branch runs.
                if (trySharePassword(params.getString("title"),params.getString("content"), shareUtils.getUrl("img_url"),
                        shareUtils.getUrl("h5_url"), params.getString("native_url"), shareUtils.getUrl("middle_url"), PasswordShareType.ShareTypeWeibo)){
                    return;
                }

                String title,content;
                if (type.equals("card")) {
                    shareType = type;
                    title = params.getString("title");
                    content = params.getString("content");
                    String img_url = shareUtils.getUrl("img_url");
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                    url = resolveShortUrl(url);
                    Bitmap bitmap = getBitmapOrDefault(img_url);
                    String filePath = ShareUtils.saveBitmapToFile(context, bitmap);
                    weiboHelper.shareWebpage(title, content, url, filePath);
                    return;
                } else if (type.equals("image")) {
                    shareType = type;
                    String img_url = shareUtils.getUrl("img_url");
                    Bitmap bitmap = getBitmapOrDefault(img_url);
                    String filePath = ShareUtils.saveBitmapToFile(context, bitmap);
                    weiboHelper.shareImage(filePath);
                    return;
                } else if (type.equals("text")) {
                    shareType = type;
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, getTrackId());
                    url = resolveShortUrl(url);
                    // The text body comes from the instance's title and content fields, not from
                    // this entry's params; only the URL is per entry. Example: title "A", content
                    // "B" and short URL "u" give "A B u".
                    content = String.format("%s %s %s", this.title, this.content, url);
                    weiboHelper.shareText(content);
                    return;
                } else if (type.equals("text2")){
                    shareType = type;
                    content = params.getString("text");
                    weiboHelper.shareText(content);
                    return;
                }else if (type.equals("custom")){
                    shareType = type;
                    String page_name = params.getString("page_name");
                    String page_params = params.getString("page_params");
                    // A missing page_name falls back to "wechat_share". The page is always opened
                    // with window.translucent set to true, added on top of the parsed page_params.
                    if (TextUtils.isEmpty(page_name)) {
                        page_name = "wechat_share";
                    }
                    Bundle customParams = ShareUtils.jsonToBundle(page_params);
                    customParams.putBoolean("window.translucent", true);
                    PageHelper.getInstance().openPage(true, context, page_name, customParams, TripBaseFragment.Anim.none, true);
                    return;
                }else if (type.equals("password")) {
                    shareType = type;
                    title = params.getString("title");
                    content = params.getString("content");
                    String img_url = shareUtils.getUrl("img_url");
                    String middleUrl = shareUtils.getUrl("middle_url");
                    String h5_url = shareUtils.getUrl("h5_url");
                    String native_url = params.getString("native_url");
                    String url = ShareUtils.buildShareUrl(h5_url, native_url, null);
                    String shortUrl = resolveShortUrl(url);
                    // From here h5_url and native_url are re-read raw from params, so the share id
                    // is appended to those values rather than to the URLs used for the short link.
                    h5_url = params.getString("h5_url");
                    native_url = params.getString("native_url");
                    // A failed shortening leaves the long URL in place. The middle page, taken
                    // from the entry or the default, then wraps whichever URL won.
                    if (!TextUtils.isEmpty(shortUrl)) { // 短链成功
                        url = shortUrl;
                    }
                    if (TextUtils.isEmpty(middleUrl)){
                        middleUrl = getDefaultMiddleUrl();
                    }
                    if (!TextUtils.isEmpty(middleUrl)) {
                        url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
                    }
                    native_url = ShareUtils.appendShareIdToPage(native_url, getTrackId());
                    h5_url = ShareUtils.appendShareId(h5_url, getTrackId());
                    PasswordHelper passwordHelper = new PasswordHelper(title, content, img_url, h5_url, native_url, url);
                    passwordHelper.requestPassword(PasswordShareType.ShareTypeWeibo);
                    return;
                }

            }
        } else {
            // The same password-first rule applies to the plain fields; a card is built only when
            // trySharePassword declines.
            if (!trySharePassword(title, content, imageUrl, url, nativeUrl, middleUrl, PasswordShareType.ShareTypeWeibo)){
                shareType = "card";
                String url = ShareUtils.buildShareUrl(this.url, nativeUrl, getTrackId());
                url = resolveShortUrl(url);
                Bitmap bitmap = getBitmapOrDefault(imageUrl);
                String filePath = ShareUtils.saveBitmapToFile(context,bitmap);
                // A non-empty imageUrl not starting with "http" is treated as a local path. It is
                // shared as a plain image and shareType becomes "image". The card bitmap and file
                // above are still produced.
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
                    weiboHelper.shareImage(imageUrl);
                    shareType = "image";
                }else {
                    weiboHelper.shareWebpage(title, content, url, filePath);
                }
            }
        }
    }

    @Override
    protected String getTrackPrefix() {
        return "weibo";
    }

    @Override
    public boolean isSupport(Bundle shareOptions) {
        // Either of the two Weibo package names being installed is enough; shareOptions is not
        // consulted.
        return ShareAppHelper.isPackageInstalled("com.sina.weibo") || ShareAppHelper.isPackageInstalled("com.sina.weibog3");
    }
}
