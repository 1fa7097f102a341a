package com.taobao.taopassword.data;

/**
 * Result of a password generation: the content sent, and the password key and its marked text, or
 * the error message when the key is empty.
 */
public class TPOutputData {
    public TPShareContent content;
    public String passwordKey;
    public String passwordText;
    public String errorMsg;
}
