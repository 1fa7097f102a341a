/*
 * Shows the share link as a QR code. fetchShareData picks the first listed "url" or "url2" entry
 * in the channel JSON, or else uses the inherited url and nativeUrl, and stores the link in
 * qrCode. prepareShare then opens the share_qrcode page with that link. qrCode is assigned only in
 * fetchShareData, so prepareShare depends on it having run first; if no listed type matches,
 * qrCode keeps its earlier value, which starts as null.
 */
package com.taobao.trip.share.ui.shareapp_new;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;

public class QRCodeShareApp extends NewShareApp {

    private String qrCode;

    @Override
    public int getIconRes() {
        return R.drawable.share_qrcode_icon;
    }

    @Override
    public String getTitle() {
        return "二维码";
    }

    @Override
    public String getDisplayName() {
        return "TwoDimensionalCode";
    }

    @Override
    public String getChannelKey() {
        return "qrcode";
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
                    if (type.equals("url")) {
                        shareType = type;
                        // "url" builds the link from h5_url and native_url with the track id,
                        // while "url2" takes a single url field and adds the track id through
                        // buildShareLink.
                        qrCode = ShareUtils.buildShareUrl(utils.getUrl("h5_url"), shareData.getString("native_url"), getTrackId());
                        break;
                    } else if (type.equals("url2")) {
                        shareType = type;
                        qrCode = utils.getUrl("url");
                        qrCode = ShareUtils.buildShareLink(qrCode, getTrackId());
                        break;
                    }
                }
            }
        } else {
            shareType = "url";
            qrCode = ShareUtils.buildShareUrl(url, nativeUrl, getTrackId());
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", qrCode);
        bundle.putBoolean("window.translucent", true);
        PageHelper.getInstance().openPage(false, context, "share_qrcode", bundle, TripBaseFragment.Anim.none, true);
    }

    @Override
    protected String getTrackPrefix() {
        return "qrcode";
    }

    @Override
    public boolean isSupport(Bundle param) {
        // Always offered; no installed-package check is made.
        return true;
    }
}
