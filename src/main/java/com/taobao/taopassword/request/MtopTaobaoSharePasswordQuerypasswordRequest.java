/*
 * Holds the lookup API's name and version plus the password text and its type. The last two are
 * private, set only through the two setters, and have no getters.
 */
package com.taobao.taopassword.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Looks up the content of the password found in the copied text.
 */
public class MtopTaobaoSharePasswordQuerypasswordRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.taobao.sharepassword.querypassword";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    private String passwordContent;
    private String passwordType;

    public void setPasswordContent(String passwordContent) {
        this.passwordContent = passwordContent;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }
}
