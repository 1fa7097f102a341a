package com.taobao.taopassword.listener;

/**
 * Base type of the listeners handed to a TaoPasswordRequest.
 */
public interface TPListener {
}
