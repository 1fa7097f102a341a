/*
 * Recognizes trip-style passwords in clipboard text and resolves them to a jump url. check first
 * looks for an exact match among banner entries stored in DBManager under ProducerActor.TAG_KEY.
 * Failing that, it parses the text with regexes for url, message, title and share code, and keeps
 * the result in shareBean. request sends the bean's share code as a RecoverShareCodeRequest
 * through FusionBus. On a response the server url replaces the bean's url; on failure the message
 * is reported as the share code. Both outcomes call onSuccess, and onFailed is never called.
 */
package com.taobao.trip.share.ui.shareclipboard.password;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.trip.common.api.FusionBus;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;
import com.taobao.trip.commonservice.evolved.db.DBManager;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.shareclipboard.ProducerActor;
import com.taobao.trip.share.ui.shareclipboard.Utils;
import com.taobao.trip.share.ui.shareclipboard.bean.ClipCopyShareBean;
import com.taobao.trip.share.ui.shareclipboard.bean.RecoverShareCodeNet.RecoverShareCodeData;
import com.taobao.trip.share.ui.shareclipboard.bean.RecoverShareCodeNet.RecoverShareCodeRequest;
import com.taobao.trip.share.ui.shareclipboard.bean.RecoverShareCodeNet.RecoverShareCodeResponse;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅行口令解析类
 */
public class TripPasswordParser implements IPasswordParser {

    /**
     * check stores the parsed bean here. request then uses it, not its text argument, and its
     * network callbacks modify the bean that was stored when request was called.
     */
    private ClipCopyShareBean shareBean;

    @Override
    public boolean check(String text) {
        boolean valid = false;
        if (!TextUtils.isEmpty(text)) {
            // Every non-empty call replaces shareBean, with null when nothing matches; empty text
            // leaves the previous bean in place.
            shareBean = findBannerBean(text);
            if (shareBean == null) {
                shareBean = parseShareBean(text);
            }
            valid = (shareBean != null);
        }
        return valid;
    }

    @Override
    public void request(String text, final PasswordParserListener listener) {
        // Needs a successful earlier check; the text only has to be non-empty and is not parsed
        // again.
        if (shareBean != null && !TextUtils.isEmpty(text) && listener != null) {
            // A later check replaces the field, so the callbacks keep the bean of this request.
            final ClipCopyShareBean shareBean = this.shareBean;
            RecoverShareCodeRequest request = new RecoverShareCodeRequest();
            // findBannerBean sets no shareCode, so for a banner match the request carries whatever
            // the bean holds by default.
            request.shareCode = shareBean.shareCode;
            final MTopNetTaskMessage<RecoverShareCodeRequest> message = new MTopNetTaskMessage<RecoverShareCodeRequest>(
                    request, RecoverShareCodeResponse.class) {
                private static final long serialVersionUID = 932072873629443606L;

                @Override
                public Object convertToNeedObject(Object data) {
                    // Unwraps the response to its data object, which onFinish then reads back from
                    // getResponseData.
                    if (data instanceof RecoverShareCodeResponse) {
                        return ((RecoverShareCodeResponse) data).getData();
                    }
                    return null;
                }
            };
            message.setFusionCallBack(new FusionCallBack(){

                @Override
                public void onFinish(FusionMessage data) {
                    super.onFinish(data);
                    RecoverShareCodeData netData = (RecoverShareCodeData) data.getResponseData();
                    // A null data object ends the call with no listener callback.
                    if (netData != null) {
                        // The server result overwrites the url parsed from the text or taken from
                        // the banner.
                        shareBean.url = netData.result;
                        String shareUserId = netData.userId;
                        listener.onSuccess(shareBean.message, shareBean.icon, shareBean.url, shareBean.shareCode, shareUserId);
                    }
                }

                @Override
                public void onFailed(FusionMessage data) {
                    super.onFailed(data);
                    // On failure the message is reported as the share code, the url stays as
                    // parsed, and the user id is null.
                    shareBean.shareCode = shareBean.message;
                    listener.onSuccess(shareBean.message, shareBean.icon, shareBean.url, shareBean.shareCode, null);
                }
            });
            FusionBus.getInstance(null).sendMessage(message);
        }
    }

    private ClipCopyShareBean parseShareBean(String text) {
        ClipCopyShareBean shareBean = null;
        // Only text containing one of the two bracketed headers is parsed; anything else yields
        // null.
        if (!TextUtils.isEmpty(text) && (text.contains("【飞猪") || text.contains("【阿里旅行口令】"))) {
            Matcher matcher = Pattern.compile("\\|[^\\|]+\\|").matcher(text);
            if (matcher.find()) {
                String url = matcher.group().replaceAll("\\|", "");
                shareBean = new ClipCopyShareBean();
                shareBean.url = url;
            }
            if (shareBean != null) {
                // |前部分为正文
                matcher = Pattern.compile("[^\\|]+\\|").matcher(text);
                if (matcher.find()) {
                    shareBean.message = matcher.group().replaceAll("\\|", "");
                }
                // 【qqqq】部分
                matcher = Pattern.compile("【[^【】]+】").matcher(text);
                // The first bracketed run with no nested brackets becomes the title, e.g. "【T】"
                // gives "T".
                if (matcher.find()) {
                    shareBean.title = matcher.group().replaceAll("【|】", "");
                }
                // 口令标记包围的部分，默认为￥qqqq￥
                String mark = ConfigHelper.getMark();
                final List<String> specialMeta = Arrays.asList("*", ".", "?", "+", "$", "^", "[","]", "(", ")", "{", "}", "|", "\\", "/");
                // For a mark such as "#" the pattern is "#[^#]+#"; a mark from specialMeta such as
                // "$" is escaped to "\$[^\$]+\$".
                String pattern = mark + "[^" + mark + "]+" + mark;
                if (specialMeta.contains(mark)) {
                    pattern = "\\" + mark + "[^\\" + mark + "]+\\" + mark;
                }
                // An empty mark (none configured) goes straight to the ￥ pair; as a regex it
                // would not compile.
                if (!TextUtils.isEmpty(mark) && (matcher = Pattern.compile(pattern).matcher(text)).find()) {
                    // Every occurrence of the mark is stripped, e.g. "#abc#" gives "abc".
                    String group = matcher.group();
                    if (specialMeta.contains(mark)) {
                        group = group.replaceAll("\\" + mark, "");
                    } else {
                        group = group.replaceAll(mark, "");
                    }
                    shareBean.shareCode = group;
                } else {
                    // If no mark is configured or it is not found, a ￥ pair is tried. If neither
                    // matches, shareCode is left unset.
                    matcher = Pattern.compile("￥[^￥]+￥").matcher(text);//从左往右寻找第一个匹配
                    if (matcher.find()) {
                        // For example "￥k1￥" gives the share code "k1".
                        shareBean.shareCode = matcher.group().replaceAll("￥", "");
                    }
                }
                // The full clipboard text is kept alongside the parsed parts.
                shareBean.rawString = text;
            }
        }
        return shareBean;
    }

    private ClipCopyShareBean findBannerBean(String text) {
        ClipCopyShareBean shareBean;
        // The stored value is JSON whose "banner" array holds objects with text, title, icon,
        // message, url and expireTime.
        String shareConfig = DBManager.getInstance().getValueFromKey(
                ProducerActor.TAG_KEY);
        if (!TextUtils.isEmpty(shareConfig)) {
            try {
                JSONObject json = new JSONObject(shareConfig);
                JSONArray bannerArray = json.optJSONArray("banner");
                if (bannerArray != null) {
                    int bannerCount = bannerArray.length();
                    for (int i = 0; i < bannerCount; i++) {
                        JSONObject bannerJson = bannerArray.optJSONObject(i);
                        if (bannerJson != null) {
                            String copyText = bannerJson.optString("text");
                            String title = bannerJson.optString("title");
                            String icon = bannerJson.optString("icon");
                            String message = bannerJson.optString("message");
                            String url = bannerJson.optString("url");
                            String expireTime = bannerJson.optString("expireTime");
                            // Only an exact match on the whole clipboard text counts, and the
                            // first matching entry wins.
                            if (text.equals(copyText)) {
                                shareBean = new ClipCopyShareBean();
                                // A missing title falls back to a fixed default bracketed title.
                                shareBean.title = TextUtils.isEmpty(title) ? "【飞猪口令】" : title;
                                shareBean.message = message;
                                shareBean.icon = icon;
                                // optString returns "" for a missing expireTime, and that is what
                                // Utils.isExpired receives.
                                shareBean.isExpire = Utils.isExpired(expireTime);
                                shareBean.url = url;
                                return shareBean;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and null is returned, so check falls back to
                // parseShareBean.
                Log.w("StackTrace", e);
            }
        }
        return null;
    }

}
