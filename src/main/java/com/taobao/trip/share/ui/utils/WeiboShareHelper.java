/*
 * Builds an explicit ACTION_SEND intent for a Weibo package and starts it from the application
 * context. The three public entry points all pass into share. share picks the package, adds any
 * text, and for an image path adds a FileProvider content URI with read permission. The single
 * instance is created lazily on the first getInstance call and keeps that call's application
 * context, so the context passed to later calls is ignored. Any throwable from building or
 * starting the intent is only logged.
 */
package com.taobao.trip.share.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.base.ShareAppHelper;

import java.io.File;

/**
 * 微博分享帮助类: hands text and images to the installed Weibo app with an explicit ACTION_SEND
 * intent (com.sina.weibo first, else com.sina.weibog3).
 */
public class WeiboShareHelper {

    private static WeiboShareHelper instance;
    private Context context;

    private WeiboShareHelper(Context context) {
        // Keeps the application context, not the caller's, so the long-lived instance holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public static WeiboShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboShareHelper(context);
        }
        return instance;
    }

    public void shareText(String text) {
        share(text, null);
    }

    public void shareImage(String imagePath) {
        share(null, imagePath);
    }

    /**
     * 分享网页: "title content url" with the image file when there is one.
     */
    public void shareWebpage(String title, String content, String url, String imagePath) {
        share(String.format("%s %s %s", title, content, url), imagePath);
    }

    private void share(String text, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Prefers com.sina.weibo when installed. Otherwise it targets com.sina.weibog3 without
            // checking it, and a missing app then fails in startActivity and is logged by the
            // catch below.
            intent.setPackage(ShareAppHelper.isPackageInstalled("com.sina.weibo") ? "com.sina.weibo" : "com.sina.weibog3");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Empty or null text adds no EXTRA_TEXT, as in shareImage.
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (TextUtils.isEmpty(imagePath)) {
                intent.setType("text/plain");
            } else {
                intent.setType("image/*");
                // getUriForFile throws when the file lies outside the paths configured for that
                // authority; the catch below turns this into a log entry.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.taobao.trip.fileprovider", new File(imagePath)));
                // Without this grant the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Starting from an application context requires FLAG_ACTIVITY_NEW_TASK, which is added
            // above.
            context.startActivity(intent);
        } catch (Throwable e) {
            TLog.w("Share", e);
        }
    }
}
