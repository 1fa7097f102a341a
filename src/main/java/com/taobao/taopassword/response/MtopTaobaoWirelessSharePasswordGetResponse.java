package com.taobao.taopassword.response;

import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * Answer of the password APIs: their data as text fields.
 */
public class MtopTaobaoWirelessSharePasswordGetResponse extends BaseOutDo {
    private Map<String, String> data;

    @Override
    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
