// Stand-in for the host app's page router: opens a page by name in its own activity (registry's activity, else TripBaseActivity).
package com.taobao.trip.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.trip.common.api.BundleInstaller;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class PageHelper {

    private static final PageHelper sInstance = new PageHelper();

    public static PageHelper getInstance() {
        return sInstance;
    }

    /**
     * The booleans do not change how the stand-in opens a page. A page already on top gets
     * onFragmentDataReset with the new bundle instead of a second copy.
     */
    public void openPage(boolean animated, Context context, String pageName, Bundle bundle, TripBaseFragment.Anim anim, boolean newActivity) {
        TripBaseActivity top = TripBaseActivity.getTopActivity();
        if (top != null && !top.isFinishing() && pageName.equals(top.getPageName()) && top.getActiveFragment() != null) {
            top.getActiveFragment().onFragmentDataReset(bundle == null ? new Bundle() : bundle);
            return;
        }
        if (context == null) {
            context = StaticContext.context();
        }
        Class<?> activityClass = TripBaseActivity.class;
        JSONObject page = BundleInstaller.getInstance().findPage(pageName);
        try {
            if (page != null && page.has("activity")) {
                activityClass = Class.forName(page.getString("activity"));
            }
        } catch (Exception e) {
            TLog.e("PageHelper", e);
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(TripBaseActivity.PAGE_SWITCH_BEAN, new PageSwitchBean(pageName, bundle, anim, true, true));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the page the message's actor names, with its params as the bundle. */
    public void openPage(boolean animated, Context context, FusionMessage msg, boolean newActivity) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : msg.getParams().entrySet()) {
            Object value = param.getValue();
            if (value == null || value instanceof String) {
                bundle.putString(param.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(param.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(param.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(param.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(param.getKey(), (Boolean) value);
            } else if (value instanceof Serializable && !(value instanceof Map)) {
                bundle.putSerializable(param.getKey(), (Serializable) value);
            } else {
                bundle.putString(param.getKey(), value.toString());
            }
        }
        openPage(animated, context, msg.getActor(), bundle, TripBaseFragment.Anim.none, newActivity);
    }

    /** Same as openPage; wap tells a web page, which the message already names (act_webview). */
    public void gotoPage(boolean wap, Context context, FusionMessage msg, boolean newActivity) {
        openPage(true, context, msg, newActivity);
    }

    /** True when a running page activity that is not finishing shows the page of that name. */
    public boolean findPage(Context context, String pageName) {
        for (Activity activity : RunningPageStack.getActivities()) {
            if (activity instanceof TripBaseActivity && !activity.isFinishing()
                    && pageName.equals(((TripBaseActivity) activity).getPageName())) {
                return true;
            }
        }
        return false;
    }
}
