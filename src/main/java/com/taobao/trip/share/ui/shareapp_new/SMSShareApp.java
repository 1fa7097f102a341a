/*
 * Shares through the device's SMS composer. fetchShareData shortens the link for the first "text"
 * entry in the channel JSON, or for the inherited url and nativeUrl. prepareShare builds the
 * message from the first "text" or "text2" entry, or from the inherited fields, and passes it to
 * sendSms. Any other type listed for the channel is ignored.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;

public class SMSShareApp extends NewShareApp {

    @Override
    public int getIconRes() {
        return R.drawable.share_sms_icon;
    }

    @Override
    public String getTitle() {
        return "短信";
    }

    @Override
    public String getDisplayName() {
        return "SMS";
    }

    @Override
    public String getChannelKey() {
        return "sms";
    }

    @Override
    public void fetchShareData() {
        if (shareParams.containsKey(getChannelKey())) {
            JSONObject json = ShareUtils.getJsonFromBundle(shareParams, getChannelKey());
            JSONArray types = json.getJSONArray("type");
            for (int i = 0; i < types.size(); i++) {
                String type = types.getString(i);
                if (json.containsKey(type)) {
                    JSONObject shareData = json.getJSONObject(type);
                    ShareUtils utils = new ShareUtils(shareData);
                    // Only "text" carries a link to shorten, so "text2" entries are passed over
                    // here and the loop stops at the first "text".
                    if (type.equals("text")) {
                        shareType = type;
                        shortenUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                        break;
                    }
                }
            }
        } else {
            shareType = "text";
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
                    if (type.equals("text")) {
                        shareType = type;
                        String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId()));
                        String text = String.format("%s %s %s", title, content, shareUrl);
                        sendSms(text);
                        break;
                    } else if (type.equals("text2")) {
                        shareType = type;
                        String shareText = shareData.getString("text");//原始文本分享，中间页不处理
                        // The raw text goes out unchanged, with no link or track id added.
                        sendSms(shareText);
                        break;
                    }
                }
            }
        } else {
            shareType = "text";
            String shareUrl = resolveShortUrl(ShareUtils.buildShareUrl(url, nativeUrl, getTrackId()));
            String text = String.format("%s %s %s", title, content, shareUrl);
            sendSms(text);
        }
    }

    private void sendSms(String text) {
        // ACTION_SENDTO on "smsto:" with no number opens the SMS composer with sms_body prefilled
        // and leaves the recipient to the user.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", text);
        // A failed start, such as no activity for the intent or no top activity, is only logged,
        // so the share silently does nothing.
        try {
            RunningPageStack.getTopActivity().startActivity(it);
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
    }

    @Override
    protected String getTrackPrefix() {
        return "sms";
    }

    @Override
    public boolean isSupport(Bundle param) {
        // Always offered; no installed-package check is made.
        return true;
    }
}
