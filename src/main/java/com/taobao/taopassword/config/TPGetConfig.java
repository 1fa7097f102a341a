/*
 * Holds the lookup side's process-wide static settings. The checkers list holds three checkers,
 * run on copied text in the order password, URL, extend. The URL verify adapter is built once. The
 * regex loader adapter stays null until setRegexLoaderAdapter is called.
 */
package com.taobao.taopassword.config;

import com.taobao.taopassword.check.DefaultUrlVerifyAdapter;
import com.taobao.taopassword.check.ITPChecker;
import com.taobao.taopassword.check.TPExtendChecker;
import com.taobao.taopassword.check.TPPasswordChecker;
import com.taobao.taopassword.check.TPRegexLoaderAdapter;
import com.taobao.taopassword.check.TPUrlChecker;
import com.taobao.taopassword.check.UrlVerifyAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings of the password lookup side: the checkers run on copied text, in order, and their
 * adapters.
 */
public class TPGetConfig {
    private static boolean needConfirm = false;
    private static TPRegexLoaderAdapter regexLoaderAdapter;
    private static final UrlVerifyAdapter urlVerifyAdapter = new DefaultUrlVerifyAdapter();
    /**
     * The list is mutable and getCheckers returns it as is, so anything a caller adds or removes
     * changes the checks every later lookup runs, and their order.
     */
    private static final ArrayList<ITPChecker> checkers = new ArrayList<ITPChecker>(Arrays.asList(
            new TPPasswordChecker(), new TPUrlChecker(), new TPExtendChecker()));

    public static boolean isNeedConfirm() {
        return needConfirm;
    }

    public static ArrayList<ITPChecker> getCheckers() {
        return checkers;
    }

    public static UrlVerifyAdapter getUrlVerifyAdapter() {
        return urlVerifyAdapter;
    }

    /**
     * Until this is called the loader is null, and TPPasswordChecker falls back to its
     * DEFAULT_REGEX.
     */
    public static void setRegexLoaderAdapter(TPRegexLoaderAdapter adapter) {
        regexLoaderAdapter = adapter;
    }

    public static TPRegexLoaderAdapter getRegexLoaderAdapter() {
        return regexLoaderAdapter;
    }
}
