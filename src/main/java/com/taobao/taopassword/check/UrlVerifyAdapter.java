package com.taobao.taopassword.check;

/**
 * Returns the URL when it is one of ours, else an empty string.
 */
public interface UrlVerifyAdapter {
    String verifyUrl(String url);
}
