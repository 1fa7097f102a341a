package com.taobao.taopassword.data;

/**
 * Content a password is generated for. The lookup of that password answers it back.
 */
public class TPShareContent {
    public String bizId;
    public String text;
    public String title;
    public String url;
    public String picUrl;
    public String contentType;
    public String sourceType;
    public String templateId;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
