package com.taobao.taopassword.utils;

import android.content.Context;

public class TaoPasswordUtils {

    /**
     * True when the URL is the one saved with a password picture.
     */
    public static boolean isFromPicSave(Context context, String url) {
        return url.equals(TBShareUtils.getValue(context, "tb_taopassword_from_pic_save_key"));
    }
}
