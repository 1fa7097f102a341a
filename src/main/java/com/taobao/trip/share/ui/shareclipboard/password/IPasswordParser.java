/*
 * Pairs a synchronous yes/no test, check, with request, which reports its outcome to a
 * PasswordParserListener instead of returning it.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

/**
 * 口令解析接口：check 判断文字是否为口令，通过后 request 解析口令并回调
 */
public interface IPasswordParser {

	public boolean check(String text);

	public void request(String text, PasswordParserListener listener);

}
