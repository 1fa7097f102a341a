/*
 * Adds the coupon template's fields to the TPResult base fields; the price arrives as three
 * strings: prefix, price and suffix.
 */
package com.taobao.taopassword.data;

/**
 * Lookup result of the coupon template.
 */
public class TPCouponResult extends TPResult {
    public String content;
    public String title;
    public String subTitle;
    public String prefixPrice;
    public String price;
    public String suffixPrice;
    public String description;
    public String leftButtonText;
    public String rightButtonText;
    public String picUrl;
}
