package com.taobao.taopassword.request;

import android.content.Context;

import com.taobao.taopassword.listener.TPListener;

/**
 * A password request that can be cancelled.
 */
public interface TaoPasswordRequest {
    void request(Context context, Object content, TPListener listener);

    void cancel();
}
