package com.taobao.trip.share.base;

import android.os.Bundle;

/**
 * 分享支持列表接口
 */
public interface IShareApp {

    //是否支持分享
    public boolean isSupport(Bundle bundle);
}
