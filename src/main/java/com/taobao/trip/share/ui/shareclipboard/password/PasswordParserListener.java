/*
 * Result callback: message, icon, jump url, share code and sharer's user id, or a failure message.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

/**
 * PasswordParser 解析口令后的回调
 */
public interface PasswordParserListener {

	public void onSuccess(String message, String icon, String jumpUrl, String shareCode, String shareUserId);

	public void onFailed(String message);

}
