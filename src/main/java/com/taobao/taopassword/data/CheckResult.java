package com.taobao.taopassword.data;

/**
 * What a checker found in copied text: whether it matched, the password type sent to the lookup,
 * whether the lookup needs confirming, and whether the URL found was the one saved from a picture.
 */
public class CheckResult {
    public boolean matched;
    public String type;
    public boolean needConfirm;
    public boolean fromPicSave;
    public String key;
}
