/*
 * Robolectric tests of the share-password flow. A PasswordHelper for one lake trip requests a
 * password in copy or Alipay mode. The test then checks the toast, the clipboard text and the
 * intent handed on, and asks the fake AppServer to resolve what was copied back to its target.
 * Other tests register a custom result class with the password library, drive the trippwd channel
 * of the share service through its chooser page, and open the show_password dialog from a bundle.
 * Each test starts from Host.reset, and actions that post work are followed by Host.settle before
 * their effects are asserted.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.taopassword.data.TPResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.get.TaoPasswordController;
import com.taobao.taopassword.init.TaoPasswordInit;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordHelper;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordShareType;
import com.taobao.trip.share.ui.widget.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;
import server.PasswordApis;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** Also forgets the pages, receivers and share helper that earlier tests left behind with their application. */
    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Opens the page with no animation and settles, so the page is on top before the caller
     * inspects it.
     */
    static void open(String page, Bundle bundle) {
        PageHelper.getInstance().openPage(true, Host.app(), page, bundle, TripBaseFragment.Anim.none, true);
        Host.settle();
    }

    /** The page on top and its texts, or null. */
    static String shown() {
        Activity top = Host.top();
        // The cast assumes the app's own base activity. The texts list is appended to the page
        // name, giving for example show_password[Boat ride, 取消, 立即查看].
        return top == null ? null : ((TripBaseActivity) top).getPageName() + Host.texts(top.getWindow().getDecorView());
    }

    private static PasswordHelper lake(String jumpUrl, String configKey) {
        return new PasswordHelper("Lake", "Boat ride", null, jumpUrl, configKey, "http://s.localhost/a");
    }

    /**
     * Returns the regex matched against the clipboard, so group(1) is the copied password or share
     * code. The extra 20 ms on the main looper runs delayed main-thread work before the copy toast
     * is read.
     */
    private static Matcher copied(String jumpUrl, String configKey, String regex) {
        lake(jumpUrl, configKey).requestPassword(PasswordShareType.ShareTypeCopy);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        Matcher matcher = Pattern.compile(regex).matcher(Host.clipboardText());
        // The clipboard text is the failure message, so a mismatch shows what was actually copied.
        assertTrue(Host.clipboardText(), matcher.find());
        return matcher;
    }

    @Test
    public void passwordComesFromTheServerOrIsAMarkedShareCodeAndGoesWhereItsTypeSays() {
        JSONObject params = new JSONObject();
        // With a jump URL the copied text is 【title】￥password￥ followed by the short link.
        // group(1) keeps the ￥ marks, and the server query must answer the jump URL with an sm
        // parameter appended.
        params.put("passwordContent", copied("https://example.com/lake", null, "【Boat ride】(￥\\w+￥) http://s.localhost/a$").group(1));
        assertTrue(AppServer.call(PasswordApis.QUERY_API, params).getString("url")
                .startsWith("https://example.com/lake?sm="));

        Host.putSetting("trip_share_config2", "{\"version_v7_4_0\":{\"alitrip_password_mark\":\"#\"}}");
        String regex = "^Lake，Boat ride \\| http://s.localhost/a \\|#(\\w+)#.*" + ConfigHelper.getTitle() + "$";
        params.put("shareCode", copied(null, "page://lake", regex).group(1));
        assertEquals("page://lake", AppServer.call(AppServer.RECOVER_SHARE_CODE_API, params).getString("result"));

        // With that package installed, the Alipay type hands it an intent whose text extra carries
        // the 【title】￥ password text.
        Host.install("com.eg.android.AlipayGphone");
        lake("https://example.com/lake", null).requestPassword(PasswordShareType.ShareTypeAlipay);
        Host.settle();
        assertEquals("com.eg.android.AlipayGphone", Host.handedOn.get(0).getPackage());
        assertTrue(Host.handedOn.get(0).getStringExtra("text").contains("【Boat ride】￥"));
    }

    /** The result class of a template of the app's own, as registered with the password library. */
    public static class TripResult extends TPResult {
        /**
         * Expected to hold the title given when the template's password was generated.
         */
        public String title;
    }

    @Test
    public void aRegisteredTemplateIsAnsweredInItsOwnClass() throws Exception {
        // Registers TripResult for the template id trip. The entry is removed right after settling
        // and before the asserts, so a failing assert cannot leave it in the map for later tests.
        TaoPasswordInit.getTemplateClassMap().put("trip", TripResult.class);
        String password = AppServer.call(PasswordApis.GENERATE_API, JSONObject.parseObject(
                "{\"templateId\":\"trip\",\"title\":\"Lake\",\"url\":\"https://example.com/lake\"}")).getString("password");
        final List<TPResult> results = new ArrayList<TPResult>();
        TaoPasswordItem item = new TaoPasswordItem();
        // The password sits after other text. The result's password field is expected to be the
        // whole item text, not only the password.
        item.text = "Boat ride " + password;
        TaoPasswordController.getInstance().request(Host.app(), item, new TaoPasswordLifeCircleListener() {
            public void onCheckStart() {}
            public void onCheckFinish(String type) {}
            public void onRequestStart() {}
            // The list is final so the anonymous listener can add to it, and only the finish
            // callback records anything.
            public void onRequestFinish(TPResult result) { results.add(result); }
            public void onRequestCancel() {}
        }, "ttid");
        Host.settle();
        TaoPasswordInit.getTemplateClassMap().remove("trip");
        // This cast fails if the library did not use the registered class.
        TripResult result = (TripResult) results.get(0);
        assertEquals("Lake", result.title);
        assertEquals("https://example.com/lake", result.url);
        assertEquals(item.text, result.password);
    }

    @Test
    public void passwordChannelCopiesItAndOpensTheChatApps() {
        Host.install("com.tencent.mobileqq");
        // preload_share stores the share data, then execute_share acts on it with channel trippwd.
        // The clipboard is read right after, with no settle in between.
        Host.send("share_service", "preload_share", JSONObject.parseObject(
                "{\"share_data\":{\"title\":\"Lake\",\"content\":\"Boat ride\",\"h5_url\":\"https://example.com/lake\"}}"));
        Host.send("share_service", "execute_share", JSONObject.parseObject("{\"channel\":\"trippwd\"}"));

        String text = Host.clipboardText();
        assertTrue(text, text.matches(".*【Boat ride】￥\\w+￥ http://s\\.localhost/\\w+"));
        // The chooser page is expected to list the copied text first among its texts.
        assertTrue(shown(), shown().startsWith("Share_Password_Channel_Select[" + text + ", "));
        // WeChat is not installed here, so to_weixin is expected to toast and hand nothing on.
        Host.top().findViewById(R.id.to_weixin).performClick();
        Host.settle();
        assertTrue(ShadowToast.getLatestToast() != null && Host.handedOn.isEmpty());
        Host.top().findViewById(R.id.to_qq).performClick();
        Host.settle();
        // The to_qq button hands an intent to the installed package, and the chooser closes,
        // leaving no page on top.
        assertEquals("com.tencent.mobileqq", Host.handedOn.get(0).getComponent().getPackageName());
        assertEquals(null, shown());
    }

    @Test
    public void passwordDialogShowsOpensAndRemembersDenial() {
        // The user logged in is u2, while the bundle names u1 as the sharer. The gift record is
        // expected to name u1.
        LoginManager.getInstance().login("u2", "u2", null);
        Bundle bundle = new Bundle();
        bundle.putString("passwordText", "Boat ride");
        bundle.putString("passwordKey", "K1");
        // The spaces around the URL are expected to be trimmed before the web page opens.
        bundle.putString("url", " https://example.com/lake ");
        bundle.putString("userId", "u1");
        bundle.putString("isPopup", "true");
        // The clipboard holds the password key, and showing the dialog is expected to empty it.
        Host.setClipboard("K1");
        open("show_password", bundle);
        assertEquals("show_password[Boat ride, 取消, 立即查看]", shown());
        // Without imageUrl the upper area holds one child. With an image that child is a
        // RoundImageView, as checked below.
        assertEquals(1, ((ViewGroup) Host.top().findViewById(R.id.share_show_password_ll_above_layout)).getChildCount());
        assertEquals("", Host.clipboardText());
        assertTrue(AppServer.getGiftRecord("https://example.com/lake").toString().contains("\"shareUser\":\"u1\""));
        Host.top().findViewById(R.id.tv_btn_ok).performClick();
        Host.settle();
        // The URL must be followed by a line break or the closing bracket, which proves the
        // trimming. The poplayer parameters must be present, with the config URL-encoded (%7B is
        // an encoded brace).
        assertTrue(shown(), shown().matches("(?s)act_webview.*\nurl=https://example.com/lake[\n\\]].*")
                && shown().contains("poplayer-callmethod=true") && shown().contains("poplayer-config=%7B"));

        // This reopen is not inspected. The next one, with new text and an image URL built from a
        // drawable resource, is the dialog under test.
        open("show_password", bundle);
        bundle.putString("passwordText", "Tea fields");
        bundle.putString("imageUrl", SchemeInfo.a(R.drawable.share_show_bg_default));
        open("show_password", bundle);
        Activity dialog = Host.top();
        assertEquals("show_password[Tea fields, 取消, 立即查看]", shown());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.share_show_password_ll_above_layout)).getChildAt(0) instanceof RoundImageView);
        // Cancel finishes the dialog and records the key K1 as denied.
        dialog.findViewById(R.id.tv_btn_cancle).performClick();
        assertTrue(dialog.isFinishing() && ConfigHelper.isDenyCode("K1"));
    }
}
