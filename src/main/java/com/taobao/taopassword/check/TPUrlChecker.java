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
    public CheckResult check(Context context, TaoPasswordItem item, boolean needConfirm) {
        // This checker only applies when item.key is empty; otherwise it returns null.
        if (TextUtils.isEmpty(item.key)) {
            CheckResult result = new CheckResult();
            result.fromPicSave = false;
            Matcher m = Patterns.WEB_URL.matcher(item.text);
            UrlVerifyAdapter verifyAdapter = TPGetConfig.getUrlVerifyAdapter();
            while (m.find()) {
                String url = m.group();
                url = verifyAdapter.verifyUrl(url);
                if (!TextUtils.isEmpty(url)) {
                    result.fromPicSave = false;
                    // Without needConfirm a URL passing this check is skipped and scanning goes on.
                    // With needConfirm it is returned at once like any other verified URL.
                    if (TaoPasswordUtils.isFromPicSave(context, url)) {
                        result.fromPicSave = true;
                        if (!needConfirm) {
                            continue;
                        }
                    }
                    Log.i("TPUrlChecker", "url=" + url);
                    result.matched = true;
                    result.type = "copy";
                    return result;
                }
            }
            // Reaching here with result.fromPicSave true means every verified URL was skipped.
            // result.type is left unset in that case.
            if (result.fromPicSave) {
                result.matched = true;
                return result;
            }
            result.matched = false;
            return result;
        }
        return null;
    }
}
