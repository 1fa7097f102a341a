package com.taobao.taopassword.data;

/**
 * Lookup result of the item template.
 */
public class TPItemResult extends TPCommonResult {
    public String price;
}
