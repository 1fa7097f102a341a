/*
 * Reuses WeixinFriendShareApp's sharing flow for WeChat Moments, changing only the channel
 * identity, the WeChat scene (the timeline) and the password share type.
 */
package com.taobao.trip.share.ui.shareapp_new;

import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WeiXinCircleShareApp extends WeixinFriendShareApp {

    @Override
    public int getIconRes() {
        return R.drawable.share_weixinpengyou_icon;
    }

    @Override
    public String getTitle() {
        return "微信朋友圈";
    }

    @Override
    public String getDisplayName() {
        return "FriendCircle";
    }

    @Override
    public String getChannelKey() {
        return "weixin_circle";
    }

    @Override
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    @Override
    public PasswordShareType getPasswordShareType() {
        // The block type is the default, and only an enabled sdk_password config switches to the
        // circle type.
        PasswordShareType share = PasswordShareType.ShareTypeWeixinBlock;
        if (isConfigEnabled("sdk_password")) {
            share = PasswordShareType.ShareTypeWeixinCircle;
        }
        return share;
    }

    @Override
    protected String getTrackPrefix() {
        return "weixin_circle";
    }
}
