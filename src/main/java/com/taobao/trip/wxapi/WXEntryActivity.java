/*
 * Receives callbacks from the WeChat open SDK and closes itself once a response or a show-message
 * request has been handled. onCreate and onNewIntent pass the incoming intent to the IWXAPI
 * instance, which calls back onReq or onResp on this activity. onResp turns the response's error
 * code into a message string, which is shown only in the PRECAST environment. Show-message
 * requests read JSON from the message's extension text, record a tracking event, and open the
 * native or H5 URL it carries.
 */
package com.taobao.trip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.nav.Nav;
import com.taobao.trip.common.api.EnvironmentManager;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.UIHelper;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.ZenvelixShareTrackHelper;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatShareHelper.getInstance().getAppId(), false);

        try {
            // Exceptions from dispatching the launch intent are printed and swallowed, so a
            // malformed intent leaves the activity running instead of crashing.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() consistent with the intent now being
        // dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseresp) {
        // Holds a string resource id; the switch assigns it on every path, so the initial 0 is
        // never shown.
        int result = 0;
        EnvironmentManager.EnvConstant currentEnv = EnvironmentManager.getInstance().getEnvironment().getEnvironmentName();
        if (currentEnv == EnvironmentManager.EnvConstant.PRECAST) {
            UIHelper.toast(this, "baseresp.getType = " + baseresp.getType(), Toast.LENGTH_SHORT);
        }
        switch (baseresp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result =  R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        if (currentEnv == EnvironmentManager.EnvConstant.PRECAST) {
            UIHelper.toast(this, result, Toast.LENGTH_LONG);
        }
        // The activity finishes for every error code, whether or not anything was displayed.
        finish();
    }

    private void goToGetMsg() {
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        if (showReq == null || showReq.message == null || TextUtils.isEmpty(showReq.message.messageExt)) {
            return;
        }
        String messageExt = showReq.message.messageExt;
        JSONObject json = null;
        try {
            // On a parse failure json stays null, so no URLs are read, but the raw text is still
            // passed to the tracker below.
            json = JSON.parseObject(messageExt);
        } catch (Exception e) {
            TLog.e(TAG, e);
        }
        ZenvelixShareTrackHelper.trackWechatMiniProgramBack(messageExt);
        String h5_url = "";
        String native_url = "";
        if (json != null) {
            if (json.containsKey("h5_url")) {
                h5_url = json.getString("h5_url");
            }
            if (json.containsKey("native_url")) {
                native_url = json.getString("native_url");
            }
        }
        // the native url takes precedence over the h5 url
        String url = native_url;
        if (TextUtils.isEmpty(native_url)) {
            url = h5_url;
        }
        if (!TextUtils.isEmpty(native_url)) {
            // Decoding happens after url was assigned, so navigation uses the undecoded string and
            // only the share-id tracking sees the decoded form.
            native_url = URLDecoder.decode(native_url);
            if (native_url.contains("shareId")) {
                Uri uri = Uri.parse(native_url);
                String params = uri.getQueryParameter("params");
                // The share id sits inside a JSON object carried in the "params" query parameter;
                // a null parse result is handled by the check on the next line.
                JSONObject jsonObject = JSONObject.parseObject(params);
                String shareId = jsonObject == null ? null : jsonObject.getString("shareId");
                JSONObject trackArgs;
                if (shareId == null) {
                    // no share id in the params: nothing to track
                } else if (shareId.contains(":")) {
                    // For "abc:xyz" the parts are ["abc","xyz"], so "xyz" goes into the track
                    // argument and "abc" is sent as the id. For ":xyz" the first part is empty,
                    // and for "abc:" split drops the trailing empty part, so both fall back to
                    // sending the whole string.
                    String[] shareIdParts = shareId.split(":");
                    if (shareIdParts.length >= 2 && !TextUtils.isEmpty(shareIdParts[0])) {
                        trackArgs = new JSONObject();
                        trackArgs.put("track", shareIdParts[1]);
                        TripUserTrack.getInstance().trackOriginalCommitEvent("UT", 5005, trackArgs.toString(), shareIdParts[0], null, null);
                    } else {
                        TripUserTrack.getInstance().trackOriginalCommitEvent("UT", 5005, null, shareId, null, null);
                    }
                } else {
                    TripUserTrack.getInstance().trackOriginalCommitEvent("UT", 5005, null, shareId, null, null);
                }
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // Navigation happens only when one of the two URLs was non-empty.
            Nav.from(this).toUri(url);
        }
        finish();
    }
}
