/*
 * Robolectric tests for the install fingerprint report and for gift share records. report opens a
 * bare page activity when none is on top. It records link visits on the app server under that
 * page's pixel ratio and resolution, then calls ReportFingerPrintHelper.report, so the server can
 * answer the report with the visited link. Each test then compares the reports the server received
 * and the texts of the page the answer opened. The gift test goes through the share service, a
 * password page and the share panel under changing logged-in users.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.FSharedPreferences;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.service.ReportFingerPrintHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GiftAndFingerprintTest {

    /**
     * The link visited, shared and opened across these tests.
     */
    private static final String URL = "https://example.com/trip/westlake";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static String texts() {
        return Host.texts(Host.top().getWindow().getDecorView()).toString();
    }

    /** Reports from the host's start page (a bare page activity); returns the device's JSON fields. */
    private static String report(String... visitedUrls) {
        if (Host.top() == null) {
            Host.app().startActivity(new Intent(Host.app(), TripBaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Host.settle();
        }
        DisplayMetrics metrics = Host.top().getResources().getDisplayMetrics();
        // The density and the heightxwidth pixel string are what the server matches the report
        // against.
        String ratio = String.valueOf(metrics.density);
        String resolution = metrics.heightPixels + "x" + metrics.widthPixels;
        for (String url : visitedUrls) {
            AppServer.recordLinkVisit(ratio, resolution, url);
        }
        ReportFingerPrintHelper.report();
        Host.settle();
        // Returns the end of the expected report JSON with this device's values.
        return "\"pixel_ratio\":\"" + ratio + "\",\"resolution\":\"" + resolution + "\"}";
    }

    @Test
    public void newInstallReportsAndOpensTheAnsweredWebPage() {
        String device = report(URL);
        // installType 0 with an empty lastOpenDate marks a new install.
        assertEquals("[{\"installType\":0,\"lastOpenDate\":\"\"," + device + "]", AppServer.getFingerprintReports().toString());
        assertEquals("[act_webview\nurl=" + URL + "]", texts());
        // The report stores the time the app was last opened.
        assertTrue(FSharedPreferences.getSharedPreferences("FINGER_PRINT").getLong("fp_lastOpenDate", 0) > 0);
    }

    @Test
    public void upgradeReportsAndOpensTheAnsweredNativePage() {
        // A stored older version name makes the report an upgrade, installType 2.
        Host.putSetting("last_version_name", "0.1");
        String device = report("page://community_publish?params={\"from\":\"link\"}");
        assertEquals("[{\"installType\":2,\"lastOpenDate\":\"\"," + device + "]", AppServer.getFingerprintReports().toString());
        assertEquals("[community_publish\nfrom=link]", texts());
    }

    @Test
    public void sameVersionReportsOnlyAfterNinetyDaysAway() throws Exception {
        String version = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName;
        Host.putSetting("last_version_name", version == null ? "" : version);
        // 91 days back, just over the ninety-day limit.
        long away = System.currentTimeMillis() - 91L * 24 * 60 * 60 * 1000;
        FSharedPreferences.getSharedPreferences("FINGER_PRINT").edit().putLong("fp_lastOpenDate", away).commit();
        String device = report();
        // The report sends the last open date as yyyyMMdd.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date(away));
        assertEquals("[{\"installType\":1,\"lastOpenDate\":\"" + date + "\"," + device + "]", AppServer.getFingerprintReports().toString());
        report(); // the open time was just recorded: nothing is sent
        assertEquals(1, AppServer.getFingerprintReports().size());
    }

    @Test
    public void giftSharesAndOpensAreRecordedAndAnsweredToThePanel() {
        JSONObject banner = new JSONObject();
        banner.put("title", "Share gift");
        banner.put("text", "{shares} shares, {opens} opens");
        AppServer.putGiftActivity(URL, banner);
        LoginManager.getInstance().login("u1", "u1", null);
        // Preloads a share with two channels; execute_share then picks one.
        Host.send("share_service", "preload_share", JSON.parseObject("{\"share_data\":{\"title\":\"West Lake\","
                + "\"content\":\"Boat ride\",\"h5_url\":\"" + URL + "\",\"channels\":[\"copy\",\"sms\"]}}"));
        Host.send("share_service", "execute_share", JSON.parseObject("{\"channel\":\"sms\"}"));
        // The SMS share leaves no record; the copy share below does.
        assertEquals("{\"shares\":[],\"opens\":[]}", AppServer.getGiftRecord(URL).toJSONString());
        Host.send("share_service", "execute_share", JSON.parseObject("{\"channel\":\"copy\"}"));

        LoginManager.getInstance().login("u2", "u2", null);
        Bundle password = new Bundle();
        password.putString("passwordText", "West Lake");
        password.putString("url", URL);
        password.putString("userId", "u1");
        // u2 opens u1's password page, which records the open with both users.
        PageHelper.getInstance().openPage(true, Host.app(), "show_password", password, TripBaseFragment.Anim.none, true);
        Host.settle();
        assertEquals("{\"shares\":[\"u1\"],\"opens\":[{\"shareUser\":\"u1\",\"user\":\"u2\"}]}",
                AppServer.getGiftRecord(URL).toJSONString());

        LoginManager.getInstance().login("u1", "u1", null);
        Bundle panel = new Bundle();
        panel.putString("h5_url", URL);
        panel.putBoolean("requestHuoDong", true);
        PageHelper.getInstance().openPage(true, Host.app(), "shareV2", panel, TripBaseFragment.Anim.none, true);
        Host.settle();
        // The panel fills the {shares} and {opens} placeholders from the record.
        assertTrue(texts(), texts().contains("1 shares, 1 opens"));
    }
}
