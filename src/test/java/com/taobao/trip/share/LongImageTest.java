/*
 * Tests the long-image share flow under Robolectric: the share panel offers its long-image entry
 * only with a long_image config; the long-figure page shows captures and a QR code, then hands the
 * image to com.tencent.mm; the capture waits for every picture; saving asks for storage
 * permission; and a web capture page allows saving only after its page has loaded. Each test
 * starts from Host.reset and runs image loads inline unless it replaces the executor. Pages open
 * through open(), which settles and returns the top page. waitFor keeps settling until a condition
 * holds. The last test registers Album under the "media" authority so gallery inserts reach it.
 */
package com.taobao.trip.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.phenix.intf.Phenix;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.ui.ShareLongFigureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongImageTest {

    /**
     * %s takes a JSON array of image paths; "[]" yields a goods object whose images list is empty.
     */
    private static final String SHARE_CONFIG = "{\"type\":[\"goods\"],\"goods\":{\"title\":\"Lake tour\","
            + "\"highlight\":\"Boats at dusk\",\"h5_url\":\"https://example.com/lake\",\"images\":%s}}";

    @Before
    public void setUp() {
        Host.reset();
        // Runnable::run makes each image load run at once on the thread that submits it, so
        // pictures are in place when settle returns.
        Phenix.setExecutor(Runnable::run);
    }

    @Test
    public void panelOffersLongImageOnlyWithItsConfigAndOpensThePage() throws Exception {
        // The note asserted below shows the nickname "traveller" as "t***r", and the avatar path
        // passed here comes back as the avatar argument.
        LoginManager.getInstance().login("u1", "traveller", png("avatar"));
        // The config enables the long_image channel and supplies middleUrl, which later reaches
        // the page as middle_url.
        Host.putSetting("trip-share-common.message", "{\"channels\":[\"long_image\"],\"middleUrl\":\"https://mid.localhost/m\"}");
        Bundle bundle = new Bundle();
        bundle.putString("h5_url", "https://example.com/lake");
        Activity panel = open("shareV2", bundle);
        // Even with the channel enabled, the panel offers no long-image entry while the bundle
        // lacks a long_image config.
        assertFalse(Host.texts(panel.getWindow().getDecorView()).contains("长图分享"));
        panel.finish();

        bundle.putString("long_image", String.format(SHARE_CONFIG, "[\"" + png("a") + "\",\"" + png("b") + "\"]"));
        panel = open("shareV2", bundle);
        // find returns the label's parent when that parent has a click listener, so the click
        // reaches the row holding the label.
        find(panel.getWindow().getDecorView(), "长图分享").performClick();
        Host.settle();
        Activity page = Host.top();
        assertTrue(page instanceof ShareLongFigureActivity);
        // The fragment's arguments carry fields flattened from the goods config, plus middle_url,
        // note and avatar.
        Bundle args = ((TripBaseActivity) page).getActiveFragment().getArguments();
        assertEquals("goods Lake tour Boats at dusk https://example.com/lake", args.getString("type") + " "
                + args.getString("title") + " " + args.getString("highlight") + " " + args.getString("h5_url"));
        // png returns the same path for the same name, so calling it again gives paths equal to
        // the ones put in the config.
        assertEquals(Arrays.asList(png("a"), png("b")), args.getStringArrayList("images"));
        assertEquals("https://mid.localhost/m", args.getString("middle_url"));
        assertEquals("t***r 分享给你一个旅行好货", args.getString("note"));
        assertEquals(png("avatar"), args.getString("avatar"));

        find(page.getWindow().getDecorView(), "取消").performClick();
        // finish takes effect on the click itself, with no settle needed.
        assertTrue(page.isFinishing());
    }

    @Test
    public void longImagePageShowsCapturesAndHandsTheImageToWeChat() throws Exception {
        // Installing the package lets the send to com.tencent.mm resolve to an activity.
        Host.install("com.tencent.mm");
        Activity page = openLongImage(png("a"), png("b"), png("c"), png("d"));
        View root = page.getWindow().getDecorView();
        // Only visible, non-empty texts appear, in layout order; the link and the image paths are
        // not shown as text.
        assertEquals(Arrays.asList("t***r 分享给你一个旅行好货", "Lake tour", "Boats at dusk",
                "微信好友", "微信朋友圈", "保存到本地", "取消"), Host.texts(root));
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.share_long_figure_ll_pic_container)).getChildCount());
        String qr = decode(((ImageView) root.findViewById(R.id.share_long_figure_iv_qrcode)).getDrawable());
        assertTrue(qr, qr.startsWith("https://mid.localhost/m?land_url="));
        // getQueryParameter decodes the value once, so the decoded land_url must still contain the
        // h5 URL in encoded form.
        assertTrue(qr, Uri.parse(qr).getQueryParameter("land_url").contains(Uri.encode("https://example.com/lake")));

        find(root, "微信好友").performClick();
        // The hand-off comes after asynchronous work, so the test settles until an intent is
        // recorded.
        waitFor(() -> !Host.handedOn.isEmpty());
        Intent sent = Host.handedOn.get(0);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The friend button must put 0 in the scene extra; the default -1 would mean the extra is
        // missing.
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The image path must name a non-empty file that the page already wrote.
        assertTrue(new File(sent.getStringExtra("_wximageobject_imagePath")).length() > 0);
        assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
        waitFor(page::isFinishing);
    }

    @Test
    public void figureWithoutLinksIsCapturedOnlyAfterEveryPicture() throws Exception {
        ArrayList<Runnable> loads = new ArrayList<Runnable>();
        // Loads are collected instead of run, so the test decides when each picture arrives.
        Phenix.setExecutor(loads::add);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("images", new ArrayList<String>(Arrays.asList(png("a"), png("b"))));
        bundle.putString("middle_url", "https://mid.localhost/m");
        open("share_long_figure", bundle);
        File cache = Host.app().getExternalCacheDir();
        // The load at index 1 is held back and all the others run.
        Runnable second = loads.remove(1);
        loads.forEach(Runnable::run);
        Host.settle();
        Host.settle();
        // Two settles pass with a picture still missing, and the external cache must still be
        // empty or not yet created.
        assertTrue(cache.list() == null || cache.list().length == 0);
        // Running the held-back load completes the pictures, after which a capture file must
        // appear.
        second.run();
        waitFor(() -> cache.list() != null && cache.list().length > 0);
    }

    @Test
    public void saveAsksForStorageThenWritesTheGallery() throws Exception {
        Activity page = openLongImage(png("a"));
        File cache = Host.app().getExternalCacheDir();
        // Saving is tried only once the capture file exists.
        waitFor(() -> cache.list() != null && cache.list().length > 0);
        View save = find(page.getWindow().getDecorView(), "保存到本地");

        save.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, fed back as the user's answer to the request the
        // click made.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Host.settle();
        assertEquals("保存失败，请检查应用存储权限设置", latestToast());

        // With the permission granted, the second click goes on to write the image.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        waitFor(() -> "保存成功".equals(latestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // Exactly one file must land in DCIM, so the denied attempt wrote nothing there.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        waitFor(page::isFinishing);
    }

    @Test
    public void capturePageSavesOnlyALoadedPage() throws Exception {
        Host.install("com.tencent.mm");
        Bundle bundle = new Bundle();
        bundle.putString("title", "Save the poster");
        bundle.putString("tip", "Save, then share it");
        bundle.putString("footerTip", "Saved to your photos");
        bundle.putString("url", "https://example.com/poster");
        Activity page = open("wechat_share", bundle);
        View root = page.getWindow().getDecorView();
        assertTrue(Host.texts(root).containsAll(Arrays.asList("Save the poster", "Save, then share it", "Saved to your photos")));
        WebView web = root.findViewById(R.id.trip_webview);
        assertEquals("https://example.com/poster", shadowOf(web).getLastLoadedUrl());
        View save = root.findViewById(R.id.trip_btn_savepic);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The web view client is driven by hand: saving stays disabled while the page loads and is
        // enabled once it has finished.
        client.onPageStarted(web, "https://example.com/poster", null);
        assertFalse(save.isEnabled());
        client.onPageFinished(web, "https://example.com/poster");
        assertTrue(save.isEnabled());

        Robolectric.setupContentProvider(Album.class, "media");
        save.performClick();
        Host.settle();
        assertEquals("文件保存失败！", latestToast());
        assertTrue(Host.handedOn.isEmpty());

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The second insert gets id 2, so the image bytes go to this stream and the app then hands
        // on to com.tencent.mm.
        shadowOf(Host.app().getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"), gallery);
        save.performClick();
        Host.settle();
        assertTrue(gallery.size() > 0);
        assertEquals("com.tencent.mm", Host.handedOn.get(0).getComponent().getPackageName());
    }

    /** The photo album: each insert gets the next id; only a registered stream takes the image. */
    public static class Album extends ContentProvider {
        /**
         * The count belongs to one provider instance and is raised before use, so ids start at 1.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++count);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Activity openLongImage(String... images) {
        // The goods object supplies title, highlight and h5_url. Its empty images list is replaced
        // on the next line. The first image also serves as the avatar, so at least one image must
        // be passed.
        Bundle bundle = Host.bundle(JSON.parseObject(String.format(SHARE_CONFIG, "[]")).getJSONObject("goods"));
        bundle.putStringArrayList("images", new ArrayList<String>(Arrays.asList(images)));
        bundle.putString("middle_url", "https://mid.localhost/m");
        bundle.putString("type", "goods");
        bundle.putString("note", "t***r 分享给你一个旅行好货");
        bundle.putString("avatar", images[0]);
        return open("share_long_figure", bundle);
    }

    private static Activity open(String page, Bundle bundle) {
        // The new page is built by the settle that follows; top() then returns it, or null if
        // nothing started.
        PageHelper.getInstance().openPage(true, Host.app(), page, bundle, TripBaseFragment.Anim.none, true);
        Host.settle();
        return Host.top();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each of at most 20 settles, and the assert fails if it
        // still does not hold.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String latestToast() {
        // Returns null when no toast has been shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    private static View find(View view, String text) {
        // The walk is depth-first and stops at the first TextView whose whole text equals the
        // label; contentEquals also matches styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getParent() instanceof ViewGroup && ((View) view.getParent()).hasOnClickListeners()
                    ? (View) view.getParent() : view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String decode(Drawable drawable) throws Exception {
        // The drawable must be a BitmapDrawable. Its ARGB pixels are copied row by row, with the
        // bitmap width as stride, into a luminance source. QRCodeReader throws if no code is
        // found.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static String png(String name) throws Exception {
        File file = new File(Host.app().getCacheDir(), name + ".png");
        // A 60×40 opaque bitmap of one color is written to the cache dir; the same name always
        // maps to the same file, which is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
