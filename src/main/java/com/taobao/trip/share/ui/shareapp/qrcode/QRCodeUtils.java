/*
 * Renders text as a QR code bitmap with ZXing. The content is encoded as UTF-8 into a BitMatrix.
 * Each module is then copied into an ARGB pixel array, which becomes the bitmap.
 */
package com.taobao.trip.share.ui.shareapp.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.trip.share.ui.shareapp.qrcode.handle.WriterException;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具
 */
public class QRCodeUtils {

    /**
     * A size x size bitmap, black modules on white. Empty content throws IllegalArgumentException.
     */
    public static Bitmap createQRCodeBitmap(String content, int size) throws WriterException {
        // Without the character set hint ZXing encodes as ISO-8859-1, which cannot carry non-Latin
        // text.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (com.google.zxing.WriterException e) {
            // Callers catch the module's own WriterException; the ZXing exception is kept as its
            // cause.
            throw new WriterException(e);
        }
        // Width and height are read back from the matrix because ZXing can return one larger than
        // size when size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: module (3, 2) in a 100-wide matrix goes to 2 * 100 + 3 = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
