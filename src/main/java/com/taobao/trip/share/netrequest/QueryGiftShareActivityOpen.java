/*
 * Request and response data objects for the sharegift "shareOpr" MTOP call. The request carries
 * the API name, version, NEED_SESSION and NEED_ECODE flags, the shared url and the sharing user.
 * The response wraps a data object with no fields, so only the BaseOutDo envelope carries
 * information.
 */
package com.taobao.trip.share.netrequest;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class QueryGiftShareActivityOpen {
    public static class MtopTripwmiscSharegiftShareOprRequest implements IMTOPDataObject {

        /**
         * Differs from the "share" request's API name only by the "Opr" suffix; version "1.0", a
         * required session and NEED_ECODE off match that request.
         */
        private String API_NAME = "mtop.tripwmisc.sharegift.shareOpr";

        private String VERSION = "1.0";

        public String getAPI_NAME() {
            return API_NAME;
        }

        public void setAPI_NAME(String API_NAME) {
            this.API_NAME = API_NAME;
        }

        public String getVERSION() {
            return VERSION;
        }

        public void setVERSION(String VERSION) {
            this.VERSION = VERSION;
        }

        private boolean NEED_ECODE = false;

        private boolean NEED_SESSION = true;

        public boolean isNEED_ECODE() {
            return NEED_ECODE;
        }

        public void setNEED_ECODE(boolean NEED_ECODE) {
            this.NEED_ECODE = NEED_ECODE;
        }

        public boolean isNEED_SESSION() {
            return NEED_SESSION;
        }

        public void setNEED_SESSION(boolean NEED_SESSION) {
            this.NEED_SESSION = NEED_SESSION;
        }


        private String url = null;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Null by default; it is sent alongside url to identify who shared.
         */
        private String shareUser=null;

        public String getShareUser() {
            return shareUser;
        }

        public void setShareUser(String shareUser) {
            this.shareUser = shareUser;
        }
    }

    public static class MtopTripwmiscSharegiftShareOprResponse extends BaseOutDo {

        private MtopTripwmiscSharegiftShareOprResponseData data;

        public MtopTripwmiscSharegiftShareOprResponseData getData() {
            return data;
        }

        public void setData(MtopTripwmiscSharegiftShareOprResponseData data) {
            this.data = data;
        }

    }

    /**
     * Declares no fields, so any payload in the response body is not mapped onto it.
     */
    public static class MtopTripwmiscSharegiftShareOprResponseData implements IMTOPDataObject {

    }
}
