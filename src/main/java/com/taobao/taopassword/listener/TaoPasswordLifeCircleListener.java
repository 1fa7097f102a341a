package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPResult;

/**
 * Steps of a password lookup: the checks of the copied text, then the request.
 */
public interface TaoPasswordLifeCircleListener extends TPListener {
    void onCheckStart();

    void onCheckFinish(String type);

    void onRequestStart();

    void onRequestFinish(TPResult result);

    void onRequestCancel();
}
