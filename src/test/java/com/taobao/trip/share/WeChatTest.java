/*
 * Robolectric tests of the WeChat share channels, pages and entry activity. Each test installs the
 * WeChat package, serves a PNG from a local JDK HTTP server and uses fresh image and page URLs.
 * share writes a channel config of allowed types, preloads the data through share_service and
 * executes the channel. The test then reads either the last intent handed to WeChat, whose extras
 * use the WeChat SDK's bundle keys, or the page left on top. Other tests open the image and
 * password pages directly, check that the channels are offered only with WeChat installed, and
 * start WXEntryActivity with bundles built by the SDK's own request and response classes.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.phenix.intf.Phenix;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {

    private static final String WECHAT = "com.tencent.mm";
    /**
     * Serves the PNG for image URLs and is stopped in tearDown.
     */
    private HttpServer images;
    /**
     * URL of the served PNG.
     */
    private String image;
    /**
     * The page link used as h5_url.
     */
    private String link;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.install(WECHAT);
        // A 200 by 100 PNG encoded once. The handler answers every path with these bytes and
        // status 200.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        // new URLs each test: the channels cache images and short links by URL
        image = "http://127.0.0.1:" + images.getAddress().getPort() + "/" + System.nanoTime() + ".png";
        link = "https://example.com/trip/lake" + System.nanoTime();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    private JSONObject data() {
        // Base share data: title, content, this test's page link and image URL.
        return JSON.parseObject("{\"title\":\"West Lake\",\"content\":\"Boat ride\",\"h5_url\":\"" + link + "\",\"img_url\":\"" + image + "\"}");
    }

    /** Share data with the channel entry {"type":[name...], name: item...}. */
    private JSONObject with(String channel, String... names) {
        // The type array keeps the names in order, and each name also maps to its own item.
        JSONObject entry = JSON.parseObject("{\"type\":" + JSON.toJSONString(names) + "}");
        for (String name : names) {
            JSONObject item = data();
            // Each item is the base data overlaid with fixed fields. page_params is a JSON string,
            // so custom pages get spot 1, and native_url carries empty params that a mini program
            // share fills with its shareId.
            item.putAll(JSON.parseObject("{\"title\":\"Card\",\"content\":\"Lake at dusk\",\"middle_url\":\"https://mid.example.com/m\",\"text\":\"Lake words\","
                    + "\"native_url\":\"page://community_publish?params={}\",\"program_path\":\"pages/lake\",\"program_id\":\"gh_lake\",\"page_params\":\"{\\\"spot\\\":1}\"}"));
            entry.put(name, item);
        }
        JSONObject data = data();
        data.put(channel, entry);
        return data;
    }

    /** Allows the channel the given types (none: no config), preloads through the share service and runs the channel. */
    private static void share(String channel, JSONObject data, String... types) {
        // Clears earlier intents and finishes any page left over, so the reads below see only this
        // share.
        Host.handedOn.clear();
        if (Host.top() != null) {
            Host.top().finish();
        }
        // With no types the config is an empty object, so no type list limits the channel.
        Host.putSetting("trip-share-common.message", types.length == 0 ? "{}"
                : "{\"channelConfigs\":{\"" + channel + "\":{\"types\":" + JSON.toJSONString(types) + "}}}");
        // The share data goes in as a JSON string.
        Host.send("share_service", "preload_share", Collections.<String, Object>singletonMap("share_data", data.toJSONString()));
        Host.send("share_service", "execute_share", Collections.<String, Object>singletonMap("channel", channel));
        // Settles at most ten times, stopping once an intent is handed on or a page is on top.
        for (int i = 0; i < 10 && Host.handedOn.isEmpty() && Host.top() == null; i++) {
            Host.settle(); // passwords come back from the background
        }
    }

    /** What the SDK handed to WeChat last. */
    private static Bundle wechat() {
        // The last intent, which must target WeChat. Its extras are the SDK's serialized request.
        Intent intent = Host.handedOn.get(Host.handedOn.size() - 1);
        assertEquals(WECHAT, intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    private static TripBaseActivity page() {
        return (TripBaseActivity) Host.top();
    }

    private static String shown() {
        // First text of the top page. This throws when nothing is on top.
        return Host.texts(Host.top().getWindow().getDecorView()).get(0);
    }

    private static String landUrl(String middlePage) {
        // The link must be the item's middle page with a land_url parameter, which is returned
        // decoded.
        assertTrue(middlePage, middlePage.startsWith("https://mid.example.com/m?land_url="));
        return Uri.parse(middlePage).getQueryParameter("land_url");
    }

    @Test
    public void friendSharesTheFirstAllowedTypeAsACardWithShareIdAndMiddlePage() {
        // The entry lists image then card, and the allowed types are card and sdk_card. So the
        // card is expected, sent through the SDK.
        share("weixin_friend", with("weixin_friend", "image", "card"), "card", "sdk_card");
        Bundle sent = wechat();
        // In the WeChat SDK, scene 0 is a chat session.
        assertEquals(0, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("Card", sent.getString("_wxobject_title"));
        assertNotNull(sent.getByteArray("_wxobject_thumbdata"));
        // land_url holds a URL whose url parameter is the page link with ttid and a shareId of
        // channel_type appended, here weixin_friend_card.
        String url = Uri.parse(landUrl(sent.getString("_wxwebpageobject_webpageUrl"))).getQueryParameter("url");
        assertEquals(link + "?ttid=demosharesend.0000&shareId=weixin_friend_card", url);

        // no channel entry: a card of the share data, or a password when cards are not allowed
        share("weixin_friend", data());
        assertEquals("West Lake", wechat().getString("_wxobject_title"));
        // With only password allowed, nothing is sent. The share_password page opens with the
        // password text instead.
        share("weixin_friend", data(), "password");
        assertEquals("share_password", page().getPageName());
        assertTrue(shown(), shown().contains("【Boat ride】￥"));
    }

    @Test
    public void friendImageAndTextGoThroughTheSdkOrThroughThePages() {
        JSONObject data = with("weixin_friend", "image", "text", "text2");
        // sdk_image sends an image object whose path exists on disk. Plain image opens
        // share_wechat_image with the image URL as its argument.
        share("weixin_friend", data, "image", "sdk_image");
        assertTrue(new File(wechat().getString("_wximageobject_imagePath")).exists());
        share("weixin_friend", data, "image");
        assertEquals("share_wechat_image", page().getPageName());
        assertEquals(image, page().getActiveFragment().getArguments().getString("img_url"));

        share("weixin_friend", data, "text", "sdk_text");
        String text = wechat().getString("_wxtextobject_text");
        // The format is title，content | middle page | password. Split on spaces, token 4 is the
        // middle page, whose long link carries shareId weixin_friend_text.
        assertTrue(text, text.matches("West Lake，Boat ride \\| \\S+ \\|￥\\w+￥.*"));
        String longLink = server.AppServer.resolveShortUrl(landUrl(text.split(" ")[4]));
        assertTrue(longLink, longLink.contains("shareId%3Dweixin_friend_text"));
        share("weixin_friend", data, "text");
        // Without sdk_text the same text shows in share_translucent. Only the part before the
        // first ￥ is compared.
        assertEquals("share_translucent", page().getPageName());
        assertEquals(text.split("￥")[0], shown().split("￥")[0]);

        share("weixin_friend", data, "sdk_text2");
        // sdk_text2 sends the item's text field unchanged.
        assertEquals("Lake words", wechat().getString("_wxtextobject_text"));
    }

    @Test
    public void friendOpensCustomPagesAndSharesPasswordsAndMiniPrograms() {
        share("weixin_friend", with("weixin_friend", "custom"));
        // custom opens wechat_share, and spot from page_params arrives as the int argument 1.
        assertEquals("wechat_share", page().getPageName());
        assertEquals(1, page().getActiveFragment().getArguments().getInt("spot"));

        share("weixin_friend", with("weixin_friend", "password"), "password", "sdk_password");
        String text = wechat().getString("_wxtextobject_text");
        // The password text uses the item's content, and its link is the middle page wrapping the
        // short link.
        assertTrue(text, text.matches(".*【Lake at dusk】￥\\w+￥ https://mid\\.example\\.com/m\\?land_url=http%3A%2F%2Fs\\.localhost%2F\\w+"));

        // the mini program is the one share, though another type follows it
        share("weixin_friend", with("weixin_friend", "miniProgram", "text2"));
        Host.settle();
        assertEquals(1, Host.handedOn.size());
        Bundle sent = wechat();
        // The username is program_id and the path is program_path. The shareParams query carries
        // the page link and native URL, both tagged with shareId weixin_friend_miniProgram, plus a
        // password text.
        assertEquals("gh_lake", sent.getString("_wxminiprogram_username"));
        Uri path = Uri.parse(sent.getString("_wxminiprogram_path"));
        assertEquals("pages/lake", path.getPath());
        JSONObject back = JSON.parseObject(path.getQueryParameter("shareParams"));
        assertEquals(link + "?shareId=weixin_friend_miniProgram", back.getString("h5_url"));
        assertEquals("{\"shareId\":\"weixin_friend_miniProgram\"}", Uri.parse(back.getString("native_url")).getQueryParameter("params"));
        assertTrue(back.getString("passwordText"), back.getString("passwordText").matches(".*￥\\w+￥.*"));
    }

    @Test
    public void momentsSharesToTheTimeline() {
        share("weixin_circle", with("weixin_circle", "card"));
        // Scene 1 is the timeline, and the card's link carries shareId weixin_circle_card.
        assertEquals(1, wechat().getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(landUrl(wechat().getString("_wxwebpageobject_webpageUrl")).contains("shareId%3Dweixin_circle_card"));
        share("weixin_circle", data(), "password", "sdk_password");
        assertEquals(1, wechat().getInt("_wxapi_sendmessagetowx_req_scene"));
        // A timeline password share is expected to put the same text on the clipboard.
        assertEquals(wechat().getString("_wxtextobject_text"), Host.clipboardText());
    }

    private String offered() {
        // The preload answer as a JSON string naming the offered channels.
        return (String) Host.send("share_service", "preload_share",
                Collections.<String, Object>singletonMap("share_data", data().toJSONString())).getResponseData();
    }

    @Test
    public void wechatChannelsAreOfferedOnlyWhenWeChatIsInstalled() {
        // With WeChat installed, the friend channel is expected right before the circle channel.
        // After the package is removed, neither is offered.
        assertTrue(offered(), offered().contains("\"weixin_friend\",\"weixin_circle\""));
        shadowOf(Host.app().getPackageManager()).removePackage(WECHAT);
        assertFalse(offered(), offered().contains("weixin"));
    }

    /**
     * Puts the alternating keys and values into a bundle as strings. Returns the active fragment,
     * or null when no page is left on top.
     */
    private static TripBaseFragment open(String page, String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        PageHelper.getInstance().openPage(true, Host.app(), page, bundle, TripBaseFragment.Anim.none, true);
        Host.settle();
        return Host.top() == null ? null : page().getActiveFragment();
    }

    @Test
    public void imagePageShowsTheImageSavesItToTheGalleryAndOpensWeChat() {
        // Phenix runs its tasks on the calling thread, so the image is loaded before the drawable
        // is checked.
        Phenix.setExecutor(Runnable::run);
        TripBaseFragment page = open("share_wechat_image", "img_url", image);
        assertNotNull(((ImageView) page.getView().findViewById(R.id.trip_img_center)).getDrawable());
        // Sharing inserts one row through the content resolver and then hands an intent to WeChat.
        // Closing leaves no page.
        page.getView().findViewById(R.id.trip_btn_share).performClick();
        Host.settle();
        assertEquals(1, shadowOf(Host.app().getContentResolver()).getInsertStatements().size());
        assertEquals(WECHAT, Host.handedOn.get(0).getPackage());
        page.getView().findViewById(R.id.trip_img_close).performClick();
        Host.settle();
        assertNull(Host.top());
    }

    @Test
    public void passwordDialogCopiesTheTextAndOpensWeChatOrCloses() {
        // The wechat_dialog type shows shareText. The go button copies it, opens WeChat and closes
        // the page.
        TripBaseFragment page = open("share_password", "type", "wechat_dialog", "shareText", "Lake words");
        assertEquals("Lake words", shown());
        page.getView().findViewById(R.id.share_taopassword_go).performClick();
        Host.settle();
        assertEquals("Lake words", Host.clipboardText());
        assertEquals(WECHAT, Host.handedOn.get(0).getPackage());
        assertNull(Host.top());

        // share_translucent with the same type closes on cancel without handing anything on. An
        // unknown type opens no page, and the intent count stays at one from the go button.
        open("share_translucent", "type", "wechat_dialog", "shareText", "Lake words").getView()
                .findViewById(R.id.share_taopassword_cancel).performClick();
        Host.settle();
        assertNull(Host.top());
        assertNull(open("share_translucent", "type", "other", "shareText", "Lake words"));
        assertEquals(1, Host.handedOn.size());
    }

    /** Starts WXEntryActivity the way WeChat does, with the message's bundle; returns it. */
    private static Activity fromWeChat(Bundle message) {
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = Host.app().getPackageName();
        args.targetClassName = "com.taobao.trip.wxapi.WXEntryActivity";
        args.content = "weixin://sendreq?appid=x";
        args.bundle = message;
        // The size is taken before sending, so the activity at that index is the one this send
        // started.
        int started = Host.started.size();
        assertTrue(MMessageActV2.send(Host.app(), args));
        Host.settle();
        return Host.started.get(started);
    }

    @Test
    public void entryActivityFinishesOnAResponseWithTheResultToastBeforeRelease() {
        Host.putSetting("env", "PRECAST");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode -2 is the SDK's user-cancel code. In PRECAST the cancel message is toasted, in
        // RELEASE no toast appears, and the activity finishes in both cases.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        assertTrue(fromWeChat(bundle).isFinishing());
        assertEquals(Host.app().getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());

        Host.putSetting("env", "RELEASE");
        ShadowToast.reset();
        assertTrue(fromWeChat(bundle).isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void entryActivityOpensTheMiniProgramsNativePageElseItsWebPage() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // params carries shareId as channel:track. The native page is expected to open with that
        // shareId, and a track event is expected to log t9 under the channel name.
        req.message.messageExt = "{\"h5_url\":\"" + link + "\",\"native_url\":\"page://community_publish?params="
                + Uri.encode("{\"shareId\":\"weixin_friend_miniProgram:t9\"}") + "\"}";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertTrue(fromWeChat(bundle).isFinishing());
        assertEquals("community_publish\nshareId=weixin_friend_miniProgram:t9", shown());
        assertTrue(ShadowLog.getLogsForTag("TripUserTrack").stream()
                .anyMatch(log -> log.msg.equals("original UT 5005 {\"track\":\"t9\"} weixin_friend_miniProgram null null")));

        // Native URLs with no shareId in params, one lacking params and one with empty params,
        // still open the native page.
        for (String noShareId : new String[]{"shareId=t9", "shareId=t9&params=" + Uri.encode("{}")}) {
            req.message.messageExt = "{\"native_url\":\"page://community_publish?" + noShareId + "\"}";
            bundle = new Bundle();
            req.toBundle(bundle);
            assertTrue(fromWeChat(bundle).isFinishing());
            assertTrue(shown(), shown().startsWith("community_publish"));
        }

        // With only h5_url, the web view page opens with that URL.
        req.message.messageExt = "{\"h5_url\":\"" + link + "\"}";
        bundle = new Bundle();
        req.toBundle(bundle);
        fromWeChat(bundle);
        assertTrue(shown(), shown().startsWith("act_webview\n") && shown().contains("url=" + link));
    }
}
