/*
 * Runs this app's pages under Robolectric and records where each started intent went. An intent
 * for one of this app's activities becomes a built activity in started, and any other intent is
 * added to handedOn. Both lists are static and shared by every caller in the process; reset
 * empties them and also clears the router's page stack, the test server, the login and cached
 * singletons. settle is the pump that send, the tests and the example call after acting, so queued
 * main-thread work and launched pages are done before anything is read. The other helpers seed
 * settings, packages, clipboard and bundles, and read results back as text lists or a PNG.
 */
package com.taobao.trip.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.api.FusionBus;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.share.ui.utils.AlipayShareHelper;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.taobao.trip.share.ui.utils.WeiboShareHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host's part for tests and the host example: runs the pages this bundle starts, and reads what they show. */
public final class Host {

    /** Intents the bundle handed to other apps, in order. */
    public static final List<Intent> handedOn = new ArrayList<Intent>();
    /** Activities of this app that were started and are running, in order. */
    public static final List<Activity> started = new ArrayList<Activity>();

    /**
     * Only static members are used, so no instance is made.
     */
    private Host() {
    }

    /** Forgets what earlier tests started, stored on the server or signed in. */
    public static void reset() {
        handedOn.clear();
        // Finishing each leftover page marks it finishing, so a later top() call that still held
        // it would skip it.
        for (Activity activity : started) {
            activity.finish();
        }
        started.clear();
        // The router keeps its own record of running activities; each one it lists is reported
        // destroyed, so pages from an earlier test are not counted as running.
        for (Activity activity : com.taobao.trip.common.app.router.RunningPageStack.getActivities()) {
            com.taobao.trip.common.app.router.RunningPageStack.getInstance().onActivityDestroyed(activity);
        }
        // Data the test server stored for one test must not reach the next.
        server.AppServer.reset();
        // Passing null for every argument is how this code drops the signed-in user.
        com.taobao.trip.login.LoginManager.getInstance().login(null, null, null);
        // one application a process in the host; a test has its own, so what holds the last one goes
        ReflectionHelpers.setStaticField(AlipayShareHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WeiboShareHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WeChatShareHelper.class, "instance", null);
        // LocalBroadcastManager's singleton keeps the application context it was first built with.
        // Nulling it makes the next getInstance bind to this test's application. Clearing
        // FileProvider's cache of path strategies on the next line does the same for file URIs.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Every helper goes through this one Robolectric application, so settings, clipboard, packages
     * and started activities all refer to the same instance.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and background work settle, starting this app's activities as they are asked for. */
    public static void settle() {
        // Each of at most 40 rounds advances the paused main looper by 25 ms of simulated time. A
        // round then either launches one started intent and goes straight to the next round, or
        // sleeps 25 ms of real time. So one call covers at most 1 s of looper time. A final idle
        // then runs whatever is already due, without moving the clock further.
        for (int round = 0; round < 40; round++) {
            // Tasks posted with a delay run only once the simulated clock passes their time;
            // idleFor moves that clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // getNextStartedActivity removes the intent it returns, so each startActivity is
            // launched or handed on exactly once.
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                launch(intent);
                continue;
            }
            // The real sleep gives background threads time to post their results back to the main
            // looper before the next round.
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once, skipping the final idle.
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only an explicit intent whose package is this app's is built here. An implicit intent,
        // or one naming another package such as com.tencent.mm, goes to handedOn.
        if (component != null && component.getPackageName().equals(app().getPackageName())) {
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // setup() drives the activity through create, start, resume and visible, so its
                // views are laid out before it is recorded.
                started.add(Robolectric.buildActivity(cls, intent).setup().get());
                return;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        handedOn.add(intent);
    }

    /** The activity started last that is still running, or null. */
    public static Activity top() {
        // The scan runs from the newest entry backwards. After the newest page calls finish(), the
        // one started before it becomes top.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return null;
    }

    /**
     * A fastjson JSONObject is itself a Map<String, Object>, so parsed params can be passed
     * straight in. The settle after sending lets responses posted to the main looper land before
     * the caller reads the message.
     */
    public static FusionMessage send(String service, String actor, Map<String, Object> params) {
        FusionMessage message = new FusionMessage(service, actor);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            message.setParam(param.getKey(), param.getValue());
        }
        FusionBus.getInstance(app()).sendMessage(message);
        settle();
        return message;
    }

    /**
     * The setting travels as a FusionMessage carrying "key" and "value" params. Tests use it for
     * values such as the trip-share-common.message config.
     */
    public static void putSetting(String key, String value) {
        FusionMessage message = new FusionMessage();
        message.setParam("key", key);
        message.setParam("value", value);
        DBManager.getInstance().addorUpdateValue(message);
    }

    /** An installed app as on a device: it can be launched and takes shared text. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        // The component's class need not exist; the shadow package manager only records it so
        // queries can resolve to it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Only a malformed MIME type throws here, so the checked exception becomes an
            // unchecked one.
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packageManager.addIntentFilterForActivity(component, send);
    }

    public static void setClipboard(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("", text));
    }

    public static String clipboardText() {
        ClipData clip = clipboard().getPrimaryClip();
        // With no clip, or a clip with no items, the result is null. Otherwise the first item's
        // text goes through String.valueOf, so an item with null text gives the string "null".
        return clip == null || clip.getItemCount() == 0 ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** A bundle of the JSON object's values: strings, booleans, numbers, string lists. */
    public static Bundle bundle(JSONObject json) {
        Bundle bundle = new Bundle();
        // An absent object, for example what getJSONObject returns for a missing key, gives an
        // empty bundle, so callers need no null check.
        if (json == null) {
            return bundle;
        }
        // Take {"n":1,"d":2.5,"l":[1,"x"],"z":null}. It gives int n=1, string d="2.5", the list
        // l=["1","x"], and no entry for z. Longs, decimals and nested objects fall through to
        // toString and are stored as strings.
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<String>();
                for (Object item : (JSONArray) value) {
                    list.add(String.valueOf(item));
                }
                bundle.putStringArrayList(entry.getKey(), list);
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE cuts off its whole subtree, even children marked
        // visible.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view's own text is added before its children's, and empty texts are left out. For a
        // layout holding TextView "A", a GONE group with "B", and an empty TextView, the result is
        // ["A"].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at an exact 1080×1920, whatever the display is,
        // so every capture has the same size. The ARGB_8888 bitmap is then written as lossless
        // PNG, where the quality argument has no effect. An existing file is overwritten.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
