package com.taobao.taopassword.data;

/**
 * A TPCommonResult that also carries a content string.
 */
public class TPWeexResult extends TPCommonResult {
    public String content;
}
