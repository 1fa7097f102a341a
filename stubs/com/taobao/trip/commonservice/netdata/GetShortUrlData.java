// Stand-in for the host's short-link request beans, answered by server.AppServer.
package com.taobao.trip.commonservice.netdata;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Request carries API name, version and URL; response data holds one result string.
 */
public class GetShortUrlData {
    public static class Request implements IMTOPDataObject {
        private String API_NAME = "mtop.trip.common.getShortUrl";
        private String VERSION = "1.0";
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Response extends BaseOutDo {
        private ShortUrl data;

        public ShortUrl getData() {
            return data;
        }
    }

    public static class ShortUrl implements IMTOPDataObject {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
