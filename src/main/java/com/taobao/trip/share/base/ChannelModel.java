/*
 * Getter-only holder of one share channel's settings: its icon, title, middle page URL, URL regex
 * list and share type list, with no setters or defaults.
 */
package com.taobao.trip.share.base;

import java.util.List;

/**
 * 单个分享渠道的配置
 */
public class ChannelModel {

    private String icon;
    private String title;
    /**
     * A per-channel middle page, separate from the global one in ShareConfigBean.
     */
    private String middleUrl;
    private List<String> urlRegs;
    private List<String> types;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public List<String> getUrlRegs() {
        return urlRegs;
    }

    public List<String> getTypes() {
        return types;
    }
}
