/*
 * Runs one job against an input JSON inside a single Robolectric test. The job comes from the job
 * property (default page) and the input from the file named by the input property; without it the
 * input is {}. The order is fixed: reset, then seed settings, installed packages, user, gift
 * activity, permissions and clipboard. For message and entry jobs a first page is started, then
 * the job runs. A final settle lets what the job started finish, and report prints handed-on
 * intents, the latest toast, the clipboard and the top page. An unknown job or entry throws
 * IllegalArgumentException after seeding is done.
 */
package com.taobao.trip.share;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.service.FirstInstallHelper;
import com.taobao.trip.share.service.ReportFingerPrintHelper;
import com.taobao.trip.share.ui.shareclipboard.ConsumerServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import server.AppServer;

/**
 * The host example: does the host's part for one job, then prints what came back.
 * mvn -B -ntp test -Dtest=HostExample -Djob=page -Dinput=examples/share_panel.json
 * Jobs: page (open a page with a bundle), message (send a FusionMessage to a service's actor),
 * activity (start one of the manifest's activities with an intent), entry (a start-up entry:
 * clipboard, first_install, fingerprint). Input: a JSON file, see examples/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        String job = System.getProperty("job", "page");
        String file = System.getProperty("input", "");
        // With an empty input every getter below returns null, so each seeding step is skipped.
        JSONObject input = JSON.parseObject(file.isEmpty() ? "{}"
                : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Host.reset();
        JSONObject settings = input.getJSONObject("settings");
        if (settings != null) {
            // getString turns a non-string value into its text, so a nested object or number is
            // stored as its JSON text.
            for (String key : settings.keySet()) {
                Host.putSetting(key, settings.getString(key));
            }
        }
        if (input.getJSONArray("installed") != null) {
            for (Object packageName : input.getJSONArray("installed")) {
                Host.install(String.valueOf(packageName));
            }
        }
        if (input.getString("user") != null) {
            // The same string fills both of login's first two arguments, and the third is left
            // null.
            LoginManager.getInstance().login(input.getString("user"), input.getString("user"), null);
        }
        JSONObject gift = input.getJSONObject("gift_activity");
        if (gift != null) {
            // Gift-activity data goes to the test server before any page can ask for it.
            AppServer.putGiftActivity(gift.getString("url"), gift.getJSONObject("banner"));
        }
        if (input.getJSONArray("granted") != null) {
            // Robolectric treats permissions as denied until granted, so only the listed ones pass
            // checks.
            shadowOf(Host.app()).grantPermissions(input.getJSONArray("granted").toArray(new String[0]));
        }
        if (input.getString("clipboard") != null) {
            Host.setClipboard(input.getString("clipboard"));
        }
        if ("message".equals(job) || "entry".equals(job)) {
            // the host's own first page is up before it sends messages or runs start-up entries
            Host.app().startActivity(new Intent(Host.app(), TripBaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Settling here launches that first page through Host, so the fingerprint entry below
            // can read the display from Host.top().
            Host.settle();
        }
        if ("page".equals(job)) {
            // The page opened here is picked up and built by the final settle.
            PageHelper.getInstance().openPage(true, Host.app(), input.getString("page"),
                    Host.bundle(input.getJSONObject("bundle")), TripBaseFragment.Anim.none, true);
        } else if ("message".equals(job)) {
            // "messages": several messages sent in turn, e.g. a preload before an execute
            JSONArray messages = input.getJSONArray("messages");
            // Without a "messages" array the input object itself is the one message, with service,
            // actor and params at top level. Each message is sent and settled before the next, so
            // a later one sees state left by earlier ones.
            for (Object item : messages != null ? messages : Collections.singletonList(input)) {
                JSONObject each = (JSONObject) item;
                FusionMessage message = Host.send(each.getString("service"), each.getString("actor"),
                        each.getJSONObject("params"));
                System.out.println("response: " + (message.isFailed() ? "error " + message.getErrorMsg()
                        : message.getResponseData()));
            }
        } else if ("activity".equals(job)) {
            // The intent is explicit, naming a class of this app, so launch builds it rather than
            // handing it on.
            Intent intent = new Intent(input.getString("action"));
            intent.setComponent(new ComponentName(Host.app(), input.getString("activity")));
            if (input.getString("data") != null) {
                // setData and setType each clear the other, so when both are given they must go in
                // one setDataAndType call.
                intent.setDataAndType(Uri.parse(input.getString("data")), input.getString("type"));
            } else {
                intent.setType(input.getString("type"));
            }
            intent.putExtras(Host.bundle(input.getJSONObject("extras")));
            // The intent is started from the application context, which on Android needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Host.app().startActivity(intent);
        } else if ("entry".equals(job)) {
            String entry = input.getString("entry");
            if ("clipboard".equals(entry)) {
                new ConsumerServiceImpl().consume();
            } else if ("first_install".equals(entry)) {
                FirstInstallHelper.handleFirstInstall(Host.app());
            } else if ("fingerprint".equals(entry)) {
                // link_visit: a share link opened earlier on a device of this screen
                if (input.getString("link_visit") != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Host.top().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The screen is recorded as density and "height x width"; a 1920-high,
                    // 1080-wide display gives "1920x1080".
                    AppServer.recordLinkVisit(String.valueOf(metrics.density),
                            metrics.heightPixels + "x" + metrics.widthPixels, input.getString("link_visit"));
                }
                ReportFingerPrintHelper.report();
            } else {
                throw new IllegalArgumentException("unknown entry " + entry);
            }
        } else {
            throw new IllegalArgumentException("unknown job " + job);
        }
        Host.settle();
        report();
    }

    /**
     * Prints every intent handed to other apps with its extras, then the latest toast if one was
     * shown, then the clipboard, printing null when it is empty. If a page is still running, it
     * also prints the page's class and visible texts and writes its screen to
     * target/host-example.png under the working directory, replacing the last run's file.
     */
    private static void report() throws Exception {
        for (Intent intent : Host.handedOn) {
            System.out.println("handed on: " + intent + " extras " + intent.getExtras());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("clipboard: " + Host.clipboardText());
        Activity top = Host.top();
        if (top != null) {
            System.out.println("page: " + top.getClass().getName());
            System.out.println("texts: " + Host.texts(top.getWindow().getDecorView()));
            File png = new File("target/host-example.png");
            Host.savePng(top, png);
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }
}
