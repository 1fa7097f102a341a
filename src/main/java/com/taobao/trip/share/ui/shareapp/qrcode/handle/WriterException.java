/*
 * Checked exception that QRCodeUtils throws when encoding fails, with the ZXing error as its
 * cause.
 */
package com.taobao.trip.share.ui.shareapp.qrcode.handle;

/**
 * 二维码生成失败
 */
public class WriterException extends Exception {

    public WriterException(Throwable cause) {
        super(cause);
    }
}
