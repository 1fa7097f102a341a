package com.taobao.taopassword.data;

/**
 * A TPCommonResult that also carries a content string and the pop-up page URL.
 */
public class TPWeexResult extends TPCommonResult {
    public String content;
    public String popUrl;
}
