// Stand-in for the DingTalk share SDK's factory: its API hands messages to the DingTalk app with an explicit Intent.
package com.android.dingtalk.share.ddsharemodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {

    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    public static IDDShareApi createDDShareApi(final Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            /**
             * ACTION_SEND to the DingTalk package; extras: appId, the message's fields and its media
             * object's fields, each under its field name (mTitle, mContent, mThumbUrl, mText, mUrl,
             * mImagePath).
             */
            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(DINGTALK_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appId", appId);
                intent.putExtra("mTitle", req.mMediaMessage.mTitle);
                intent.putExtra("mContent", req.mMediaMessage.mContent);
                intent.putExtra("mThumbUrl", req.mMediaMessage.mThumbUrl);
                req.mMediaMessage.mMediaObject.putExtras(intent);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            /**
             * Supported when the DingTalk app is installed.
             */
            @Override
            public boolean isDDSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
