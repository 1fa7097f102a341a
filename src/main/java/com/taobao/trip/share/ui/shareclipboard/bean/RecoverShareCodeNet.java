package com.taobao.trip.share.ui.shareclipboard.bean;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Looks up a share code found in the clipboard: the server answers the url it stands for and the
 * user who shared it.
 */
public class RecoverShareCodeNet {
    public static class RecoverShareCodeRequest implements IMTOPDataObject {
        public String API_NAME = "mtop.zenvelix.tripshare.recoverShareCode";

        public String VERSION = "1.0";

        public String shareCode;
    }

    public static class RecoverShareCodeResponse extends BaseOutDo {
        private RecoverShareCodeData data;

        public RecoverShareCodeData getData() {
            return data;
        }
    }

    public static class RecoverShareCodeData implements IMTOPDataObject {
        public String result;

        public String userId;
    }
}
