/*
 * Picks a parser for clipboard text, or returns null. The text must contain one of two keywords.
 * If it also has a bracketed password header, TripPasswordParser is checked first and
 * TaoPasswordParser is the fallback; otherwise only TaoPasswordParser is checked.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.trip.common.util.StaticContext;

/**
 * PasswordParser 工厂类，根据传入的文字内容来返回对应的 PasswordParser
 */
public class PasswordParserFactory {

	/**
	 * 判断 text 是否是口令，如果是返回对应的 PasswordParser 实例；如果不是返回 null
	 */
	public static IPasswordParser createParser(String text) {
		IPasswordParser parser = null;
		if (!TextUtils.isEmpty(text) && (text.contains("阿里旅行") || text.contains("飞猪"))) {
			Context context = StaticContext.context();
			if (text.contains("【飞猪") || text.contains("【阿里旅行口令】")) {
				IPasswordParser tripParser = new TripPasswordParser();
				if (tripParser.check(text)) {
					parser = tripParser;
				} else {
					IPasswordParser taoParser = new TaoPasswordParser(context);
					if (taoParser.check(text)) {
						parser = taoParser;
					}
				}
			} else {
				IPasswordParser taoParser = new TaoPasswordParser(context);
				if (taoParser.check(text)) {
					parser = taoParser;
				}
			}
		}
		return parser;
	}

}
