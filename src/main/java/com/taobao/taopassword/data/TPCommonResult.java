package com.taobao.taopassword.data;

/**
 * Lookup result of the common template: the shared text, title and picture, the dialog's buttons
 * and the sharer.
 */
public class TPCommonResult extends TPResult {
    public String content;
    public String title;
    public String picUrl;
    public String leftButtonText;
    public String rightButtonText;
    public String ownerName;
    public String taopwdOwnerId;
}
