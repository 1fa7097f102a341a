/*
 * Plain holder of a parsed clipboard password: the raw text, display fields, target URL, share
 * code and an expiry flag.
 */
package com.taobao.trip.share.ui.shareclipboard.bean;

/**
 * 剪切板口令解析结果
 */
public class ClipCopyShareBean {
    public String rawString;
    public String title;
    public String message;
    public String icon;
    public String url;
    public String shareCode;
    public boolean isExpire;
}
