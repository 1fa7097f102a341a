package com.taobao.taopassword.type;

/**
 * Where a generated password is shared to.
 */
public enum TPAction {
    OTHER
}
