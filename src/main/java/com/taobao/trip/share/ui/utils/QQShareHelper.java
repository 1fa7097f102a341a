/*
 * Shares news cards and pre-Android-Q local images to QQ through the Tencent SDK. On Android Q,
 * behind a config switch, it launches QQ's share activity with a FileProvider content URI instead.
 * SDK calls check both the Tencent instance and the activity set in the constructor. appendLandUrl
 * rewrites a share URL so that it carries an encoded land_url query parameter.
 */
package com.taobao.trip.share.ui.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.Utils;
import com.taobao.trip.commonbusiness.utils.APILevelUtil;
import com.taobao.trip.share.base.TripShareConfigCenter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class QQShareHelper {
    private static String appId = "YOUR_QQ_APP_ID";
    private Tencent tencent;
    private Activity activity;

    public QQShareHelper(Activity activity){
        this.activity = activity;
        try{
            // tencent stays null when the activity is null or createInstance throws, and that
            // turns later SDK shares into no-ops.
            if (this.activity!=null) tencent = Tencent.createInstance(appId, this.activity.getApplicationContext());
        }catch (Exception e){
            Log.w("StackTrace",e);
        }
    }

    public void shareImage(String localUrl){
        if(!TextUtils.isEmpty(localUrl)){
            // On Android Q the image goes only through the intent path, and only when the
            // qq_share_local_image_q switch is on; otherwise nothing is shared.
            if(APILevelUtil.isOnAndroidQ()) {
                if (TripShareConfigCenter.getInstance().isShareEnabled("qq_share_local_image_q")) {
                    launchQQImageShare(localUrl);
                }
            }else {
                shareLocalImage(localUrl);
            }
        }

    }

    private void shareLocalImage(String pictureLocalUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", pictureLocalUrl);
        // The listener's callbacks are empty, so the outcome of the share is neither reported nor
        // handled.
        if(tencent!=null&&activity!=null) tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 兼容android Q分享图片
     */
    private void launchQQImageShare(String filePath) {
        try {
            // The authority must match a FileProvider declared in the manifest; otherwise
            // getUriForFile throws, and the catch below only logs it.
            Uri uri = FileProvider.getUriForFile(activity,  "com.taobao.trip.fileprovider",
                    new File(filePath));

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Read permission on the content URI lets QQ open the file. NEW_TASK is needed because
            // the activity is started from StaticContext's context, which may not be an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticContext.context().startActivity(intent);
        } catch (Throwable e) {
            TLog.w("Share",e);
        }
    }

    public void shareNews(String title, String content, String url, String picUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", content);
        params.putInt("req_type", 1);
        // Falls back to a fixed default image URL when picUrl is null or empty.
        params.putString("imageUrl", TextUtils.isEmpty(picUrl) ?  "https://gtms01.alicdn.com/tps/i1/TB1bvX9IpXXXXcaXXXXSx9J1pXX-108-108.png": picUrl);
        params.putString("targetUrl", url);
        if(tencent!=null&&activity!=null) tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

    }

    public  String appendLandUrl(String baseUrl,String landUrl){
        String url = baseUrl;
        if (!TextUtils.isEmpty(url)) {
            try {
                int fragmentIndex = url.indexOf("#");
                String fragment = "";
                if(fragmentIndex>0){
                    fragment = url.substring(fragmentIndex, url.length());
                    url = url.substring(0, fragmentIndex);
                }
                StringBuilder sb = new StringBuilder();
                HashMap<String, String> params = Utils.getUrlPamamatersHashMap(url);
                int questIndex = url.indexOf("?");
                url = questIndex>0?url.substring(0,questIndex):url;
                params.put("land_url", URLEncoder.encode(landUrl));
                for(String key:params.keySet()){
                    sb.append("&"+key+"="+params.get(key));
                }
                String param = sb.toString();
                param = param.startsWith("&")?param.substring(1):param;
                url = url+"?"+param+fragment;
            }catch (Exception e){
                TLog.e(QQShareHelper.class.getSimpleName(),e.getMessage(),e);
                url = landUrl;
            }
        }
        return url;
    }


}
