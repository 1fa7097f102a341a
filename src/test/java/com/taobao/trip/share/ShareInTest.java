/*
 * Robolectric tests of the two activities that receive content shared from other apps. Plain text
 * sent with ACTION_SEND opens the environment's web search page with that text as keyword. Images
 * given as file URIs, or as content URIs resolved through the Gallery provider, reach the
 * community publish page, while video gets a toast. The read-storage permission is requested when
 * it is missing. start launches the real activity, and page reads the texts of its active
 * fragment.
 */
package com.taobao.trip.share;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.taobao.trip.common.app.TripBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    /** A gallery app's provider: the image's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * insert, delete and update are stubs, since the tests only read from this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Before
    public void setUp() {
        Host.reset();
    }

    private static TripBaseActivity start(Class<? extends Activity> activity, Intent intent) {
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The top activity
        // is returned after settling and is assumed to be the app's base activity.
        intent.setComponent(new ComponentName(Host.app(), activity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Host.app().startActivity(intent);
        Host.settle();
        return (TripBaseActivity) Host.top();
    }

    private static String page(TripBaseActivity activity) {
        // null means the activity shows no fragment. Otherwise the result is the text list of the
        // fragment's view, such as [act_webview\nurl=...].
        return activity.getActiveFragment() == null ? null : Host.texts(activity.getActiveFragment().getView()).toString();
    }

    @Test
    public void sharedTextOpensTheSearchPageOfTheEnvironment() {
        Host.putSetting("env", "PRECAST");
        String page = page(start(ShareExternalTextActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hot spring")));
        assertTrue(page, page.startsWith("[act_webview\nurl=http://"));
        assertTrue(page, page.endsWith("/trip/search/home/index.html?forceOnline=true&titleBarHidden=1"
                + "&spm=181.8579105.3893225.0&keyword=hot+spring]"));
    }

    @Test
    public void otherIntentsOpenNoPage() {
        // The wrong action, a type other than text/plain, and a missing EXTRA_TEXT must each leave
        // no fragment.
        Intent[] intents = {new Intent(Intent.ACTION_VIEW).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x"),
                new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TEXT, "x"),
                new Intent(Intent.ACTION_SEND).setType("text/plain")};
        for (Intent intent : intents) {
            assertNull(page(start(ShareExternalTextActivity.class, intent)));
        }
    }

    @Test
    public void sharedImagesReachThePublishPageAndOthersToast() {
        // The permission is granted up front, so the activity reads the URIs at once.
        shadowOf(Host.app()).grantPermissions(READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // A file image, a content image and a video. The images are expected in order as
        // /sdcard/a.jpg and /sdcard/DCIM/b.png, while the video only raises the toast saying video
        // and audio sharing is not supported.
        ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///sdcard/a.jpg"),
                Uri.parse("content://gallery.test/images/b.png"), Uri.parse("file:///sdcard/clip.mp4")));
        String page = page(start(ShareExternalImageActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)));
        assertEquals("[community_publish\nfromShare=true\nresult 100: /sdcard/a.jpg /sdcard/DCIM/b.png]", page);
        assertEquals("亲，抱歉，暂不支持视频/音频类分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readPermissionIsAskedWhenMissing() {
        TripBaseActivity activity = start(ShareExternalImageActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.jpg")));
        // Without the grant the activity asks only for READ_EXTERNAL_STORAGE. The answer is sent
        // back with the request's own code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();
        assertEquals("[community_publish\nfromShare=true\nresult 100: /sdcard/a.jpg]", page(activity));

        // A single image passed as ACTION_VIEW data. Denying the permission toasts the failure,
        // opens the publish page with no images, and leaves the latest dialog hidden.
        activity = start(ShareExternalImageActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/b.jpg"), "image/jpeg"));
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        assertEquals("获取分享图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[community_publish\nfromShare=true]", page(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
