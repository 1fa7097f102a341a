/*
 * Robolectric tests that open the share panel page "shareV2" with page data and a per-channel
 * config, tap one channel's entry, and check what came out. The output is the intents handed to
 * other apps, the latest toast and the page left on top. setUp writes a 40x30 PNG into the
 * external cache dir and serves the same bytes from a local HTTP server on a free port, so configs
 * can point to the image either as the URL in web or as the path in file. Host is reset before
 * each test and used to install packages, store settings and read started activities. AppServer is
 * queried for gift records and share code recovery. tap finishes earlier activities and clears
 * recorded intents and toasts first, so each result describes one tap.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.base.ShareAppFactory;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Each channel tapped in the share panel; what reaches the other app is read from the Intent handed on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelsTest {

    /**
     * The page link put in every bundle and config; assertions look for SHORT where channels share
     * it shortened.
     */
    private static final String LINK = "https://example.com/trip/westlake";
    private static final String SHORT = "http://s.localhost/";
    /**
     * Settings key holding the channel JSON the tests store: middleUrl and channelConfigs with
     * allowed types or urlRegs.
     */
    private static final String MESSAGE = "trip-share-common.message";
    /**
     * Set in setUp and read by config and the tests; static because the helpers are static.
     */
    private static String file;
    private static String web;
    private HttpServer images;

    @Before
    public void setUp() throws IOException {
        Host.reset();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The same PNG bytes go to the file on disk and to every HTTP response, so both image
        // sources hold one picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        file = new File(Host.app().getExternalCacheDir(), "lake.png").getAbsolutePath();
        Files.write(Paths.get(file), bytes);
        // Port 0 lets the system pick a free port; web is built from the port actually bound.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length equals the body, so the client reads the whole image.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        images.start();
        web = "http://127.0.0.1:" + images.getAddress().getPort() + "/lake.png";
    }

    @After
    public void tearDown() {
        // Stops at once so the next test's server gets a fresh port.
        images.stop(0);
    }

    /**
     * Lets JSON be written with single quotes inside Java strings: "{'a':'b'}" becomes {"a":"b"}.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    /** The channel's config: the types in order, and the data of every type as a page sends it. */
    private static String config(String... types) {
        String lake = "'title':'Lake card','content':'Boats','h5_url':'" + LINK + "'";
        // The escaped quotes in page_params become \" after json(), so page_params holds the JSON
        // text {"topic":"lake"} as a string value.
        JSONObject config = JSON.parseObject(json("{'card':{" + lake + ",'img_url':'" + web + "'},'image':{'img_url':'"
                + web + "'},'text':{" + lake + "},'text2':{'text':'Plain words'},"
                + "'custom':{'page_name':'community_publish','page_params':'{\\'topic\\':\\'lake\\'}'},"
                + "'password':{" + lake + "},'url':{'h5_url':'" + LINK
                + "'},'url2':{'url':'" + LINK + "'}}"));
        // Adds the type list in the given order; the tests show order matters, e.g. qq_friend with
        // text before card is not offered at all.
        config.put("type", Arrays.asList(types));
        return config.toJSONString();
    }

    /**
     * Opens the share panel with the page's data and the channel's config, taps the channel, and tells
     * what was handed on to other apps, the toast and the page shown; null when the panel lacks it.
     */
    private static String tap(String channel, String config, String image) {
        // Closing pages from the previous tap keeps Host.top pointing at what this tap opens.
        for (Activity activity : Host.started) {
            activity.finish();
        }
        Host.handedOn.clear();
        ShadowToast.reset();
        Bundle bundle = new Bundle();
        bundle.putString("title", "West Lake");
        bundle.putString("content", "Boat ride");
        bundle.putString("h5_url", LINK);
        // An empty image leaves the panel's own default image; tests pass file or web to supply
        // one.
        bundle.putString("img_url", image);
        // A null config sends only the page data, which the tests treat as the default card share.
        if (config != null) {
            bundle.putString(channel, config);
        }
        PageHelper.getInstance().openPage(true, Host.app(), "shareV2", bundle, TripBaseFragment.Anim.none, true);
        Host.settle();
        ArrayList<View> found = new ArrayList<View>();
        // Looks up the entry label through the factory; "-" when the factory gives no app for the
        // channel, a label that matches no view, so tap returns null.
        String title = ShareAppFactory.createShareApp(channel, bundle) == null ? "-"
                : ShareAppFactory.createShareApp(channel, bundle).getTitle();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title regardless of case,
        // hence the exact equality check below.
        Host.top().getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(title)) {
                ((View) view.getParent()).performClick();
                Host.settle();
                // Advances the main looper by one second so delayed steps after the click also
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                StringBuilder out = new StringBuilder();
                for (Intent intent : Host.handedOn) {
                    // Writes the component for explicit intents or else the package, then the data
                    // URI and the extras bundle; assertions match substrings such as "TEXT=Plain
                    // words" in that bundle text.
                    out.append(intent.getComponent() == null ? intent.getPackage() : intent.getComponent())
                            .append(' ').append(intent.getData()).append(intent.getExtras()).append('\n');
                }
                if (ShadowToast.getLatestToast() != null) {
                    out.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
                }
                Activity top = Host.top();
                // Appends the page name and the texts of its views, e.g. "page community_publish"
                // followed by the custom page's params.
                if (top != null) {
                    out.append("page ").append(((TripBaseActivity) top).getPageName())
                            .append(Host.texts(top.getWindow().getDecorView()));
                }
                return out.toString();
            }
        }
        // No view's text equalled the title: the channel is not in the panel.
        return null;
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            // Includes the whole output in the message; a null output fails on the first part.
            assertTrue(part + " in " + out, out != null && out.contains(part));
        }
    }

    /**
     * Counts the share records the app server holds for LINK.
     */
    private static int gifts() {
        return AppServer.getGiftRecord(LINK).getJSONArray("shares").size();
    }

    @Test
    public void qqFriendSharesCardImageTextAndCustomPage() {
        Host.install("com.tencent.mobileqq");
        Host.putSetting(MESSAGE, json("{'middleUrl':'https://mid.example/land'}"));
        // Expected target: the middleUrl from the setting with the short link URI-encoded as
        // land_url.
        String wrapped = "targetUrl=https://mid.example/land?land_url=" + Uri.encode(SHORT);
        has(tap("qq_friend", config("card"), ""), "mobileqq", "title=Lake card", "imageUrl=" + web, wrapped);
        has(tap("qq_friend", config("image"), ""), "mobileqq", "STREAM=content://com.taobao.trip.fileprovider/");
        has(tap("qq_friend", config("image").replace(web, "file://" + file), ""), "mobileqq", "/lake.png}");
        has(tap("qq_friend", config("url", "text"), ""), "toast", "不支持纯文本分享");
        has(tap("qq_friend", config("custom"), ""), "page community_publish", "topic=lake");
        has(tap("qq_friend", null, ""), "title=West Lake", "summary=Boat ride", "imageUrl=https://", wrapped);
        has(tap("qq_friend", null, file), "mobileqq", "STREAM=content://");
        // With text listed before card, qq_friend is not offered in the panel at all.
        assertNull(tap("qq_friend", config("text", "card"), ""));
        // Once channelConfigs allows text types for qq_friend, text shares open the translucent
        // page instead of a toast.
        Host.putSetting(MESSAGE, json("{'channelConfigs':{'qq_friend':{'types':['text','text2']}}}"));
        has(tap("qq_friend", config("card", "text"), ""), "page share_translucent", "West Lake Boat ride " + SHORT);
        has(tap("qq_friend", config("card", "text2"), ""), "page share_translucent", "Plain words");
        // None of the QQ taps above left a share record for LINK.
        assertEquals(0, gifts());
    }

    @Test
    public void qzoneSharesCardAndOpensPagesWhereItTakesNoImageOrText() {
        Host.install("com.qzone");
        // Qzone gets imageUrl as a list, shown here in brackets.
        has(tap("qq_zone", config("card"), ""), "com.qzone", "title=Lake card", "imageUrl=[" + web + "]", SHORT);
        has(tap("qq_zone", null, ""), "com.qzone", "title=West Lake", "imageUrl=[https://static.example/");
        has(tap("qq_zone", config("image"), ""), "toast", "不支持纯图片分享");
        has(tap("qq_zone", config("text2"), ""), "toast", "不支持纯文本分享");
        has(tap("qq_zone", config("custom"), ""), "page community_publish", "topic=lake");
        // Allowing image and text for qq_zone turns the earlier toasts into pages.
        Host.putSetting(MESSAGE, json("{'channelConfigs':{'qq_zone':{'types':['image','text']}}}"));
        has(tap("qq_zone", config("image"), ""), "page share_wechat_image");
        has(tap("qq_zone", config("text"), ""), "page share_translucent", "West Lake Boat ride " + SHORT);
    }

    @Test
    public void weiboSharesEachTypeThroughEitherPackage() {
        // No Weibo package installed: the entry is absent.
        assertNull(tap("weibo", null, ""));
        // Only the fallback package is installed, so every intent below targets com.sina.weibog3.
        Host.install("com.sina.weibog3");
        String stream = "STREAM=content://com.taobao.trip.fileprovider/";
        has(tap("weibo", config("card"), ""), "com.sina.weibog3", "TEXT=Lake card Boats " + SHORT, stream);
        has(tap("weibo", config("image"), ""), "com.sina.weibog3", stream);
        has(tap("weibo", config("text"), ""), "TEXT=West Lake Boat ride " + SHORT);
        has(tap("weibo", config("text2"), ""), "TEXT=Plain words");
        has(tap("weibo", config("custom"), ""), "page community_publish", "topic=lake");
        has(tap("weibo", config("password"), ""), "com.sina.weibog3", "【Boats】￥", SHORT);
        // an empty image URL shares the card with the default image
        has(tap("weibo", null, ""), "TEXT=West Lake Boat ride " + SHORT, stream);
    }

    /** The other app's provider that tells its share SDK version. */
    public static class Versions extends ContentProvider {
        /**
         * Answers any query with a single row whose version column is "3".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
            cursor.addRow(new Object[]{"3"});
            return cursor;
        }

        /**
         * Only query is used by the tests; the other provider methods return fixed values.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void alipayIsOfferedWhenItsAppTellsASdkVersion() {
        assertNull(tap("alipay_friend", null, ""));
        // Registering a provider under this authority is what makes the Alipay entry appear,
        // compared with the null above.
        Robolectric.setupContentProvider(Versions.class, "com.alipay.sharesdk");
        // The image passed as the page's img_url becomes the thumbnail URL.
        has(tap("alipay_friend", null, web), "AlipayGphone", "title=West Lake", "webpageUrl=" + SHORT,
                "thumbUrl=" + web);
        has(tap("alipay_friend", config("text2"), ""), "AlipayGphone", "text=Plain words");
    }

    @Test
    public void dingTalkSharesEachType() {
        Host.install("com.alibaba.android.rimet");
        has(tap("ding_talk", config("card"), ""), "rimet", "mTitle=Lake card", "mThumbUrl=" + web, "mUrl=" + SHORT);
        // The image type is handed on as a path inside the external cache dir, not a URL.
        has(tap("ding_talk", config("image"), ""), "rimet", "mImagePath=" + Host.app().getExternalCacheDir());
        has(tap("ding_talk", config("text"), ""), "rimet", "mText=West Lake Boat ride " + SHORT);
        has(tap("ding_talk", config("text2"), ""), "rimet", "mText=Plain words");
        has(tap("ding_talk", config("custom"), ""), "page community_publish", "topic=lake");
        has(tap("ding_talk", config("password"), ""), "rimet", "【Boats】￥");
        has(tap("ding_talk", null, ""), "mTitle=West Lake", "mThumbUrl=http://images.example/", "mUrl=" + SHORT);
        // a link outside the channel's URL rules goes as a password, to DingTalk too
        Host.putSetting(MESSAGE, json("{'channelConfigs':{'ding_talk':{'urlRegs':['.*/hotel/.*']}}}"));
        has(tap("ding_talk", config("card"), ""), "rimet", "【Boats】￥");
        // The test's eight DingTalk taps leave eight share records for LINK.
        assertEquals(8, gifts());
    }

    @Test
    public void smsOpensTheComposer() {
        // SMS goes through an intent whose data is an smsto: URI, with the text in sms_body.
        has(tap("sms", null, ""), "smsto:", "sms_body=West Lake Boat ride " + SHORT);
        has(tap("sms", config("text2"), ""), "smsto:", "sms_body=Plain words");
    }

    @Test
    public void copyPutsTheMarkedShareCodeOrAPasswordInTheClipboard() {
        // Sets '#' as the mark that the copied text puts around the share code.
        Host.putSetting("trip_share_config2", json("{'version_v7_4_0':{'alitrip_password_mark':'#'}}"));
        has(tap("copy", config("text"), ""), "toast 复制成功");
        String copied = Host.clipboardText();
        has(copied, "Lake card", SHORT);
        JSONObject code = new JSONObject();
        // Takes the code between the two marks; (?s) lets the match span line breaks, so
        // "...#Ab12#..." gives "Ab12".
        code.put("shareCode", copied.replaceAll("(?s).*#(\\w+)#.*", "$1"));
        // The server must map the copied code back to the full link.
        assertEquals(LINK, AppServer.call(AppServer.RECOVER_SHARE_CODE_API, code).getString("result"));
        has(tap("copy", config("text2"), ""), "toast 复制成功");
        assertEquals("Plain words", Host.clipboardText());
        has(tap("copy", config("password"), ""), "toast 复制成功");
        has(Host.clipboardText(), "【Boats】￥");
        has(tap("copy", null, ""), "toast 复制成功");
        has(Host.clipboardText(), "【Boat ride】￥");
        // a config without a type list: nothing breaks off in the background, and a password is copied
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // Records exceptions thrown on any thread during the next tap instead of losing them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        has(tap("copy", json("{'text':{'title':'Lake card'}}"), ""), "toast 复制成功");
        has(Host.clipboardText(), "【Boat ride】￥");
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The empty list prints as "[]", so any background crash shows up in the failure.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void linksStillBeingShortenedAreSharedInFull() {
        // Kept to be put back in finally, since the field is static and shared by later tests.
        Map<String, String> shortened = NewShareApp.shortUrlCache;
        // the channels read their short links while the shortening is still under way
        NewShareApp.shortUrlCache = new HashMap<String, String>() {
            @Override
            public String put(String key, String value) {
                return super.put(key, null); // never done
            }
        };
        try {
            // The full link the channels fall back to: an app.html page with LINK encoded as its
            // action.
            String full = "app.html?action=" + Uri.encode(LINK);
            Host.install("com.alibaba.android.rimet");
            has(tap("ding_talk", config("card"), ""), "mUrl=https://", full);
            has(tap("ding_talk", config("text"), ""), "mText=West Lake Boat ride https://", full);
            has(tap("ding_talk", null, ""), "mUrl=https://", full);
            Host.install("com.tencent.mobileqq");
            has(tap("qq_friend", null, ""), "targetUrl=https://", full);
            Host.putSetting(MESSAGE, json("{'channelConfigs':{'qq_friend':{'types':['text']}}}"));
            has(tap("qq_friend", config("card", "text"), ""), "West Lake Boat ride https://", full);
            has(tap("copy", null, ""), "toast 复制成功");
            has(Host.clipboardText(), "￥ https://", full);
            Host.install("com.tencent.mm");
            Host.putSetting(MESSAGE, json("{'channelConfigs':{'weixin_friend':{'types':['password']}}}"));
            has(tap("weixin_friend", null, ""), "page share_password", "￥ https://", full);
        } finally {
            NewShareApp.shortUrlCache = shortened;
        }
    }

    private static String code(Activity page) throws Exception {
        // Reads the QR image and treats it as square, taking its width as both sides.
        ImageView image = (ImageView) page.findViewById(R.id.commonbiz_img_qrcode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int side = bitmap.getWidth();
        int[] pixels = new int[side * side];
        bitmap.getPixels(pixels, 0, side, 0, 0, side, side);
        // HybridBinarizer turns the ARGB pixels into black and white for the ZXing reader.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(side, side, pixels)))).getText();
    }

    @Test
    public void qrCodePageShowsTheLinkAndCloses() throws Exception {
        has(tap("qrcode", config("url2"), ""), "page share_qrcode");
        // For url2 the link gets shareId=qrcode_url2 appended as a plain query.
        assertEquals(LINK + "?shareId=qrcode_url2", code(Host.top()));
        has(tap("qrcode", config("url"), ""), "page share_qrcode");
        // For url the link is encoded inside the code's URL and shareId is encoded with it.
        has(code(Host.top()), Uri.encode(LINK), "shareId%3Dqrcode_url&");
        Host.top().findViewById(R.id.commonbiz_img_close).performClick();
        Host.settle();
        // The close button finishes the QR page, leaving no activity.
        assertNull(Host.top());
        // a type the channel does not know leaves no code: the page closes itself
        assertEquals("", tap("qrcode", config("video"), ""));
    }
}
