/*
 * Robolectric tests for bringing a share back from the clipboard. They cover a consume call, the
 * app's foreground broadcast, the clipboard intent service and a first install, and check which
 * page or dialog PasswordTest.shown reports. A test of RoundImageView drawing is also included.
 * setUp runs PasswordTest's setup, clears the ConfigHelper preferences, reloads the config and
 * clears the remembered copy code, so no test starts with a code copied by this app. generated
 * asks the app's TaoPasswordGenerator for a real password text, which the keep listener stores in
 * the one-element array text.
 */
package com.taobao.trip.share;

import static com.taobao.trip.share.PasswordTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.taobao.taopassword.data.TPShareContent;
import com.taobao.trip.common.app.UIHelper;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.service.FirstInstallHelper;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.shareclipboard.ConsumerServiceImpl;
import com.taobao.trip.share.ui.shareclipboard.ShareClipBoardIntentService;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordListener;
import com.taobao.trip.share.ui.shareclipboard.password.TaoPasswordGenerator;
import com.taobao.trip.share.ui.widget.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    /**
     * Written by keep.onSuccess and read after Host.settle; onFailed leaves the earlier value in
     * place.
     */
    private final String[] text = new String[1];
    private final PasswordListener keep = new PasswordListener() {
        @Override
        public void onSuccess(String password, String shareText) {
            text[0] = shareText;
        }

        @Override
        public void onFailed(String msg) {
        }
    };

    @Before
    public void setUp() {
        new PasswordTest().setUp();
        ConfigHelper.getPreferences().edit().clear().commit();
        ConfigHelper.loadConfig();
        ConfigHelper.clearCopyCode();
    }

    /** The share text that the app's password generator formats for a password of the link. */
    private String generated(String title, String url) {
        TPShareContent content = new TPShareContent();
        content.setBizId("hanglv_new");
        content.setTitle(title);
        content.setText(title);
        content.setUrl(url);
        // Business id and template match what the app's own passwords use, so the text has the
        // same layout.
        content.templateId = "common";
        new TaoPasswordGenerator().generate(Host.app(), content, keep);
        // Lets the generator's callback run before the stored text is read.
        Host.settle();
        return text[0];
    }

    /** The app name that the generator's text asks to open; this app's passwords carry it. */
    private String appName() {
        // Keeps only the text between the two marker characters of a generated password.
        return generated("Lake", "https://example.com/lake").replaceAll(".*\uD83D\uDC49(.+)\uD83D\uDC48.*", "$1");
    }

    private static void foreground() {
        // The broadcast named after the package plus ".foreground" is what triggers the clipboard
        // check here.
        UIHelper.getLocalBroadcastManager().sendBroadcast(new Intent(Host.app().getPackageName() + ".foreground"));
        Host.settle();
    }

    private static void clipboardService() {
        Intent intent = new Intent(ShareClipBoardIntentService.CLIPBOARD_CONSUMER_ACTION);
        // Runs the service's handleIntent directly with the consumer action, without starting a
        // real service.
        Robolectric.buildIntentService(ShareClipBoardIntentService.class, intent).create().handleIntent();
        Host.settle();
    }

    @Test
    public void appPasswordAtStartOpensTheDialogUnlessCopiedHere() {
        // The server's banner config for clipboard shares, empty here; the test then checks that
        // consume stored it in the database.
        AppServer.putContent("foundation_clipboard_share", "{\"banner\":[]}");
        Host.putSetting("trip-share.clipboard_notification", "true");
        Host.putSetting("trip_share_config2", "{\"version_v7_4_0\":{\"alitrip_password_mark\":\"#\"}}");
        String title = ConfigHelper.getTitle();
        // Replaces the first character of the title with 【 and the app name, the form this app's
        // passwords carry.
        String marked = "【" + appName() + title.substring(1);
        new PasswordHelper("Lake", "Boat ride", null, null, "page://act_webview?params={\"url\":\"https://example.com/lake\"}",
                "http://s.localhost/b").requestPassword(keep);
        Host.settle();
        Host.setClipboard(text[0].replace(title, marked));
        new ConsumerServiceImpl().consume();
        Host.settle();
        // Nothing is shown while the copy code from this app is still remembered.
        assertNull(shown());
        assertEquals("{\"banner\":[]}", DBManager.getInstance().getValueFromKey("foundation_clipboard_share"));
        assertTrue(ConfigHelper.clipboardNotification);

        // After clearing the remembered code, the same clipboard text opens the dialog on the next
        // foreground.
        ConfigHelper.clearCopyCode();
        foreground();
        assertEquals("show_password[Lake，Boat ride , 取消, 立即查看]", shown());
        Host.top().findViewById(R.id.tv_btn_ok).performClick();
        Host.settle();
        assertEquals("act_webview[act_webview\nurl=https://example.com/lake]", shown());
    }

    @Test
    public void libraryPasswordAndBannerTextOpenTheDialog() {
        String name = appName();
        AppServer.putContent("foundation_clipboard_share", "{\"banner\":[{\"text\":\"【" + name
                + "】Spring gift\",\"message\":\"Open your gift\",\"url\":\"page://gift\"}]}");
        // A password in the library's ￥ form that consume alone does not show.
        Host.setClipboard(name + " ￥AbCdEfGh12￥");
        new ConsumerServiceImpl().consume();
        Host.settle();
        assertNull(shown());

        // Logged in as u1 while generating, so the password records u1 as the sharer; logging out
        // before foreground keeps the later open anonymous.
        LoginManager.getInstance().login("u1", "u1", null);
        Host.setClipboard(generated("Tea fields", "https://example.com/tea"));
        LoginManager.getInstance().login(null, null, null);
        foreground();
        assertEquals("show_password[Tea fields, 取消, 立即查看]", shown());
        assertTrue(AppServer.getGiftRecord("https://example.com/tea").toString().contains("\"shareUser\":\"u1\""));
        Host.top().finish();

        // Text matching a server banner opens the dialog with the banner's message.
        Host.setClipboard("【" + name + "】Spring gift");
        foreground();
        assertEquals("show_password[Open your gift, 取消, 立即查看]", shown());
    }

    @Test
    public void clipboardServiceShowsTheBannerOrTheDialogAndSkipsDenied() {
        Host.putSetting("trip-share.clipboard_notification", "true");
        ConfigHelper.loadConfig();
        String password = generated("Lake", "https://example.com/lake");
        Host.setClipboard(password);
        clipboardService();
        // The banner is the last view added to the window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService("window"))).getViews();
        View banner = views.get(views.size() - 1);
        assertEquals("[" + ConfigHelper.getTitle() + ", Lake]", Host.texts(banner).toString());
        banner.performClick();
        Host.settle();
        assertTrue(shown(), shown().startsWith("act_webview[act_webview\nurl=https://example.com/lake?sm="));
        // Opening the page from the banner empties the clipboard.
        assertEquals("", Host.clipboardText());
        // Nine seconds later the banner has been removed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService("window"))).getViews().contains(banner));

        // With the notification setting off, the service shows the dialog instead of a banner.
        Host.putSetting("trip-share.clipboard_notification", "false");
        ConfigHelper.loadConfig();
        Host.setClipboard(password);
        clipboardService();
        assertEquals("show_password[Lake, 取消, 立即查看]", shown());
        Host.top().findViewById(R.id.tv_btn_cancle).performClick();
        Host.setClipboard(password);
        // After cancelling, the same password shows no new dialog; the web page opened from the
        // banner stays on top.
        clipboardService();
        assertTrue(shown(), shown().startsWith("act_webview"));
    }

    @Test
    public void configWithoutAMarkLeavesTheCodeBareAndAYuanMarkedCodeStillOpensTheDialog() {
        // A config without alitrip_password_mark.
        Host.putSetting("trip_share_config2", "{\"version_v7_4_0\":{}}");
        String marked = "【" + appName() + ConfigHelper.getTitle().substring(1);
        new PasswordHelper("Lake", "Boat ride", null, null, "page://act_webview?params={\"url\":\"https://example.com/lake\"}",
                "http://s.localhost/b").requestPassword(keep);
        Host.settle();
        String code = text[0].replaceAll("(?s).*\\| http://s.localhost/b \\|(.*)（.*", "$1");
        // A missing mark must not appear as "null" in the text.
        assertFalse(text[0], text[0].contains("null"));
        // Wraps the bare code in ￥ marks, the form that must still open the dialog.
        Host.setClipboard(text[0].replace(ConfigHelper.getTitle(), marked).replace(code, "￥" + code + "￥"));
        ConfigHelper.clearCopyCode();
        new ConsumerServiceImpl().consume();
        Host.settle();
        assertEquals("show_password[Lake，Boat ride , 取消, 立即查看]", shown());
        Host.top().findViewById(R.id.tv_btn_ok).performClick();
        Host.settle();
        assertEquals("act_webview[act_webview\nurl=https://example.com/lake]", shown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundImageKeepsItsShapeAndRedrawsANewImageOrSize() {
        // Robolectric builds the attribute set that makes the view round.
        RoundImageView view = new RoundImageView(Host.app(), Robolectric.buildAttributeSet().addAttribute(R.attr.type, "round").build());
        view.setImageBitmap(solid(Color.RED));
        view.layout(0, 0, 100, 100);
        Bitmap shown = draw(view, 100);
        // A transparent pixel near the top edge and a red centre show the round shape.
        assertEquals(0, Color.alpha(shown.getPixel(50, 10)));
        assertEquals(Color.RED, shown.getPixel(50, 50));
        view.setImageBitmap(solid(Color.BLUE));
        // A new image is drawn without a new layout.
        assertEquals(Color.BLUE, draw(view, 100).getPixel(50, 50));
        view.layout(0, 0, 200, 200);
        // After growing to 200x200 the new size is drawn in full.
        assertEquals(Color.BLUE, draw(view, 200).getPixel(150, 100));
    }

    /** A 100x50 image of one colour. */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap draw(View view, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void firstStartOpensTheCopiedPageOnce() {
        // Prefix from the package name's second segment plus "travel;": for a package "a.b.c" it
        // is "btravel;".
        String prefix = Host.app().getPackageName().split("\\.")[1] + "travel;";
        Host.setClipboard(prefix + "https://example.com/lake;sms");
        FirstInstallHelper.handleFirstInstall(Host.app());
        Host.settle();
        assertEquals("act_webview[act_webview\nurl=https://example.com/lake]", shown());
        assertEquals("", Host.clipboardText());

        Host.top().finish();
        Host.setClipboard(prefix + "https://example.com/tea;sms");
        FirstInstallHelper.handleFirstInstall(Host.app());
        Host.settle();
        // A second first-install call does not open the newly copied page.
        assertNull(shown());
    }
}
