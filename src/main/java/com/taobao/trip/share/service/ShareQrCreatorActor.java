/*
 * A Fusion actor that builds a square QR code bitmap for the "img_url" parameter, sized by
 * "width_and_height", and sets it as the message's response data.
 */
package com.taobao.trip.share.service;

import android.text.TextUtils;

import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.ui.shareapp.qrcode.QRCodeUtils;
import com.taobao.trip.share.ui.shareapp.qrcode.handle.WriterException;

public class ShareQrCreatorActor extends FusionActor {
    @Override
    public boolean processFusionMessage(FusionMessage fusionMessage) {
        String url = (String) fusionMessage.getParam("img_url");
        Object size = fusionMessage.getParam("width_and_height");
        // A size that is not a Number, including null, becomes 0 and is rejected below. A Number
        // such as 200.7 is truncated to 200.
        int wid = size instanceof Number ? ((Number) size).intValue() : 0;
        if (!TextUtils.isEmpty(url) && wid > 0) {
            try {
                fusionMessage.setResponseData(QRCodeUtils.createQRCodeBitmap(url, wid));
                TLog.d("ShareQrCreatorActor", "createQRbitmap success!");
            } catch (WriterException e) {
                TLog.e("ShareQrCreatorActor", e.getMessage());
            }
        }else {
            TLog.e("ShareQrCreatorActor","wrong params!");
        }
        // Returns false in every case, including when the bitmap was created.
        return false;
    }
}
