// Stand-in for the host app's bus message: service/actor names, params, response data or error, callback.
package com.taobao.trip.common.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusionMessage {

    private String service;
    private String actor;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private Object responseData;
    private int errorCode;
    private String errorMsg;
    private FusionCallBack fusionCallBack;

    public FusionMessage() {
    }

    public FusionMessage(String service, String actor) {
        this.service = service;
        this.actor = actor;
    }

    public String getService() {
        return service;
    }

    public String getActor() {
        return actor;
    }

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getParamsForJsonString() {
        return new JSONObject(params).toString();
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isFailed() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setFusionCallBack(FusionCallBack fusionCallBack) {
        this.fusionCallBack = fusionCallBack;
    }

    public FusionCallBack getFusionCallBack() {
        return fusionCallBack;
    }
}
