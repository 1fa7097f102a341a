/*
 * Shares by way of a password text. fetchShareData shortens the link for the channel's "password"
 * entry, or for the inherited url and nativeUrl. prepareShare always works from the inherited
 * fields: it builds a middle-page share URL and asks PasswordHelper for the password text
 * asynchronously. On success the Share_Password_Channel_Select page opens with that text; on
 * failure nothing happens.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.statistic.CT;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.router.NavHelper;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordListener;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

public class TaoPwdShareApp extends NewShareApp {

    @Override
    public int getIconRes() {
        return R.drawable.share_taopwd_icon;
    }

    @Override
    public String getTitle() {
        return "口令";
    }

    @Override
    public String getChannelKey() {
        return "trippwd";
    }

    @Override
    public String getDisplayName() {
        return "TripPwd";
    }

    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            String type;
            for (int i = 0; i < types.size(); i++) {
                type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
                    if (type.equals("password")) {
                        shareType = type;
                        // The track id is left null here, matching prepareShare's own
                        // buildShareUrl call.
                        shortenUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), null));
                        break;
                    }
                }
            }
        } else {
            shareType = "password";
            shortenUrl(ShareUtils.buildShareUrl(url, nativeUrl, null));
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        // shareType is fixed to "password" and the channel JSON is not read here, whatever
        // fetchShareData chose.
        shareType = "password";
        TripUserTrack.getInstance().trackCtrlClicked(CT.Button, "Password");
        String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(url, nativeUrl, null));
        // This assigns the inherited middleUrl field; if both it and the default are empty, the
        // bare resolved URL is used.
        if (TextUtils.isEmpty(middleUrl)) {
            middleUrl = getDefaultMiddleUrl();
        }
        if (!TextUtils.isEmpty(middleUrl)) {
            shareUrl = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, shareUrl);
        }
        // The track id is added only after shareUrl is built, so only the raw url and nativeUrl
        // handed to PasswordHelper carry it.
        String nativeUrl = ShareUtils.appendShareIdToPage(this.nativeUrl, getTrackId());
        String h5Url = ShareUtils.appendShareId(url, getTrackId());
        PasswordHelper helper = new PasswordHelper(title, content, imageUrl, h5Url, nativeUrl, shareUrl);
        helper.requestPassword(new PasswordListener() {

            @Override
            public void onSuccess(String code, String shareText) {
                Bundle bundle = new Bundle();
                bundle.putString("passwordText", shareText);
                // Falls back to the application context from StaticContext when this app has no
                // context.
                Context activity = context == null ? StaticContext.context() : context;
                NavHelper.openPage(activity, "Share_Password_Channel_Select", bundle);
            }

            // Failures are ignored, and the user sees no message.
            @Override
            public void onFailed(String message) {

            }
        });
    }

    @Override
    protected String getTrackPrefix() {
        return "trippwd";
    }

    @Override
    public boolean isSupport(Bundle param) {
        return true;
    }
}
