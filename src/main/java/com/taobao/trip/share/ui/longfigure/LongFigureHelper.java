/*
 * Builds and exports the long share image. It finds which of the WeChat, QQ and Weibo apps can
 * receive a plain-text send intent and turns them into share items. It also renders a ScrollView
 * into a bitmap, writes that bitmap as JPEG to the public DCIM folder or to the app's external
 * cache folder, and squeezes it into a small JPEG thumbnail. All methods are static and keep no
 * state; the presenter captures first and then passes its bitmap, possibly null, to the save and
 * thumbnail methods, and each of these returns null for a null bitmap.
 */
package com.taobao.trip.share.ui.longfigure;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ScrollView;

import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LongFigureHelper {

    /**
     * 获取已安装的微信好友、朋友圈、QQ和微博的分享信息项，以及保存到本地项
     *
     * @param context context
     * @return 分享列表
     */
    public static List<LongFigureShareItem> getShareItems(Context context) {
        // Stays empty when context or package manager is missing; the local-save item is added
        // only once the activity query has returned a list, even an empty one.
        List<LongFigureShareItem> itemList = new ArrayList<>();
        if (context != null) {
            Map<String, LongFigureShareItem> itemMap = new HashMap<>();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                List<ResolveInfo> resolveList = packageManager.queryIntentActivities(createShareIntent(), 0);
                if (resolveList != null) {
                    // One app can expose several send activities; keying the map by platform name
                    // keeps a single item per platform.
                    for (ResolveInfo ri : resolveList) {
                        String packageName = ri.activityInfo.packageName;
                        if (!TextUtils.isEmpty(packageName)) {
                            // WeChat yields two entries from the same package, one for friend chat
                            // and one for moments.
                            if (Constants.PACKAGE_WEIXIN_APP.equalsIgnoreCase(packageName)) {
                                itemMap.put(Constants.WEIXIN, new LongFigureShareItem(Constants.WEIXIN, R.drawable.share_weixin_icon));
                                itemMap.put(Constants.WEIXINCIRCLE, new LongFigureShareItem(Constants.WEIXINCIRCLE, R.drawable.share_weixinpengyou_icon));
                            } else if (Constants.PACKAGE_QQ_APP.equalsIgnoreCase(packageName)) {
                                itemMap.put(Constants.QQ, new LongFigureShareItem(Constants.QQ, R.drawable.share_qq_icon));
                            } else if (Constants.PACKAGE_WEIBO_APP.equalsIgnoreCase(packageName) ||
                                    Constants.PACKAGE_WEIBO3_APP.equalsIgnoreCase(packageName)) {
                                itemMap.put(Constants.WEIBO, new LongFigureShareItem(Constants.WEIBO, R.drawable.share_weibo_icon));
                            }
                        }
                    }
                    // The output order is fixed whatever order the query returned: WEIXIN,
                    // WEIXINCIRCLE, QQ, WEIBO, then local save last. With only QQ installed, the
                    // list is QQ followed by local save.
                    for (String itemKey : Arrays.asList(Constants.WEIXIN, Constants.WEIXINCIRCLE, Constants.QQ, Constants.WEIBO)) {
                        if (itemMap.containsKey(itemKey)) {
                            itemList.add(itemMap.get(itemKey));
                        }
                    }
                    itemList.add(new LongFigureShareItem(Constants.LOCALED_SAVE, R.drawable.share_local_save_cycle));
                }
            }
        }
        return itemList;
    }

    /**
     * In this code the intent is only passed to queryIntentActivities, to find apps that accept a
     * text/plain ACTION_SEND.
     */
    private static Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, "text");
        intent.setType("text/plain");
        return intent;
    }

    /**
     * 将ScrollView中的视图绘制在白色背景的Bitmap上，底部去掉指定高度
     *
     * @param scrollView ScrollView视图
     * @param reduceHeight 需要从底部去掉的高度
     * @return 返回Bitmap
     */
    @SuppressWarnings("CheckResult")
    public static Bitmap captureScrollView(ScrollView scrollView, int reduceHeight) {
        if (null == scrollView) {
            return null;
        }

        int height = 0;
        Bitmap bitmap;
        int width = scrollView.getWidth();

        // The height is the sum of the children's heights, which is the full scrollable content
        // and not just the visible viewport.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // The bitmap is made reduceHeight shorter, so drawing clips that many pixels off the
        // bottom; content 3000 high with reduceHeight 200 gives a 2800-pixel-tall image.
        int realHeight = height - reduceHeight;

        // A zero or negative size (view not laid out, or reduceHeight at least the content height)
        // returns null instead of letting createBitmap throw.
        if (width > 0 && realHeight > 0) {
            bitmap = Bitmap.createBitmap(width, realHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // Fills white first so that transparent areas of the views come out white.
            canvas.drawColor(Color.WHITE);
            canvas.save();
            scrollView.draw(canvas);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 保存图片到系统画廊
     *
     * @param bitmap 图片Bitmap
     * @return 返回图片存储路径
     */
    public static String saveBitmapToGallery(Bitmap bitmap) {
        String resultPath = null;
        if (bitmap != null) {
            String imgName = System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), imgName);
                fos = new FileOutputStream(picFile);
                // Uses quality 100; the path is set only when compress reports success, so an open
                // failure or any caught exception leaves the result null.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    resultPath = picFile.getAbsolutePath();
                }
            } catch (Exception e) {
                TLog.w(Constants.TAG, "保存图片到本地失败");
            } finally {
                if (fos != null) {
                    try {
                        // Flushed and closed in finally, so the stream is released whether or not
                        // compress succeeded.
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        TLog.w(Constants.TAG, "文件流关闭异常");
                    }
                }
            }
        }
        return resultPath;
    }

    /**
     * 保存图片到缓存目录
     *
     * @param context 上下文
     * @param bitmap  图片Bitmap
     * @return 返回图片存储路径
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        String cachePath = null;
        if (bitmap != null) {
            File parentFile = new File(context.getExternalCacheDir() + File.separator);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // The timestamped name, trip_pic_tmp followed by the millisecond time, keeps captures
            // made in different milliseconds from overwriting each other.
            File imageFile = new File(parentFile.getAbsolutePath() + File.separator + "trip_pic_tmp" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                // Uses quality 75, lower than the 100 used for the gallery copy.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
                    fos.flush();
                    cachePath = imageFile.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.w(Constants.TAG, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.w(Constants.TAG, e);
                    }
                }
            }
        }
        // The path is returned only when the write above succeeded; otherwise it stays null.
        return cachePath;
    }

    /**
     * 生成微信缩略图数据
     *
     * @param bitmap 内存Bitmap
     * @return 图片字节码
     */
    public static byte[] compressThumbnail(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        // Scales to 80 pixels wide, keeping the aspect ratio; 720x4000 gives 80x444 (4000*80/720,
        // truncated).
        int targetWidth = 80;
        int targetHeight = 0;
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        if (bWidth > 0) {
            targetHeight = bHeight * targetWidth / bWidth;
        }
        Bitmap thumbBitmap = bitmap;
        // If the height comes out as 0 (width 0, or a very wide image such as 2000x10), the
        // original bitmap is compressed without scaling.
        if (targetHeight > 0) {
            thumbBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        // Then lowers JPEG quality from 80 until the data is under 32768 bytes.
        return compressToLimit(thumbBitmap, 80, 1024 * 32);
    }

    /**
     * 压缩图片质量直到大小满足条件
     *
     * @param bitmap    bitmap
     * @param maxQuality 压缩质量值
     * @param maxSize   目标大小值
     * @return 图片字节码
     */
    private static byte[] compressToLimit(Bitmap bitmap, int maxQuality, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Each call re-encodes the same source bitmap, not the previous JPEG, so quality loss does
        // not stack between attempts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality, os);
        byte[] bytes = os.toByteArray();
        try {
            os.close();
        } catch (IOException e) {
            TLog.w(Constants.TAG, "ByteArrayOutputStream关闭失败");
        }
        // Retries with quality lowered by 10 while the result is 32768 bytes or more. The last
        // attempt is quality 10, since 10-10 is not above 0, so at most 8 encodes (80, 70, ...,
        // 10) run and the final bytes may still exceed maxSize.
        if (maxQuality - 10 > 0 && bytes.length >= maxSize) {
            return compressToLimit(bitmap, maxQuality - 10, maxSize);
        }
        return bytes;
    }
}
