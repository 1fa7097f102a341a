/*
 * Getter-only holder of the whole share configuration: the channel and sub-channel key lists, a
 * default middle page URL, and each channel's ChannelModel.
 */
package com.taobao.trip.share.base;

import java.util.List;
import java.util.Map;

/**
 * 分享配置（配置中心 trip-share-common / message 的JSON）
 */
public class ShareConfigBean {

    private List<String> channels;
    private List<String> subChannels;
    private String middleUrl;
    /**
     * Keyed by channel key; get returns null for a channel with no entry here.
     */
    private Map<String, ChannelModel> channelConfigs;

    public List<String> getChannels() {
        return channels;
    }

    public List<String> getSubChannels() {
        return subChannels;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public Map<String, ChannelModel> getChannelConfigs() {
        return channelConfigs;
    }
}
