/*
 * Reports screen density and resolution, together with an install type, to the newAppReport
 * endpoint. If the server answers with a URL, it navigates the top activity there. report wraps
 * doReport so no throwable escapes. doReport fills the request, stores the current time as the
 * last-open time whenever a context exists, and sends only when fillRequest found a reportable
 * case. fillRequest picks the case in order: fresh install, upgrade, or a gap of 90 or more days
 * since the open time stored in "FINGER_PRINT".
 */
package com.taobao.trip.share.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taobao.android.nav.Nav;
import com.taobao.trip.common.api.FusionBus;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;
import com.taobao.trip.common.util.FSharedPreferences;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.VersionUtils;
import com.taobao.trip.share.netrequest.ReportFingerPrintNet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportFingerPrintHelper {
    public static void report(){
        try {
            doReport();
        }catch (Throwable throwable){
            TLog.e("ReportFingerPrintHelper",throwable);
        }
    }

    private static void doReport() {
        final Context context = StaticContext.context() ;
        if(context == null){
            return;
        }
        ReportFingerPrintNet.Request request = new ReportFingerPrintNet.Request() ;

        // fillRequest must run before saveLastOpenTime. It reads fp_lastOpenDate to detect a long
        // absence, and saving first would make the gap zero days.
        boolean result = fillRequest(context,request) ;

        //首先存储时间
        saveLastOpenTime();

        if(result) {
            MTopNetTaskMessage<ReportFingerPrintNet.Request> message = new MTopNetTaskMessage
                    <ReportFingerPrintNet.Request>(request
                    ,ReportFingerPrintNet.Response.class){
                // Unwraps the Response envelope so the callback can test getResponseData for a
                // FingerPrintResponse. Any other object goes to the default conversion.
                @Override
                public Object convertToNeedObject(Object originObject) {
                    if(originObject instanceof ReportFingerPrintNet.Response){
                        return ((ReportFingerPrintNet.Response) originObject).getData() ;
                    }
                    return super.convertToNeedObject(originObject);
                }
            };

            message.setFusionCallBack(new FusionCallBack() {
                @Override
                public void onFinish(FusionMessage message) {
                    super.onFinish(message);

                    try {
                        //处理跳转逻辑
                        Object responseData = message.getResponseData() ;
                        if(responseData instanceof ReportFingerPrintNet.FingerPrintResponse) {
                            ReportFingerPrintNet.FingerPrintResponse fingerPrintResponse
                                    = (ReportFingerPrintNet.FingerPrintResponse) responseData;
                            // Navigation needs a live activity; if none is on top, the returned
                            // URLs are dropped. The native URL is preferred, and the H5 URL is
                            // used only when the native one is empty.
                            TripBaseActivity currentActivity = TripBaseActivity.getTopActivity();
                            if(currentActivity != null){
                                if(!TextUtils.isEmpty(fingerPrintResponse.getNativeUrl())){
                                    Nav.from(currentActivity).toUri(fingerPrintResponse.getNativeUrl());
                                }else if(!TextUtils.isEmpty(fingerPrintResponse.getH5Url())) {
                                    Nav.from(currentActivity).toUri(fingerPrintResponse.getH5Url());
                                }
                            }
                        }
                    }catch (Throwable throwable){
                        TLog.e("ReportFingerPrintHelper",throwable);
                    }
                }
            });
            FusionBus.getInstance(context).sendMessage(message);
        }
    }

    /**
     * Returns false, and so prevents sending, when no activity is on top, because the display
     * metrics come from that activity. Resolution is written height first: heightPixels 1920 and
     * widthPixels 1080 give "1920x1080". A density of 3.0 gives pixel_ratio "3.0".
     */
    private static boolean fillRequest(Context context,ReportFingerPrintNet.Request request) {
        if(context == null || request == null){
            return false;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();

        TripBaseActivity currentActivity = TripBaseActivity.getTopActivity();
        if (currentActivity != null) {
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            return false;
        }

        //像素大小计算
        float density = displayMetrics.density;
        request.pixel_ratio = String.valueOf(density);

        //分辨率
        String resolution = String.valueOf(displayMetrics.heightPixels)+"x"
                +String.valueOf(displayMetrics.widthPixels);
        request.resolution = resolution ;

        boolean result ;
        // -1 means there is nothing to report. The first matching branch below wins, so a fresh
        // install is never also reported as an upgrade.
        int type = -1;//是否需要上传
        String timeStr = "";
        if(VersionUtils.isNewInstall(context)){//全新安装
            type = 0;
            timeStr = "";//首次安装, 存为空串
        }else if(VersionUtils.isUpgradeInstall(context)){//升级安装
            // An upgrade sends lastOpenDate as "", because timeStr keeps its initial value.
            type = 2;
        }else{//是否长时间未打开过app
            SharedPreferences sharedPreferences = FSharedPreferences.getSharedPreferences("FINGER_PRINT") ;
            if(sharedPreferences != null){
                // Reads 0 when no open time has been stored yet, and isLongAbsent treats that as
                // not absent, so type stays -1.
                long lastDate =  sharedPreferences.getLong("fp_lastOpenDate",0L) ;
                boolean isLong = isLongAbsent(lastDate);
                if (isLong) {
                    type = 1;
                    timeStr = formatDate(lastDate);
                }
            }
        }

        boolean mayReport = type != -1;//是否需要上传

        result = mayReport ;
        if(result) {
            request.installType = type;
            request.lastOpenDate = timeStr;
        }

        return result ;
    }

    private static void saveLastOpenTime() {
        SharedPreferences sharedPreferences = FSharedPreferences.getSharedPreferences("FINGER_PRINT") ;
        if(sharedPreferences != null){
            sharedPreferences.edit().putLong("fp_lastOpenDate",System.currentTimeMillis()).apply();
        }
    }

    /**
     * Formats the time in the default time zone as eight digits of year, month and day. Returns ""
     * if formatting throws.
     */
    private static String formatDate(long timeMillis) {
        String dateString = "" ;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            dateString = simpleDateFormat.format(new Date(timeMillis));
        }catch (Exception e){
            TLog.d("ReportFingerPrintHelper","toTimeFormat error");
        }
        return dateString ;
    }

    /**
     * Days come from integer division of the elapsed milliseconds by 86,400,000, truncated, so
     * 89.9 days counts as 89 and returns false. Exactly 90 or more returns true. A stored time
     * later than now gives negative days and also returns false.
     */
    private static Boolean isLongAbsent(long time) {
        if(time == 0) {//未记录过打开时间
            return false;
        }
        long now = System.currentTimeMillis();
        int days = (int) ((now - time) / (1000 * 60 * 60 * 24));
        TLog.v("ReportFingerPrintHelper","from:"+time +" to:"+now+" days:"+days);

        if (days >= 90) {
            return true;
        }
        return false;
    }
}
