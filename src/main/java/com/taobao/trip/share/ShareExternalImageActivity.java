/*
 * Receives images shared from other apps and hands them to the in-app publishing page. onCreate
 * attaches a page switch to that page, shows a progress dialog and, after a storage read
 * permission check on newer releases, starts resolveData. resolveData runs on a background
 * executor, turns each incoming URI into a file path, keeps only image paths as MediaInfo entries,
 * and posts the list to the active fragment on the main thread. Every exit of resolveData, and a
 * permission denial, dismisses the progress dialog.
 */
package com.taobao.trip.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvelix.business.upload.PhotoModel;
import com.zenvelix.picturecomment.data.MediaInfo;
import com.taobao.trip.common.api.BundleInstaller;
import com.taobao.trip.common.app.PageSwitchBean;
import com.taobao.trip.common.app.PermissionsHelper;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.executor.GlobalExecutorService;

import java.util.ArrayList;
import java.util.List;

public class ShareExternalImageActivity extends TripBaseActivity {
    private static final String TAG = ShareExternalImageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromShare",true);
        // The publish page receives fromShare=true, and the bean goes on the intent before
        // super.onCreate so it is already present while the base activity sets up.
        PageSwitchBean switchBean = new PageSwitchBean("community_publish", bundle, TripBaseFragment.Anim.none, true, true);
        getIntent().putExtra("PageSwitchBean", switchBean);
        super.onCreate(savedInstanceState);
        showProgressDialog("");
        // Below API 16, resolveData starts directly without a permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            resolveData();
        } else {
            checkPermission();
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        try {
            final String discoveryBundle  = getPackageName()+".discovery";
            ClassLoader loader = BundleInstaller.getInstance().getBundleClassLoader(discoveryBundle);
            if(loader==null){
                BundleInstaller.getInstance().install(discoveryBundle);
                loader = BundleInstaller.getInstance().getBundleClassLoader(discoveryBundle);
            }
            if( loader == null ){
                loader = super.getClassLoader();
            }
            return loader;
        } catch (Throwable e) {
            TLog.w(TAG, e);
        }
        return super.getClassLoader();
    }

    private void resolveData() {
        GlobalExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // SEND reads one stream URI, SEND_MULTIPLE reads a list of them, and VIEW
                    // reads the intent data; any other action leaves the list empty.
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    List<MediaInfo> mediaInfoList = new ArrayList();
                    if (Intent.ACTION_SEND.equals(action)) {
                        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        addData(uri, mediaInfoList);
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (uris != null && uris.size() > 0) {
                            for (Uri uri : uris) {
                                addData(uri, mediaInfoList);
                            }
                        }
                    } else if (Intent.ACTION_VIEW.equals(action)) {
                        Uri uri = intent.getData();
                        addData(uri, mediaInfoList);
                    }

                    // With at least one image, results go to the active fragment on the main
                    // looper as request code 100 with RESULT_OK under "mediaInfos"; an empty list
                    // only closes the dialog.
                    if (mediaInfoList.size() > 0) {
                        final Intent results = new Intent();
                        results.putExtra("mediaInfos", (ArrayList<MediaInfo>) mediaInfoList);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TripBaseFragment activeFragment = getActiveFragment();
                                if (activeFragment != null) {
                                    activeFragment.onFragmentResult(100, RESULT_OK, results);
                                }
                                dismissProgressDialog();
                            }
                        });
                    } else {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    TLog.w(TAG, e);
                    dismissProgressDialog();
                }
            }
        });
    }

    private void addData(Uri uri, List<MediaInfo> mediaInfos) {
        // A null or unresolvable URI gives a null path, which isImage rejects, so it also ends in
        // the unsupported-type toast.
        String path = getRealPathFromUri(uri);
        if (isImage(path)) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(new PhotoModel(path).getOriginalPath());
            mediaInfos.add(mediaInfo);
        } else {
            toast("亲，抱歉，暂不支持视频/音频类分享", Toast.LENGTH_LONG);
        }
    }

    /**
     * The extension test is case-sensitive: "a.jpg" passes, while "a.JPG" and "a.jpeg" do not.
     */
    private static boolean isImage(String fileName) {
        return !TextUtils.isEmpty(fileName) && (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".webp") || fileName.endsWith(".bmp"));
    }

    /**
     * File URIs give their path directly; other schemes query the MediaStore data column and take
     * the first row. Null comes back for a null URI, a null cursor or an empty result.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String realPath = null;
        if (contentUri != null) {
            String scheme = contentUri.getScheme();
            if ("file".equals(scheme)) {
                realPath = contentUri.getPath();
            } else {
                String[] projections = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(contentUri, projections, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            realPath = cursor.getString(columnIndex);
                        }
                    } finally {
                        // Closed in finally so that a missing column, which makes
                        // getColumnIndexOrThrow throw, still releases the cursor.
                        cursor.close();
                    }
                }
            }
        }
        return realPath;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkPermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // If the permission is already held, resolution starts at once; otherwise it waits on the
        // request callback.
        if (PermissionsHelper.hasPermissions(new String[]{permission})) {
            resolveData();
        } else {
            PermissionsHelper.requestPermissions(
                    this,
                    "为了让您能分享图片，我们需要获取SD读权限",
                    new PermissionsHelper.PermissionCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> perms) {
                            // Data is resolved only when the granted list holds exactly one entry,
                            // matching the single permission requested.
                            if(perms!=null && perms.size()==1){
                                resolveData();
                            }
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> perms) {
                            // Denial shows a failure toast when a list is given and always closes
                            // the progress dialog so the page is not left waiting.
                            if(perms!=null){
                                toast("获取分享图片失败", Toast.LENGTH_SHORT);
                            }
                            dismissProgressDialog();
                        }
                    },
                    new String[]{permission}
            );
        }
    }
}
