/*
 * Data objects for the fingerprint newAppReport MTOP call. ReportFingerPrintHelper fills the
 * request's public fields directly. The response wraps a FingerPrintResponse holding two optional
 * target URLs, which the helper uses to navigate after the call.
 */
package com.taobao.trip.share.netrequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class ReportFingerPrintNet {
    public static class Request implements IMTOPDataObject{
        public String API_NAME = "mtop.zenvelix.tripshare.fingerprint.newAppReport";

        public String VERSION = "1.0";

        /**
         * Needs no session, unlike the sharegift requests.
         */
        public boolean NEED_SESSION = false;

        public boolean NEED_ECODE = false;

        /**
         * Set by ReportFingerPrintHelper.fillRequest: 0 for a fresh install, 2 for an upgrade
         * install, and 1 for a return after 90 or more days away.
         */
        public int installType;

        /**
         * 长时间没打开过app,传上次打开的lastOpenDate.格式 yyyyMMdd ,没有默认传""
         */
        public String lastOpenDate;

        /**
         * 移动设备的屏幕像素比(dpi/160)
         */
        public String pixel_ratio;

        /**
         * 设备分辨率
         */
        public String resolution;
    }

    public static class Response extends BaseOutDo implements IMTOPDataObject{
        private FingerPrintResponse data;

        public FingerPrintResponse getData() {
            return data;
        }
        public void setData(FingerPrintResponse data) {
            this.data = data;
        }
    }

    /**
     * Either URL may be empty. ReportFingerPrintHelper navigates to native_url when it is
     * non-empty and falls back to h5_url only otherwise.
     */
    public static class FingerPrintResponse implements Serializable {
        private static final long serialVersionUID = 4509849864711082760L;
        private String h5_url;//可以为空，后台返回的h5跳转Url
        private String native_url; //可以为空 后台返回的是native_url

        public String getH5Url() {
            return h5_url;
        }

        public void setH5Url(String h5_url) {
            this.h5_url = h5_url;
        }

        public String getNativeUrl() {
            return native_url;
        }

        public void setNativeUrl(String native_url) {
            this.native_url = native_url;
        }
    }
}
