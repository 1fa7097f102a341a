// Stand-in for the Alipay share SDK's factory: its API hands messages to the Alipay app with an explicit Intent.
package com.alipay.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.alipay.mm.sdk.plugin.APVersionCheck;

public class APAPIFactory {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            /**
             * ACTION_SEND to the Alipay package; extras: appId, transaction, the message's fields and
             * its media object's fields, each under its field name.
             */
            @Override
            public boolean sendReq(SendMessageToZFB.Req req) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(ALIPAY_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appId", appId);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("title", req.message.title);
                intent.putExtra("description", req.message.description);
                intent.putExtra("thumbUrl", req.message.thumbUrl);
                req.message.mediaObject.putExtras(intent);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            /**
             * Supported when the Alipay app's provider reports a share SDK version.
             */
            @Override
            public boolean isZFBSupportAPI() {
                return new APVersionCheck(context).getZFBSupportVersion(0) > 0;
            }
        };
    }
}
