package com.taobao.taopassword.config;

import com.taobao.taopassword.url.URLEncryptAdapter;

/**
 * Settings of the password generation side: whether the shared URL is signed, and the signer that
 * the lookup side also uses to verify a signed URL.
 */
public class TPShareConfig {
    private static boolean urlEncryptEnabled = false;
    private static final URLEncryptAdapter urlEncryptAdapter = new URLEncryptAdapter();

    public static void setUrlEncryptEnabled(boolean enabled) {
        urlEncryptEnabled = enabled;
    }

    public static boolean isUrlEncryptEnabled() {
        return urlEncryptEnabled;
    }

    public static URLEncryptAdapter getUrlEncryptAdapter() {
        return urlEncryptAdapter;
    }
}
