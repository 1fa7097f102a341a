/*
 * Callback pair for password generation: the password and its share text on success, or a message
 * on failure.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

/**
 * 口令生成后的回调
 */
public interface PasswordListener {

	public void onSuccess(String password, String shareText);

	public void onFailed(String msg);

}
