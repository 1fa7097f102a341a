package com.taobao.taopassword.check;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TaoPasswordItem;

import java.util.regex.Pattern;

/**
 * Matches the text against the password regex: the loaded plan's regex ("B" plan or plan A), or
 * the default form of a generated password, a key of letters and digits between two ￥ marks.
 */
public class TPPasswordChecker implements ITPChecker {

    public static final String DEFAULT_REGEX = "[￥¥][a-zA-Z0-9]{8,16}[￥¥]";

    @Override
    public CheckResult check(Context context, TaoPasswordItem item, boolean needConfirm) {
        if (TextUtils.isEmpty(item.text)) {
            return null;
        }
        String regex = null;
        TPRegexLoaderAdapter loader = TPGetConfig.getRegexLoaderAdapter();
        if (loader != null) {
            String plan = loader.getReflowPlan();
            regex = plan != null && plan.toUpperCase().endsWith("B") ? loader.loadPlanBRegex() : loader.loadPlanARegex();
        }
        if (TextUtils.isEmpty(regex)) {
            regex = DEFAULT_REGEX;
        }
        CheckResult result = new CheckResult();
        result.matched = Pattern.compile(regex).matcher(item.text).find();
        result.type = "copy";
        return result;
    }
}
