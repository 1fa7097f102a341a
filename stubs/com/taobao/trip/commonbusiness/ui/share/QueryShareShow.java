// Stand-in for the host's share-show query beans (the share panel's gift banner), answered by server.AppServer.
package com.taobao.trip.commonbusiness.ui.share;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Beans for the share-show call: the request carries API name, version and URL in private fields;
 * the response data holds a success string and the banner config.
 */
public class QueryShareShow {
    public static class MtopTripwmiscSharegiftShareShowRequest implements IMTOPDataObject {
        private String API_NAME = "mtop.tripwmisc.sharegift.shareShow";
        private String VERSION = "1.0";
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class MtopTripwmiscSharegiftShareShowResponse extends BaseOutDo {
        private MtopTripwmiscSharegiftShareShowResponseData data;

        public MtopTripwmiscSharegiftShareShowResponseData getData() {
            return data;
        }
    }

    public static class MtopTripwmiscSharegiftShareShowResponseData implements IMTOPDataObject {
        private String shareSuccess;
        private ShareEnvConfig shareOprShowConfig;

        public String getShareSuccess() {
            return shareSuccess;
        }

        public ShareEnvConfig getShareOprShowConfig() {
            return shareOprShowConfig;
        }
    }

    public static class ShareEnvConfig implements IMTOPDataObject {
        private String title;
        private String subTitle;
        private String text;
        private String iconUrl;
        private String backgroundUrl;
        private String targetUrl;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getText() {
            return text;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }
}
