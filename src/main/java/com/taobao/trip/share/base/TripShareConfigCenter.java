/*
 * Holds the share configuration parsed from the remote config center and answers per-channel
 * questions from it. loadConfig fetches the "message" entry of the "trip-share-common" group and
 * parses it into a ShareConfigBean kept in one field. Every lookup reads that field, so lookups
 * return their defaults until loadConfig has succeeded. Channel lookups go through
 * getChannelModel, which guards against a missing config, a missing channel map or an empty
 * channel name. isShareEnabled reads a boolean switch from the "trip-share" group directly and
 * does not depend on the loaded config.
 */
package com.taobao.trip.share.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.commonservice.impl.tripcenterconfig.TripCenterConfigManger;

import java.util.List;

public class TripShareConfigCenter {

    private ShareConfigBean config;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TripShareConfigCenter instance;

    public static TripShareConfigCenter getInstance() {
        if (instance == null) {
            instance = new TripShareConfigCenter();
        }
        return instance;
    }

    /**
     * A parse failure is logged, and config keeps whatever value it held before.
     */
    public void loadConfig() {
        try {
            String messageConfig = getConfigString("message");
            config = JSONObject.parseObject(messageConfig, ShareConfigBean.class);
        } catch (Exception e) {
            TLog.e("ShareConfig", e);
        }
    }

    private String getConfigString(String key) {
        return TripCenterConfigManger.getInstance().getString("trip-share-common", key, "");
    }

    private ChannelModel getChannelModel(String channel) {
        if (config != null && config.getChannelConfigs() != null && !TextUtils.isEmpty(channel)) {
            return config.getChannelConfigs().get(channel);
        }
        return null;
    }

    /**
     * Returns "" when no model exists for the channel, so callers get a non-null string in that
     * case.
     */
    public String getChannelIcon(String channel) {
        ChannelModel channelModel = getChannelModel(channel);

        if (channelModel != null) {
            return channelModel.getIcon();
        }
        return "";
    }

    public String getChannelTitle(String channel) {
        ChannelModel channelModel = getChannelModel(channel);

        if (channelModel != null) {
            return channelModel.getTitle();
        }
        return "";
    }

    public List<String> getChannelUrlRegs(String channel) {
        ChannelModel channelModel = getChannelModel(channel);

        if (channelModel != null) {
            return channelModel.getUrlRegs();
        }
        return null;
    }

    /**
     * A channel with no model, or with a null types list, allows every type. Otherwise the type
     * must appear in the list: types ["url"] allows "url" and rejects "image".
     */
    public boolean isChannelTypeAllowed(String channel, String type) {
        List<String> allowedTypes = getChannelTypes(channel);

        if (allowedTypes == null) {
            //全部允许
            return true;
        }
        return allowedTypes.contains(type);
    }

    private List<String> getChannelTypes(String channel) {
        ChannelModel channelModel = getChannelModel(channel);

        if (channelModel != null) {
            return channelModel.getTypes();
        }
        return null;
    }


    /**
     * A non-empty per-channel middle URL takes priority. Otherwise the config-wide middle URL is
     * returned, including when the channel map is missing. The result is null only when no config
     * has been loaded. Unlike getChannelModel, this method does not check the channel name for
     * emptiness.
     */
    public String getMiddleUrl(String channel) {
        if (config != null) {
            if (config.getChannelConfigs() != null) {
                ChannelModel channelModel = config.getChannelConfigs().get(channel);
                if (channelModel != null && !TextUtils.isEmpty(channelModel.getMiddleUrl())) {
                    return channelModel.getMiddleUrl();
                }
            }
            return config.getMiddleUrl();
        }
        return null;
    }

    public List<String> getChannels() {
        if (config != null) {
            return config.getChannels();
        }
        return null;
    }

    public List<String> getSubChannels() {
        if (config != null) {
            return config.getSubChannels();
        }
        return null;
    }

    /**
     * Returns false when no config is loaded, when the channel list is missing, or when the name
     * is empty.
     */
    public boolean isChannel(String channel) {
        if (config != null && config.getChannels() != null && !TextUtils.isEmpty(channel)) {
            return config.getChannels().contains(channel);
        }

        return false;
    }

    public boolean isSubChannel(String channel) {
        if (config != null && config.getSubChannels() != null && !TextUtils.isEmpty(channel)) {
            return config.getSubChannels().contains(channel);
        }
        return false;
    }

    /**
     * Defaults to true when the key is absent from the "trip-share" group.
     */
    public boolean isShareEnabled(String key) {
        return TripCenterConfigManger.getInstance().getBoolean("trip-share", key, true);
    }
}
