/*
 * Builds a share password text and then either hands it to a listener or sends it to one share
 * channel. The constructor strips ￥ and ¥ from the text and title and uses the text when the title
 * is blank. Only when a jump url is given does it also prepare a TPShareContent and a
 * TaoPasswordGenerator. dispatchShare stores the share type and listener, then asks the generator
 * for a password, or, with no generator but a config key, builds a share code on
 * GlobalExecutorService. Both paths end in onPasswordGenerated, which gives the text to
 * ConfigHelper.cacheCopyCode and routes it to the listener if set, else to the share type.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.taopassword.data.TPShareContent;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.app.UIHelper;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.StringUtils;
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.utils.AlipayShareHelper;
import com.taobao.trip.share.ui.utils.DDShareHelper;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.taobao.trip.share.ui.utils.WeiboShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 口令生成器
 */
public class PasswordHelper {

	/**
	 * shareContent and generator stay null unless the constructor got a non-empty jumpUrl, and
	 * dispatchShare tests generator to choose its path.
	 */
	private TPShareContent shareContent;
	private String passwordText;
	private String title;
	private String shareUrl;
	/**
	 * Taken from StaticContext when the helper is created, not passed in by the caller; every
	 * clipboard, generator and share call below uses it.
	 */
	private Context context = StaticContext.context();
	private TaoPasswordGenerator generator;
	/**
	 * Used only when there is no generator; with neither a jumpUrl nor a configKey, dispatchShare
	 * does nothing and no callback fires.
	 */
	private String configKey;

	/**
	 * 初始化 PasswordHelper，jumpUrl 不为空时创建淘口令生成器
	 */
	public PasswordHelper(String text, String title, String imgUrl,
			String jumpUrl, String configKey, String shareUrl) {
		//invalid url
		if (imgUrl != null && !imgUrl.startsWith("http")) imgUrl = "";
		this.configKey = configKey;
		if (!TextUtils.isEmpty(text)) {
			// Both currency signs are removed, e.g. "￥abc¥ go" becomes "abc go"; passwordText
			// stays null when text is empty.
			text = text.replaceAll("(￥|¥)", "");
			passwordText = text;
		}
		// A blank title falls back to the cleaned text, which can itself be null, leaving title
		// null.
		if (StringUtils.isBlank(title)) title = passwordText;
		if (!TextUtils.isEmpty(title)) {
			this.title = title.replaceAll("(￥|¥)", "");
		}
		this.shareUrl = shareUrl;
		if (!TextUtils.isEmpty(jumpUrl)) {
			generator = new TaoPasswordGenerator();
			shareContent = new TPShareContent();
			// Only an imgUrl starting with "http" gets here, since the first check clears any
			// other value to "".
			if (!TextUtils.isEmpty(imgUrl)) {
				shareContent.setPicUrl(imgUrl);
			}
			shareContent.setBizId("hanglv_new"); shareContent.setText(passwordText);
			shareContent.setTitle(this.title); shareContent.setUrl(jumpUrl);
			shareContent.sourceType = "other"; shareContent.contentType = "item";
			shareContent.templateId = "common";
		}
	}

	/**
	 * Every dispatchShare call overwrites both fields, so a result that arrives late is routed by
	 * the values of the most recent call.
	 */
	private PasswordListener listener;
	private PasswordShareType shareType;

	/**
	 * 生成口令并调用回调函数
	 */
	public void requestPassword(PasswordListener listener) {
		// Sets only the listener; onPasswordGenerated prefers the listener over a share type.
		dispatchShare(null, listener);
	}

	/**
	 * 生成口令并分享到不同平台
	 * @param shareType 分享类型
	 */
	public void requestPassword(PasswordShareType shareType) {
		// With no listener, the result goes to the matching share channel, and failures are
		// reported to no one.
		dispatchShare(shareType, null);
	}

	public void dispatchShare(PasswordShareType shareType,
			PasswordListener listener) {
		this.shareType = shareType;
		this.listener = listener;
		if (generator == null) {
			if (!TextUtils.isEmpty(configKey)) {
				GlobalExecutorService.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Runs on the executor thread, so in this path onPasswordGenerated and
						// listener.onSuccess run off the main thread.
						String shareCode = ShareUtils.getShareCode(context, configKey);
						// An empty share code gives an empty password, which is still passed to
						// formatShareText.
						String password = TextUtils.isEmpty(shareCode) ? "" : ConfigHelper.wrapWithMark(shareCode);
						String shareText = ShareUtils.formatShareText(
								passwordText, title, shareUrl, password);
						onPasswordGenerated(password, shareText);
					}
				});
			}
		} else {
			generator.generate(context, shareContent, new PasswordListener() {

				@Override
				public void onSuccess(String password, String generatedShareText) {
					// The generator's own generatedShareText is ignored; the text is rebuilt from
					// this helper's fields and the returned password.
					String shareText = ShareUtils.formatShareCopyText(
							passwordText, title, shareUrl, password);
					onPasswordGenerated(password, shareText);
				}

				@Override
				public void onFailed(String msg) {
					// Reported only when a listener was given; with only a share type set, a
					// failure is dropped.
					if (PasswordHelper.this.listener != null)
						PasswordHelper.this.listener.onFailed(msg);
				}
			});
		}
	}

	private void onPasswordGenerated(String password, String shareText) {
		// An empty share text ends here silently: nothing is cached and neither the listener nor
		// the share type is used.
		if (!TextUtils.isEmpty(shareText)) {
			ConfigHelper.cacheCopyCode(shareText);
			if (listener != null) {
				listener.onSuccess(password, shareText);
			} else if (shareType != null) {
				switch (shareType) {
				case ShareTypeCopy:
					// Posted to the main looper because this method can be reached from the
					// executor thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(shareText)) {
								ShareUtils.copyToClipboard(context, shareText);
								// This Handler is created inside the main-looper runnable, so the
								// toast runs on the main thread 10 ms later, on whichever activity
								// is then on top of RunningPageStack.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										new UIHelper(RunningPageStack.getTopActivity()).toast("复制成功", Toast.LENGTH_SHORT);
									}
								}, 10);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										new UIHelper(RunningPageStack.getTopActivity()).toast("复制失败", Toast.LENGTH_SHORT);
									}
								}, 10);
							}
						}
					});
					break;
				case ShareTypeDD:
					new DDShareHelper(RunningPageStack.getTopActivity()).shareText(shareText);
				    break;
				case ShareTypeWeixinFriend:
					WeChatShareHelper.getInstance().shareText(shareText, SendMessageToWX.Req.WXSceneSession);
					break;
				case ShareTypeWeixinCircle:
					// This case also copies the text to the clipboard before opening the timeline
					// share.
					ShareUtils.copyToClipboard(context, shareText);
					WeChatShareHelper.getInstance().shareText(shareText, SendMessageToWX.Req.WXSceneTimeline);
					break;
				case ShareTypeWeixinBlock:
					// Rather than sharing directly, this case opens the share_password page with
					// the text and type wechat_dialog in its bundle.
					Bundle bundle = new Bundle();
					bundle.putString("type", "wechat_dialog");
					bundle.putString("shareText", shareText);
					PageHelper.getInstance().openPage(true, context, "share_password", bundle, TripBaseFragment.Anim.none,
							true);
					break;
				case ShareTypeAlipay:
					AlipayShareHelper.getInstance(context).shareText(shareText);
					 break;
				case ShareTypeWeibo:
					WeiboShareHelper.getInstance(context).shareText(shareText);
					break;
				default:
				    break;
				}
			}
		}
	}

}
