/*
 * Handles the clipboard consumer action on the IntentService worker thread. It reads the
 * clipboard, exits unless notification or page opening is enabled, and hands the text to a
 * matching password parser. On success it ignores codes cached as copied or denied. Otherwise it
 * shows a banner posted to the main thread, or, when notifications are off and page opening is on,
 * opens the password popup page. The notification wins when both flags are on.
 */
package com.taobao.trip.share.ui.shareclipboard;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.android.nav.Nav;
import com.taobao.trip.common.app.router.RunningPageStack;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.share.ui.shareclipboard.password.IPasswordParser;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordParserFactory;
import com.taobao.trip.share.ui.shareclipboard.password.PasswordParserListener;

public class ShareClipBoardIntentService extends IntentService {

	public static final String CLIPBOARD_CONSUMER_ACTION = "clipboard_consumer_action";


    private Context mContext = StaticContext.application();

	public ShareClipBoardIntentService() {
		super(ShareClipBoardIntentService.class.getSimpleName());
	}

	/**
	 * Actions other than CLIPBOARD_CONSUMER_ACTION are ignored, and any throwable is only logged.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		try {
			if (CLIPBOARD_CONSUMER_ACTION.equals(action)) {
				doConsumerAction();
			}
		}catch (Throwable e){
			TLog.e("share",e.toString());
		}
	}

	public void doConsumerAction(){

		CharSequence text = Utils.getClipboardText(this);
		final String clipText = text.toString();
		if(TextUtils.isEmpty(clipText)) return;

		// The flags are captured before the request, so the callback uses their values at request
		// time.
		final Boolean notificationEnabled = ConfigHelper.clipboardNotification;
        final Boolean gotoPageEnabled = ConfigHelper.clipboardGotoPage;
        if(!notificationEnabled && !gotoPageEnabled) return;

		IPasswordParser parser = PasswordParserFactory.createParser(clipText);
		if(parser == null) return;

		parser.request(clipText, new PasswordParserListener() {
			@Override
			public void onSuccess(String desc, String imgUrl, String url, String shareCode, String userId) {

				if(ConfigHelper.isCopyCode(shareCode) || ConfigHelper.isDenyCode(shareCode)) return ;

				if(notificationEnabled){

					// ShareClipBoardNotification reads title and message for display and url for
					// the tap action.
					final Intent intent = new Intent();
					intent.putExtra("title",ConfigHelper.getTitle());
					intent.putExtra("message",desc);
					intent.putExtra("imageUrl",imgUrl);
					intent.putExtra("shareCode",shareCode);
					intent.putExtra("url",url);
					intent.putExtra("userId",userId);
					/**
					 * 将Runnable扔到主线程的消息队列中执行
					 */
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ShareClipBoardNotification shareClipboardNotification = new ShareClipBoardNotification(mContext,intent);
							shareClipboardNotification.show();
						}
					});

					// Tracked when the banner is scheduled, not when it actually appears.
					Utils.trackPasswordEvent("notification");
				}else if(gotoPageEnabled){

					Activity act = RunningPageStack.getTopActivity();
					Nav nav = Nav.from(act);
					Bundle bd = new Bundle();
					bd.putString("passwordKey",shareCode);
					bd.putString("passwordText",desc);
					bd.putString("imageUrl",imgUrl);
					bd.putString("url",url);
					bd.putString("isPopup","true");
					bd.putString("userId",userId);
					nav.withExtras(bd).toUri("page://show_password");


				}
			}

			@Override
			public void onFailed(String msg) {

			}
		});
	}

}
