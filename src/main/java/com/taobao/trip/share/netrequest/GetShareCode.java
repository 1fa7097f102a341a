package com.taobao.trip.share.netrequest;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Asks the server for a share code standing for url; the code is what the copy channel puts
 * between the password marks, and RecoverShareCodeNet turns it back into the url.
 */
public class GetShareCode {
    public static class Request implements IMTOPDataObject {

        private String API_NAME = "mtop.zenvelix.tripshare.getShareCode";

        private String VERSION = "1.0";

        private String url = null;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Response extends BaseOutDo {

        private GetShareCodeData data;

        public GetShareCodeData getData() {
            return data;
        }
    }

    public static class GetShareCodeData implements IMTOPDataObject {

        private String result;

        public String getResult() {
            return result;
        }
    }
}
