package com.taobao.taopassword.data;

import java.util.Map;

/**
 * Result of a password lookup. A null errorCode marks success; extendsParams holds the answered
 * keys that have no field of their own.
 */
public class TPResult {
    public String password;
    public boolean needConfirm;
    public String passwordType;
    public Map<String, String> extendsParams;
    public String bizId;
    public String templateId;
    public String url;
    public Map<String, String> bizData;
    public String errorCode;
    public String errorMsg;
}
