package com.taobao.taopassword.data;

/**
 * Copied text to check and look up, with the optional key that selects the extend checker.
 */
public class TaoPasswordItem {
    public String text;
    public String key;
}
