/*
 * Robolectric tests of the shareV2 panel page, run under native graphics so real PNG files decode.
 * They check which channel items the panel lists from the bundle and the remote config, and what
 * happens when one is clicked. A click hands on the channel's intent, sends the click report to a
 * local JDK HTTP server, logs a track event and closes the panel. The three closing areas are also
 * tested, as is a gift-activity banner from the fake AppServer that shows its texts and images and
 * opens its target.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.ui.ShareHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePanelTest {

    private static final String PAGE = "https://example.com/trip/westlake";

    @Before
    public void setUp() {
        Host.reset();
    }


    private static Activity open(Bundle bundle) {
        // Every test opens the panel here, and the assertion makes a test stop at once if the
        // active fragment is not ShareHomeFragment.
        PageHelper.getInstance().openPage(true, Host.app(), "shareV2", bundle, TripBaseFragment.Anim.none, true);
        Host.settle();
        Activity top = Host.top();
        assertTrue(((TripBaseActivity) top).getActiveFragment() instanceof ShareHomeFragment);
        return top;
    }

    private static Bundle share(String content) {
        // Base share data. Tests add channels, tips, images and reporting to it.
        Bundle bundle = new Bundle();
        bundle.putString("title", "West Lake");
        bundle.putString("content", content);
        bundle.putString("h5_url", PAGE);
        return bundle;
    }

    /** The item view (icon and title) whose title is the text. */
    private static View item(Activity top, String title) {
        ArrayList<View> found = new ArrayList<View>();
        // The first view with the text is the title, and its parent is the clickable item. get(0)
        // throws when no view shows the title.
        top.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    private static String png() throws IOException {
        // Writes a blank 40 by 30 ARGB PNG to a temp file and returns its path, which gives the
        // image loader a real local file.
        File file = File.createTempFile("preview", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void channelsFromBundleAndConfigAndAClickSharesTracksReportsAndCloses() throws Exception {
        // The config's channels are sms, qq_friend and weixin_friend, its sub channels are copy
        // and qrcode, and it renames sms to Text it.
        Host.putSetting("trip-share-common.message", "{\"channels\":[\"sms\",\"qq_friend\",\"weixin_friend\"],"
                + "\"subChannels\":[\"copy\",\"qrcode\"],\"channelConfigs\":{\"sms\":{\"title\":\"Text it\"}}}");
        final List<String> reports = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port. The handler records the method and URI and
        // answers 204 with no body (length -1).
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        http.start();
        Bundle bundle = share("Boat ride");
        // Of the four bundle channels, only sms (under its configured title) and then qrcode are
        // expected. qq_friend and the unknown name do not appear.
        bundle.putString("channels", "[\"qrcode\",\"qq_friend\",\"sms\",\"nosuch\"]");
        bundle.putString("tip_message", "Share and get a gift");
        bundle.putString("display_title", "Tell your friends");
        bundle.putString("click_report", "http://127.0.0.1:" + http.getAddress().getPort() + "/click?id=7");
        Activity top = open(bundle);
        // Texts in view order: display title, tip, channel items, then the cancel label.
        assertEquals(Arrays.asList("Tell your friends", "Share and get a gift", "Text it", "二维码", "取消"),
                Host.texts(top.getWindow().getDecorView()));

        item(top, "Text it").performClick();
        Host.settle();
        // The report arrives asynchronously, so the test polls up to 100 times at 20 ms, about two
        // seconds, before stopping the server.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(20);
        }
        http.stop(0);
        assertEquals(Arrays.asList("GET /click?id=7"), reports);
        assertTrue(top.isFinishing());
        Intent sms = Host.handedOn.get(0);
        // The SMS intent uses ACTION_SENDTO, and its body is the title, the content, then a short
        // URL from AppServer.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("West Lake Boat ride " + AppServer.SHORT_URL_PREFIX));
        boolean tracked = false;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("TripUserTrack")) {
            // The click must be logged under tag TripUserTrack with a message starting click
            // sms_text.
            tracked |= log.msg.startsWith("click sms_text ");
        }
        assertTrue(tracked);
    }

    @Test
    public void picturePanelOfANewUserShowsThePreviewAndTheDefaultChannels() throws Exception {
        // Empty content and tip, a local image, and only an unknown channel. The panel is expected
        // to show the image preview and list just QQ, whose package is installed.
        Host.install("com.tencent.mobileqq");
        Bundle bundle = share("");
        bundle.putStringArrayList("channels", new ArrayList<String>(Arrays.asList("nosuch")));
        bundle.putString("tip_message", "");
        bundle.putString("img_url", png());
        Activity top = open(bundle);
        assertEquals(View.VISIBLE, top.findViewById(R.id.scrollview_content).getVisibility());
        assertNotNull(((ImageView) top.findViewById(R.id.image_content)).getDrawable());
        assertEquals(Arrays.asList("QQ", "取消"), Host.texts(top.getWindow().getDecorView()));
    }

    @Test
    public void cancelDismissAreaAndBackgroundCloseThePanel() {
        // Each of the three views closes its own freshly opened panel.
        for (int id : new int[]{R.id.commonbiz_share_cancel_tv, R.id.commonbiz_share_pop_dismiss, R.id.share_main_root}) {
            Activity top = open(share("Boat ride"));
            top.findViewById(id).performClick();
            assertTrue(top.isFinishing());
        }
    }

    @Test
    public void bannerShowsTheGiftActivityAndItsIconOpensTheTarget() throws Exception {
        JSONObject banner = new JSONObject();
        // {shares} is filled with the share count, which is 0 for a page never shared.
        banner.put("title", "Shared {shares} times");
        banner.put("text", "Get a gift");
        banner.put("iconUrl", png());
        banner.put("backgroundUrl", png());
        banner.put("targetUrl", "https://example.com/gift");
        // The banner is stored under the http URL, while the bundle passes a scheme-relative URL
        // with a query. The banner still shows, so the lookup is expected to match the two.
        AppServer.putGiftActivity("http://example.com/trip/westlake", banner);
        Bundle bundle = share("Boat ride");
        bundle.putString("h5_url", "//example.com/trip/westlake?from=list");
        bundle.putBoolean("requestHuoDong", true);
        Activity top = open(bundle);
        assertEquals(View.VISIBLE, top.findViewById(R.id.share_home_rl_banner_layout).getVisibility());
        // The subtitle view is expected hidden, and the banner's title and text are the first two
        // texts shown.
        assertEquals(View.GONE, top.findViewById(R.id.share_home_tv_banner_subtitle).getVisibility());
        List<String> texts = Host.texts(top.getWindow().getDecorView());
        assertEquals(Arrays.asList("Shared 0 times", "Get a gift"), texts.subList(0, 2));
        ImageView icon = (ImageView) top.findViewById(R.id.share_home_tv_banner_right_image);
        assertNotNull(icon.getDrawable());
        // The background is expected to be a BitmapDrawable decoded from the local PNG.
        assertTrue(top.findViewById(R.id.share_home_tv_banner_background).getBackground() instanceof BitmapDrawable);

        // The icon opens the banner's targetUrl in the web view page.
        icon.performClick();
        Host.settle();
        assertEquals(Arrays.asList("act_webview\nurl=https://example.com/gift"),
                Host.texts(Host.top().getWindow().getDecorView()));
    }
}
