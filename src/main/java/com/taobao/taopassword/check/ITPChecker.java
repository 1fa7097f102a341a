package com.taobao.taopassword.check;

import android.content.Context;

import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TaoPasswordItem;

/**
 * One check of copied text. Returns null when the checker does not apply to the item.
 */
public interface ITPChecker {
    CheckResult check(Context context, TaoPasswordItem item, boolean needConfirm);
}
