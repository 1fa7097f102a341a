// Stand-in for the host app's navigation helper: opens a page by name through PageHelper.
package com.taobao.trip.common.app.router;

import android.content.Context;
import android.os.Bundle;

import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;

public class NavHelper {

    public static void openPage(Context context, String pageName, Bundle bundle) {
        PageHelper.getInstance().openPage(true, context, pageName, bundle, TripBaseFragment.Anim.none, true);
    }
}
