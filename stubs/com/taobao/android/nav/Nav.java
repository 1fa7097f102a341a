// Stand-in for the router library: app and web URLs open as host pages, any other URL as an ACTION_VIEW intent.
package com.taobao.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.app.FusionProtocolManager;
import com.taobao.trip.common.app.PageHelper;

public class Nav {

    private final Context mContext;
    private Bundle mExtras;

    private Nav(Context context) {
        mContext = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    /** Extras handed to the opened page as parameters, or to the intent. */
    public Nav withExtras(Bundle extras) {
        mExtras = extras;
        return this;
    }

    public boolean toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        FusionMessage message = FusionProtocolManager.parseURL(url);
        if (message != null) {
            if (mExtras != null) {
                for (String key : mExtras.keySet()) {
                    message.setParam(key, mExtras.get(key));
                }
            }
            PageHelper.getInstance().gotoPage(url.startsWith("http"), mContext, message, true);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("Nav", "no app for " + url);
            return false;
        }
    }
}
