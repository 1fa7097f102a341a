package com.taobao.taopassword.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Generates a password for the shared content. The lookup of that password answers the content.
 */
public class MtopSharePasswordGenerateRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sharepassword.generate";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String bizId;
    public String title;
    public String content;
    public String url;
    public String picUrl;
    public String contentType;
    public String sourceType;
    public String templateId;
}
