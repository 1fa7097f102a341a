package com.taobao.taopassword.data;

/**
 * Lookup result of the shop template.
 */
public class TPShopResult extends TPCommonResult {
    public String rankPic;
    public String rankNum;
}
