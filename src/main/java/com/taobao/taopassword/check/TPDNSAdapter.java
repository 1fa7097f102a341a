/*
 * Declares a single hook whose load method returns a string.
 */
package com.taobao.taopassword.check;

public interface TPDNSAdapter {
    String load();
}
