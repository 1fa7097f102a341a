/*
 * Decides whether an item's text contains an accepted web link: each URL found in the text is
 * passed through the configured verifier, and the first verified URL that differs from the stored
 * picture-save value makes the result matched.
 */
package com.taobao.taopassword.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.utils.TBShareUtils;

import java.util.regex.Matcher;

public class TPExtendChecker implements ITPChecker {
    @Override
    public CheckResult check(Context context, TaoPasswordItem taoPasswordItem, boolean needConfirm) {
        // An item with no key yields null rather than a result.
        if (!TextUtils.isEmpty(taoPasswordItem.key)) {
            CheckResult checkResult = new CheckResult();
            checkResult.fromPicSave = false;
            checkResult.key = taoPasswordItem.key;
            Matcher matcher = Patterns.WEB_URL.matcher(taoPasswordItem.text);
            UrlVerifyAdapter verifyAdapter = TPGetConfig.getUrlVerifyAdapter();
            while (matcher.find()) {
                String verifiedUrl = verifyAdapter.verifyUrl(matcher.group());
                if (!TextUtils.isEmpty(verifiedUrl)) {
                    // The flag is reset for each verified URL, so a later non-matching URL clears
                    // it; when the text holds only the stored URL, the unmatched result keeps
                    // fromPicSave true.
                    checkResult.fromPicSave = false;
                    if (verifiedUrl.equals(TBShareUtils.getValue(context, "tb_taopassword_from_pic_save_key"))) {
                        checkResult.fromPicSave = true;
                    } else {
                        Log.i("TPExtendChecker", "url=" + verifiedUrl);
                        checkResult.matched = true;
                        return checkResult;
                    }
                }
            }
            checkResult.matched = false;
            return checkResult;
        }
        return null;
    }

}
