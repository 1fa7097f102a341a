package com.taobao.taopassword.listener;

/**
 * The generator that handled a password generation, handed back with its result.
 */
public interface TPShareHandler {
}
