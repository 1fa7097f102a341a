/*
 * Robolectric tests of the share_service actors, called through Host.send. preload_share answers
 * the channels it will offer, and execute_share carries out one channel on the last preloaded
 * data. url_converter_share wraps a short link in a middle page, and qr_creator_share draws a QR
 * bitmap. Under native graphics the QR pixels are decoded back with ZXing to prove their content.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.trip.common.api.FusionMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareServiceTest {

    private static final String PAGE = "https://example.com/trip/westlake";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static Object send(String actor, Object... params) {
        JSONObject map = new JSONObject();
        // Pairs up alternating key and value arguments, so an odd count throws at params[i + 1].
        // Only the response data is returned.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        return Host.send("share_service", actor, map).getResponseData();
    }

    @Test
    public void preloadAnswersTheChannelsOfBundleThenConfigInOrder() {
        // The config offers weixin_friend and sms, then the sub channels copy and qrcode.
        Host.putSetting("trip-share-common.message",
                "{\"channels\":[\"weixin_friend\",\"sms\"],\"subChannels\":[\"copy\",\"qrcode\"]}");
        // Share data may be given as a JSON string or an object. From the bundle's qrcode, nosuch,
        // sms, copy, the unknown name drops out and sms comes first, then qrcode and copy. The
        // second call requests only qrcode and still expects sms first.
        assertEquals("{\"channels\":[\"sms\",\"qrcode\",\"copy\"]}", send("preload_share", "share_data",
                "{\"title\":\"West Lake\",\"content\":\"Boat ride\",\"channels\":[\"qrcode\",\"nosuch\",\"sms\",\"copy\"]}"));
        JSONObject data = JSON.parseObject("{\"title\":\"West Lake\",\"channels\":[\"qrcode\"]}");
        assertEquals("{\"channels\":[\"sms\",\"qrcode\"]}", send("preload_share", "share_data", data));
    }

    @Test
    public void executeSharePreparesAndCarriesOutTheChannelOfTheLastPreload() {
        send("preload_share", "share_data", "{\"title\":\"West Lake\",\"content\":\"Boat ride\",\"h5_url\":\"" + PAGE + "\"}");
        // copy acts on the data of the preload above. The gift record gains one share, and the
        // clipboard gets the content in 【】 plus a short link.
        send("execute_share", "channel", "copy");
        assertEquals(1, AppServer.getGiftRecord(PAGE).getJSONArray("shares").size());
        String copied = Host.clipboardText();
        assertTrue(copied, copied != null && copied.contains("【Boat ride】") && copied.contains(AppServer.SHORT_URL_PREFIX));
    }

    @Test
    public void urlConverterWrapsTheShortLinkInTheMiddlePageOfParamOrConfig() {
        // A middle_url param is expected to win over the configured one. Without the param, the
        // configured URL is used.
        Host.putSetting("trip_share_config2", "{\"version_v7_4_0\":{\"middle_url\":\"https://example.com/stored\"}}");
        Uri wrapped = Uri.parse((String) send("url_converter_share", "h5_url", PAGE, "middle_url", "https://example.com/given"));
        // With its query cleared the wrapped URL is the given middle page. Its land_url parameter
        // is a short link that resolves to a URL containing the page.
        assertEquals("https://example.com/given", wrapped.buildUpon().clearQuery().toString());
        String longUrl = AppServer.resolveShortUrl(wrapped.getQueryParameter("land_url"));
        assertTrue(longUrl, Uri.decode(longUrl).contains(PAGE));
        String stored = (String) send("url_converter_share", "h5_url", PAGE);
        assertTrue(stored, stored.startsWith("https://example.com/stored?land_url="));
    }

    @Test
    public void qrCreatorAnswersAQrBitmapOfTheUrlAndNothingForAnEmptyUrlOrNoNumberSize() throws Exception {
        Bitmap bitmap = (Bitmap) send("qr_creator_share", "img_url", PAGE, "width_and_height", 300);
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // A size of 300 must give a 300 by 300 bitmap. Its ARGB pixels feed ZXing, which must read
        // the page URL back.
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(PAGE, new QRCodeReader().decode(binary).getText());
        // An empty URL answers null, and a Long size works like an Integer. A null or string size
        // answers null without failing the message.
        assertNull(send("qr_creator_share", "img_url", "", "width_and_height", 300));
        assertEquals(200, ((Bitmap) send("qr_creator_share", "img_url", PAGE, "width_and_height", 200L)).getWidth());
        for (Object size : new Object[]{null, "300"}) {
            JSONObject params = new JSONObject();
            params.put("img_url", PAGE);
            params.put("width_and_height", size);
            FusionMessage message = Host.send("share_service", "qr_creator_share", params);
            assertTrue(!message.isFailed() && message.getResponseData() == null);
        }
    }
}
