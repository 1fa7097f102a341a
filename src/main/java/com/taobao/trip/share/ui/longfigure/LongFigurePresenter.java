/*
 * Drives the long-image share screen: generateLongFigure starts a QR code task and a background
 * capture, and onShareClick later either saves the capture to the gallery or shares the cached
 * JPEG to WeChat, Weibo or QQ. Work runs on GlobalExecutorService, and two latches order it. The
 * capture task waits on contentLatch until the QR code and the images are marked loaded, then
 * fills longFigureBitmap, imagePath and thumbnailData and opens captureLatch. The save and share
 * tasks wait on captureLatch before they read those fields. The screen itself is reached only
 * through the LongFigureView interface.
 */
package com.taobao.trip.share.ui.longfigure;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.PermissionsHelper;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.Utils;
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.share.ui.shareapp.qrcode.QRCodeUtils;
import com.taobao.trip.share.ui.shareapp.qrcode.handle.WriterException;
import com.taobao.trip.share.ui.utils.QQShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.taobao.trip.share.ui.utils.WeiboShareHelper;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LongFigurePresenter {

    /**
     * The platform's track code is appended to this prefix to form the click id, for example
     * 181.11088580.1.wechat.
     */
    private final String trackPrefix = "181.11088580.1.";

    private LongFigureView view;

    private QQShareHelper qqShareHelper;

    private Context context;

    /**
     * Results of the background capture, written by the capture task and read by the save and
     * share tasks after captureLatch opens; any of them may stay null if capture failed.
     */
    private Bitmap longFigureBitmap;
    private byte[] thumbnailData;
    private String imagePath;
    /**
     * contentLatch counts the QR code, when there is one, plus one per image URL; captureLatch
     * opens once capture and file writes end, whether or not they succeeded.
     */
    private CountDownLatch contentLatch;
    private CountDownLatch captureLatch;

    public LongFigurePresenter(@NonNull LongFigureView view) {
        this.view = view;
        // Both the context and the QQ helper come from the view's activity at construction, so the
        // view must already have one.
        context = view.getActivity();
        qqShareHelper = new QQShareHelper(view.getActivity());
    }

    public void onShareClick(View v,String platformName) {
        if (TextUtils.isEmpty(platformName) || view == null) {
            return;
        }
        // Tracking happens before the action; a name not listed in getTrackCode gets an empty
        // track code, so the id is just the bare prefix.
        TripUserTrack.getInstance().uploadClickProps(v, getTrackCode(platformName), null, trackPrefix + getTrackCode(platformName));
        if (TextUtils.equals(platformName, Constants.LOCALED_SAVE)) {
            saveWithPermission();
        } else {
            shareToPlatform(platformName);
        }
    }

    private void saveWithPermission() {
        // Saving writes to public DCIM storage, so write permission is checked or requested first;
        // if it is denied, the view is told and nothing is saved.
        if (PermissionsHelper.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            saveBitmapFile();
        } else {
            PermissionsHelper.requestPermissions(view.getActivity(), new PermissionsHelper.PermissionCallbacks() {
                @Override
                public void onPermissionsGranted(int requestCode, List<String> perms) {
                    saveBitmapFile();
                }

                @Override
                public void onPermissionsDenied(int requestCode, List<String> perms) {
                    if (view != null) {
                        view.saveLongFigureNoPermission();
                    }
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void saveBitmapFile() {
        if (view != null) {
            GlobalExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Like sharing, waits until the background capture has ended.
                    if (captureLatch != null) {
                        try {
                            captureLatch.await();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Read once into a local variable so that the null check and the save use the
                    // same value; if no capture ran or the capture failed, it is null and the view
                    // gets saveLongFigureError.
                    Bitmap bitmap = longFigureBitmap;
                    if (bitmap == null) {
                        // View callbacks in this task run on the executor thread, not on the main
                        // thread.
                        view.saveLongFigureError();
                    } else {
                        String savePath = LongFigureHelper.saveBitmapToGallery(bitmap);
                        if (!TextUtils.isEmpty(savePath)) {
                            view.saveLongFigureSuccess(savePath);
                        } else {
                            view.saveLongFigureError();
                        }
                    }
                }
            });
        }
    }

    private void shareToPlatform(final String platformName) {
        if (view != null) {
            GlobalExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Unlike saving, sharing does nothing at all when generateLongFigure was never
                    // called.
                    if (captureLatch == null) {
                        return;
                    }
                    try {
                        captureLatch.await();
                    } catch (InterruptedException ignored) {
                    }
                    // Also gives up silently when the capture or the cache write failed; the view
                    // is not told and popToBack is not called.
                    if (TextUtils.isEmpty(imagePath) || longFigureBitmap == null) {
                        return;
                    }

                    // 微信分享类型：0 好友，1 朋友圈
                    switch (platformName) {
                        case Constants.WEIBO:
                            WeiboShareHelper.getInstance(context).shareImage(imagePath);
                            break;
                        case Constants.WEIXINCIRCLE:
                            WeChatShareHelper.getInstance().shareImage(imagePath, thumbnailData, 1);
                            break;
                        case Constants.WEIXIN:
                            WeChatShareHelper.getInstance().shareImage(imagePath, thumbnailData, 0);
                            break;
                        case Constants.QQ:
                            qqShareHelper.shareImage(imagePath);
                            break;
                        default:
                            break;
                    }
                    // Called after every platform branch, including an unknown name that shares
                    // nothing.
                    view.popToBack();
                }
            });
        }
    }

    /**
     * Counts contentLatch down once, whether the QR bitmap is set, the bitmap or view is missing,
     * or encoding throws WriterException.
     */
    private void generateQrCode(final String h5Url, final String nativeUrl, final String middleUrl, final String shareId) {
        if (view != null) {
            GlobalExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = ShareUtils.buildShareUrl(h5Url, nativeUrl, shareId);
                        if (!TextUtils.isEmpty(middleUrl)) {
                            // With a middle page, the QR code encodes the middle-page URL built
                            // around the share URL.
                            url = WeChatShareHelper.getInstance().buildMiddlePageUrl(middleUrl, url);
                        }
                        // The target size of 250 dp is converted to pixels for this device.
                        final Bitmap codeBitmap = QRCodeUtils.createQRCodeBitmap(url, Utils.dip2px(context, 250));
                        if (codeBitmap != null && view.getLongFigureView() != null) {
                            // setQrCodeImage touches views, so it is posted to the ScrollView; the
                            // count-down follows it, so capture cannot start before the QR image
                            // is set.
                            view.getLongFigureView().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setQrCodeImage(codeBitmap);
                                    markContentLoaded();
                                }
                            });
                        } else {
                            markContentLoaded();
                        }
                    } catch (WriterException e) {
                        TLog.w(Constants.TAG, "生成二维码异常");
                        markContentLoaded();
                    }
                }
            });
        }
    }

    /**
     * It is public, so callers outside this class can count down the image entries reserved in
     * generateLongFigure; a CountDownLatch ignores count-downs once it is at zero.
     */
    public void markContentLoaded() {
        if (contentLatch != null) {
            contentLatch.countDown();
        }
    }

    private void markCaptureDone() {
        if (captureLatch != null) {
            captureLatch.countDown();
        }
    }

    /**
     * Must run before onShareClick for sharing to do anything; each call replaces both latches.
     */
    public void generateLongFigure(List<String> imgUrls, final String h5Url, final String nativeUrl, final String middleUrl, final String shareId) {
        if (view != null) {
            int operations = 0;
            // One count for the QR code when an H5 or native URL exists, plus one per image; an
            // H5 URL and 3 image URLs give 4. With 0, await returns at once.
            if (!TextUtils.isEmpty(h5Url) || !TextUtils.isEmpty(nativeUrl)) {
                ++operations;
            }
            if (imgUrls != null) {
                operations += imgUrls.size();
            }
            // The latches must exist before generateQrCode starts, since its task counts
            // contentLatch down.
            contentLatch = new CountDownLatch(operations);
            captureLatch = new CountDownLatch(1);
            // The QR task counts down once, so it runs only when its count was reserved above.
            if (!TextUtils.isEmpty(h5Url) || !TextUtils.isEmpty(nativeUrl)) {
                generateQrCode(h5Url, nativeUrl, middleUrl, shareId);
            }
            // Unless markContentLoaded is called once per image URL, contentLatch never reaches
            // zero and the capture task keeps waiting.
            view.setLongFigureImage();
            GlobalExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        contentLatch.await();
                        // Waits a further second after everything is marked loaded before drawing
                        // the view.
                        Thread.sleep(1000);
                        // The bottom view's height is cut off the capture; the bitmap is then
                        // written to cache and turned into a thumbnail.
                        longFigureBitmap = LongFigureHelper.captureScrollView(view.getLongFigureView(), view.getBottomViewHeight());
                        imagePath = LongFigureHelper.saveBitmapToCache(context, longFigureBitmap);
                        thumbnailData = LongFigureHelper.compressThumbnail(longFigureBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TLog.w(Constants.TAG, "后台保存长图失败");
                    } finally {
                        // Opened in finally, so waiting save and share tasks are released even
                        // when capture throws; they then see null or partly filled results.
                        markCaptureDone();
                    }
                }
            });
        }

    }

    /**
     * 根据平台名称获取埋点值
     *
     * @param platformName 平台名称
     * @return 页面统计值
     */
    private String getTrackCode(String platformName) {
        // Returns an empty string for any name not listed below.
        String trackCode = "";
        switch (platformName) {
            case Constants.WEIXIN:
                trackCode = "wechat";
                break;
            case Constants.WEIXINCIRCLE:
                trackCode = "friendCircle";
                break;
            case Constants.WEIBO:
                trackCode = "weibo";
                break;
            case Constants.QQ:
                trackCode = "qqFriend";
                break;
            case Constants.LOCALED_SAVE:
                trackCode = "save";
                break;
            default:
                break;
        }
        return trackCode;
    }

    /**
     * Keeps at most the first 3 URLs; the returned subList is a view backed by the source list,
     * and a null or shorter list is returned as it is.
     */
    public List<String> truncateToThree(List<String> sourceList) {
        return (sourceList != null && sourceList.size() > 3) ? sourceList.subList(0, 3) : sourceList;
    }


    /**
     * Screen callbacks the presenter needs: its activity, the ScrollView to capture and the bottom
     * height to cut, plus notifications for save results, the QR image, starting the image load
     * and leaving the screen.
     */
    public interface LongFigureView {
        Activity getActivity();

        ScrollView getLongFigureView();

        int getBottomViewHeight();

        void saveLongFigureSuccess(String savePath);

        void saveLongFigureError();

        void saveLongFigureNoPermission();

        void setQrCodeImage(Bitmap bitmap);

        void setLongFigureImage();

        void popToBack();
    }
}
