/*
 * Maps a channel name to a share-app object and supplies the default and extra channel lists.
 * createShareApp builds a new instance for a known name. It then asks that instance, through
 * isSupport, whether the given Bundle can be shared with it, and returns the instance only when
 * the answer is yes. The two list methods return the same name strings that createShareApp
 * accepts, so a caller can walk a list and pass each entry to the factory.
 */
package com.taobao.trip.share.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.trip.share.ui.shareapp_new.AlipayShareApp;
import com.taobao.trip.share.ui.shareapp_new.CopyShareApp;
import com.taobao.trip.share.ui.shareapp_new.DDShareApp;
import com.taobao.trip.share.ui.shareapp_new.LongFigureShareApp;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;
import com.taobao.trip.share.ui.shareapp_new.QQShareApp;
import com.taobao.trip.share.ui.shareapp_new.QRCodeShareApp;
import com.taobao.trip.share.ui.shareapp_new.QzoneShareApp;
import com.taobao.trip.share.ui.shareapp_new.SMSShareApp;
import com.taobao.trip.share.ui.shareapp_new.TaoPwdShareApp;
import com.taobao.trip.share.ui.shareapp_new.WeiXinCircleShareApp;
import com.taobao.trip.share.ui.shareapp_new.WeiboShareApp;
import com.taobao.trip.share.ui.shareapp_new.WeixinFriendShareApp;

import java.util.Arrays;
import java.util.List;

public class ShareAppFactory {

    /**
     * Returns null for a null or empty name, for a name with no matching case, and when the new
     * instance rejects the bundle. For example, "sms" yields an SMSShareApp only if its
     * isSupport(bundle) returns true. Every call creates a fresh object; nothing is cached.
     */
    public static NewShareApp createShareApp(String name, Bundle bundle){
        NewShareApp instance = null;
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "sms":
                    instance = new SMSShareApp();
                    break;
                case "alipay_friend":
                    instance = new AlipayShareApp();
                    break;
                case "weixin_friend":
                    instance = new WeixinFriendShareApp();
                    break;
                case "weixin_circle":
                    instance = new WeiXinCircleShareApp();
                    break;
                case "qq_friend":
                    instance = new QQShareApp();
                    break;
                case "qq_zone":
                    instance = new QzoneShareApp();
                    break;
                case "weibo":
                    instance = new WeiboShareApp();
                    break;
                case "copy":
                    instance = new CopyShareApp();
                    break;
                case "qrcode":
                    instance = new QRCodeShareApp();
                    break;
                case "ding_talk":
                    instance = new DDShareApp();
                    break;
                case "trippwd":
                    instance = new TaoPwdShareApp();
                    break;
                case "long_image":
                    instance = new LongFigureShareApp();
                    break;
            }
            if(instance!=null&&instance.isSupport(bundle))return instance;
            return null;
        }
        return null;
    }

    /**
     * The external list leaves out "sms"; otherwise both lists hold the same seven entries in the
     * same order. Arrays.asList lists are fixed-size, so callers cannot add or remove entries.
     */
    public static List<String> getDefaultShareChannels(boolean isExternalShare) {
        return isExternalShare ? Arrays.asList("weixin_friend", "weixin_circle",
                "qq_friend", "qq_zone", "alipay_friend", "ding_talk", "weibo") : Arrays.asList("weixin_friend", "weixin_circle",
                "qq_friend", "qq_zone", "alipay_friend", "ding_talk", "weibo", "sms");
    }

    /**
     * Returns null rather than an empty list for external sharing, so callers must check for null
     * before iterating.
     */
    public static List<String> getExtraShareChannels(boolean isExternalShare){
        return isExternalShare?null:Arrays.asList("trippwd","qrcode","copy");
    }
}
