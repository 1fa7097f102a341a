package com.taobao.taopassword.url;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Signs a URL: the sign is the MD5 of the URL in hex, appended as the sm parameter. getSign
 * returns the sign of the last URL signed.
 */
public class URLEncryptAdapter {
    private String sign;

    public synchronized String encryptURL(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            sign = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            sign = "";
        }
        return url + (url.contains("?") ? "&" : "?") + "sm=" + sign;
    }

    public synchronized String getSign() {
        return sign;
    }
}
