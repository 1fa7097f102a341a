package com.taobao.trip.share.ui.shareclipboard.password;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.config.TPShareConfig;
import com.taobao.taopassword.data.TPOutputData;
import com.taobao.taopassword.data.TPShareContent;
import com.taobao.taopassword.generate.TaoPasswordGenerate;
import com.taobao.taopassword.listener.TPShareHandler;
import com.taobao.taopassword.listener.TPShareListener;
import com.taobao.taopassword.type.TPAction;
import com.taobao.trip.common.util.Utils;

/**
 * 淘口令生成器
 */
public class TaoPasswordGenerator {

	/**
	 * There is a single callback field, so a second generate call before the first finishes sends
	 * the first result to the new callback.
	 */
	private PasswordListener callback;

	/**
	 * 异步调用生成淘口令，生成结果通过 callback 回调
	 */
	public void generate(Context context, TPShareContent shareContent, PasswordListener callback) {
		// A null context or null content returns without any callback.
		if (context == null || shareContent == null) {
			return;
		}
		// If the title or url is empty, the method fails synchronously with a message and sends no
		// request.
		if (TextUtils.isEmpty(shareContent.title) || TextUtils.isEmpty(shareContent.url)) {
			if (callback != null) {
				callback.onFailed("内容 or 链接 为空");
			}
			return;
		}
		// An empty contentType defaults to "other". PasswordHelper always sets it to "item".
		if (TextUtils.isEmpty(shareContent.contentType)) {
			shareContent.contentType = "other";
		}
		this.callback = callback;
		TPShareConfig.setUrlEncryptEnabled(true);
		try {
			// An exception here is only logged, and the callback never fires.
			TaoPasswordGenerate.getInstance().generate(context, shareContent, TPAction.OTHER, shareListener,
					Utils.getTTID(context));
		} catch (Exception e) {
			Log.w("StackTrace", e);
		}
	}

	private TPShareListener shareListener = new TPShareListener() {
		@Override
		public void didPasswordRequestFinished(TPShareHandler shareHandler,
				TPOutputData tpOutputData) {
			if (tpOutputData == null) {
				callback.onFailed("NO RESULT");
				return;
			}
			// An empty passwordKey counts as failure, with errorMsg as the message. On success,
			// passwordText is passed on as the password.
			if (TextUtils.isEmpty(tpOutputData.passwordKey)) {
				callback.onFailed(tpOutputData.errorMsg);
			} else {
				String shareText = buildShareText(tpOutputData);
				callback.onSuccess(tpOutputData.passwordText, shareText);
			}
		}
	};

	private String buildShareText(TPOutputData tpOutputData) {
		// The parts are joined with no separators: the fixed prefix, then the title inside 【】,
		// then the password text, then the url.
		return String.format("%s【%s】%s%s",
				"复制这条信息，打开\uD83D\uDC49飞猪\uD83D\uDC48即可看到",
				tpOutputData.content.title, tpOutputData.passwordText, tpOutputData.content.url);
	}

}
