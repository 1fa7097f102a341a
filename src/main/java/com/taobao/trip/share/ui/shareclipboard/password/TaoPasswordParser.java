/*
 * Recognizes and resolves passwords through the taopassword library. syncConfig installs a
 * TPRegexLoaderAdapter on TPGetConfig that supplies a reflow plan and two regex plans, taken from
 * the remote config center or from a SharedPreferences copy. check runs TPPasswordChecker and
 * keeps the match in the instance field valid. request works only after a matching check on the
 * same instance, and passes on a result only when it carries the common template and the expected
 * bizId.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.check.TPPasswordChecker;
import com.taobao.taopassword.check.TPRegexLoaderAdapter;
import com.taobao.taopassword.config.TPGetConfig;
import com.taobao.taopassword.data.CheckResult;
import com.taobao.taopassword.data.TPCommonResult;
import com.taobao.taopassword.data.TPResult;
import com.taobao.taopassword.data.TaoPasswordItem;
import com.taobao.taopassword.get.TaoPasswordController;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.taopassword.type.TemplateId;
import com.taobao.trip.common.api.configcenter.TripConfigCenter;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.Utils;

/**
 * 淘口令解析类
 */
public class TaoPasswordParser implements IPasswordParser {

	/**
	 * Persists between calls and is read by request, so check must run first on the same instance.
	 */
	private boolean valid = false;
	private Context context;

	public TaoPasswordParser(Context context) {
		this.context = context;
	}

	public static void syncConfig(final SharedPreferences sp) {
		String reflow = TripConfigCenter.getInstance().getConfig("trip-share", "clipboard_tao_pwd_reflow_plan", ""/*default*/);
		String planA = TripConfigCenter.getInstance().getConfig("trip-share", "clipboard_tao_pwd_regex_planA", ""/*default*/);
		String planB = TripConfigCenter.getInstance().getConfig("trip-share", "clipboard_tao_pwd_regex_planB", ""/*default*/);
		//线上配置不为空时缓存到本地，否则读取本地缓存值
		if (!TextUtils.isEmpty(reflow)) {
			sp.edit().putString("clipboard_tao_pwd_reflow_plan", reflow).apply();
			sp.edit().putString("clipboard_tao_pwd_regex_planA", planA).apply();
			sp.edit().putString("clipboard_tao_pwd_regex_planB", planB).apply();
		} else {
			// With no remote reflow plan, all three values come from the last cached copy, or ""
			// if none was cached.
			reflow = sp.getString("clipboard_tao_pwd_reflow_plan", "");
			planA = sp.getString("clipboard_tao_pwd_regex_planA", "");
			planB = sp.getString("clipboard_tao_pwd_regex_planB", "");
		}
		// If neither source has a reflow plan, no adapter is set and any adapter set earlier stays
		// in place.
		if (!TextUtils.isEmpty(reflow)) {
			final String planAf = planA;
			final String planBf = planB;
			final String reflowf = reflow;
			TPGetConfig.setRegexLoaderAdapter(new TPRegexLoaderAdapter(){
				@Override
				public String loadPlanARegex() {
					return planAf;
				}

				@Override
				public String loadPlanBRegex() {
					return planBf;
				}

				@Override
				public String getReflowPlan() {
					return reflowf;
				}
			});
		}
	}

	@Override
	public boolean check(String text) {
		if (TextUtils.isEmpty(text)) {
			// Empty text returns the previous result unchanged rather than false.
			return valid;
		}
		TPPasswordChecker checker = new TPPasswordChecker();
		TaoPasswordItem item = new TaoPasswordItem();
		item.text = text;
		CheckResult checkResult = checker.check(context, item, false);
		// A null check result also leaves valid as it was.
		if (checkResult != null) {
			valid = checkResult.matched;
		}
		return valid;
	}

	@Override
	public void request(String text, final PasswordParserListener listener) {
		// Returns without calling the listener, so a caller gets no callback at all here.
		if (!valid || listener == null) {
			return;
		}
		TaoPasswordItem item = new TaoPasswordItem();
		item.text = text;
		try{
			TaoPasswordController.getInstance().request(context, item, new TaoPasswordLifeCircleListener(){

				@Override
				public void onCheckStart() {
				}

				@Override
				public void onCheckFinish(String errorMsg) {
				}

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFinish(TPResult tpResult) {
					if(tpResult != null){
						String jumpUrl = tpResult.url;
						String shareCode = tpResult.password;
						String msg = "";

						// Results with another template or bizId are dropped without any callback,
						// and onFailed is never called by this method.
						if (TemplateId.COMMON.equals(tpResult.templateId) && "hanglv_new".equals(tpResult.bizId)){
							msg = ((TPCommonResult)tpResult).content;
							String imgUrl = ((TPCommonResult)tpResult).picUrl;
							String shareUserId = ((TPCommonResult) tpResult).taopwdOwnerId;
							listener.onSuccess(msg, imgUrl, jumpUrl, shareCode, shareUserId);
						}
					}else{
						// A null result is only logged; the listener is not told.
						TLog.w("share", "##TaoPasswordParser:onRequestFinish -- tpResult is null!");//空的情况
					}
				}

				@Override
				public void onRequestCancel() {
				}
			}, Utils.getTTID(context));
		}catch (Throwable throwable){
			// Any throwable from the request call is logged and swallowed.
			Log.w("StackTrace", throwable);
		}
	}

}
