/*
 * Checks whether an app with a given package name is installed by asking the package manager of
 * the application-wide context.
 */
package com.taobao.trip.share.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;

public class ShareAppHelper {

    /**
     * 检测app是否安装
     */
    public static boolean isPackageInstalled(String packageName){
        // Returns false when no context is available or when the lookup throws. getPackageInfo
        // throws for a package that is not installed; any throwable is logged and swallowed.
        Context context = StaticContext.context();
        boolean installed = false ;
        if(context != null) {
            try {
                installed = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES) != null;
            } catch (Throwable e){
                TLog.e("Share",e);
            }
        }
        return installed ;
    }

}
