// Stand-in for the mtop SDK's MtopResponse: sends a request bean to the in-process server.AppServer and holds its answer.
package mtopsdk.mtop.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import server.AppServer;

public class MtopResponse {
    private String api;
    private String retCode;
    private String retMsg;
    private JSONObject dataJsonObject;

    /**
     * The request's fields go to the server as params, keyed by its API_NAME; the other upper-case
     * fields (VERSION, NEED_ECODE, NEED_SESSION) describe the call and are not sent.
     */
    public static MtopResponse send(Object request) {
        JSONObject params = JSON.parseObject(JSON.toJSONString(request));
        MtopResponse response = new MtopResponse();
        response.api = (String) params.remove("API_NAME");
        params.remove("VERSION");
        params.remove("NEED_ECODE");
        params.remove("NEED_SESSION");
        try {
            response.dataJsonObject = AppServer.call(response.api, params);
            response.retCode = response.dataJsonObject != null ? "SUCCESS" : "FAIL_SYS_API_NOT_FOUNDED";
            response.retMsg = response.dataJsonObject != null ? null : "unknown api " + response.api;
        } catch (RuntimeException e) {
            response.retCode = "FAIL_BIZ_" + e.getClass().getSimpleName();
            response.retMsg = e.getMessage();
        }
        return response;
    }

    /** The answer as an instance of the response class, its data field filled from the server's data. */
    public <T> T toOutDo(Class<T> outClass) {
        JSONObject body = new JSONObject();
        body.put("data", dataJsonObject);
        return JSON.parseObject(body.toJSONString(), outClass);
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public boolean isSystemError() {
        return retCode != null && retCode.startsWith("FAIL_SYS_");
    }

    // The in-process server has no signing, session, network, expiry or flow limits, so these never hold.
    public boolean isIllegelSign() {
        return false;
    }

    public boolean isSessionInvalid() {
        return false;
    }

    public boolean isNetworkError() {
        return false;
    }

    public boolean isMtopSdkError() {
        return false;
    }

    public boolean isExpiredRequest() {
        return false;
    }

    public boolean is41XResult() {
        return false;
    }

    public boolean isApiLockedResult() {
        return false;
    }
}
