/*
 * Shares a news card to Qzone through a Tencent SDK instance created in the constructor. It also
 * rewrites share URLs to carry an encoded land_url parameter, in the same way as QQShareHelper.
 */
package com.taobao.trip.share.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class QzoneShareHelper {
    private static String appId = "YOUR_QQ_APP_ID";
    private Tencent tencent;
    private Activity activity;

    public QzoneShareHelper(Activity activity){
        this.activity = activity;
        try{
            // tencent stays null if the activity is null or createInstance throws, and shareNews
            // then sends nothing.
            if (this.activity!=null) tencent = Tencent.createInstance(appId, activity.getApplicationContext());
        }catch (Exception e){
            Log.w("StackTrace",e);
        }
    }

    public void shareNews(String title, String content, String url, String picUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", content);
        params.putInt("req_type", 1);
        // An empty or null picUrl is replaced by a fixed default image URL before use.
        picUrl = TextUtils.isEmpty(picUrl) ?  "https://gtms01.alicdn.com/tps/i1/TB1bvX9IpXXXXcaXXXXSx9J1pXX-108-108.png": picUrl;
        ArrayList<String> urlArray = new ArrayList<>();
        urlArray.add(picUrl);
        // The Qzone request takes the image as a one-element string list under imageUrl, unlike
        // the single string the QQ helper uses.
        params.putStringArrayList("imageUrl",urlArray);
        params.putString("targetUrl", url);
        // Skipped when tencent or activity is null; the empty callbacks mean that success, failure
        // and cancel are all ignored.
        if(tencent!=null&&activity!=null)
            tencent.shareToQzone(activity, params, new IUiListener() {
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
     * Returns baseUrl unchanged when it is null or empty. Otherwise the query is rebuilt in
     * HashMap order from the parsed parameter map, with land_url set to the URL-encoded landUrl,
     * and a fragment that starts after index 0 is reattached at the end.
     */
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
                TLog.e(QzoneShareHelper.class.getSimpleName(),e.getMessage(),e);
                // On any failure the bare landUrl is returned, and baseUrl is dropped entirely.
                url = landUrl;
            }
        }
        return url;
    }


}
