/*
 * Lists the seven destinations a generated password can be sent to; AlipayShareApp passes
 * ShareTypeAlipay.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

/**
 * 口令生成后的去处，见 PasswordHelper
 */
public enum PasswordShareType {
	ShareTypeCopy, ShareTypeDD, ShareTypeWeixinFriend, ShareTypeWeixinCircle, ShareTypeWeixinBlock, ShareTypeAlipay, ShareTypeWeibo
}
