// Stand-in for the host app's date helper.
package com.taobao.trip.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 1 when time1 is later than time2, -1 when earlier, 0 when equal or either cannot be read. */
    public static int compareTime(String pattern, String time1, String time2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return Integer.signum(format.parse(time1).compareTo(format.parse(time2)));
        } catch (Exception e) {
            return 0;
        }
    }
}
