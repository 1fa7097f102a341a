package com.taobao.taopassword.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.utils.TaoPasswordUtils;

import java.util.regex.Matcher;

public class TPUrlChecker implements ITPChecker{

    @Override
    public CheckResult check(Context context, TaoPasswordItem item, boolean isShareMode) {
        // This checker only applies when item.b is empty; otherwise it returns null.
        if (TextUtils.isEmpty(item.b)) {
            CheckResult result = new CheckResult();
            result.c = false;
            Matcher m = Patterns.WEB_URL.matcher(item.a);
            UrlVerifyAdapter mVerifyAdapter = TPGetConfig.f();
            while (m.find()) {
                String url = m.group();
                url = mVerifyAdapter.verifyUrl(url);
                if (!TextUtils.isEmpty(url)) {
                    result.c = false;
                    // Outside share mode a URL passing this check is skipped and scanning goes on.
                    // In share mode it is returned at once like any other verified URL.
                    if (TaoPasswordUtils.b(context, url)) {
                        result.c = true;
                        if (!isShareMode) {
                            continue;
                        }
                    }
                    Log.i("TPUrlChecker", "url=" + url);
                    result.a = true;
                    result.b = "copy";
                    return result;
                }
            }
            // Reaching here with result.c true means every verified URL was skipped. result.b is
            // left unset in that case.
            if (result.c) {
                result.a = true;
                return result;
            }
            result.a = false;
            return result;
        }
        return null;
    }
}
