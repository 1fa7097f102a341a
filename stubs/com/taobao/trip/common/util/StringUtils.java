// Stand-in for the host app's string helper.
package com.taobao.trip.common.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
