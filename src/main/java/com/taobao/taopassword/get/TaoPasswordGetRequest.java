/*
 * Sends one password query through mtop and turns the reply into a TPResult or one of its
 * subclasses for the listener. request stores the listener and the content, and registers this
 * object, so mtop's success and error callbacks arrive here. Replies on both paths pass through
 * parseData, which picks a result class from popType, templateId or a registered custom class. It
 * copies every reply field into extendsParams, then moves the known keys out into typed fields.
 * parseTPResult reads requestContent, so request must have run before any reply is parsed.
 */
package com.taobao.taopassword.get;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.RemoteBusiness;
import com.taobao.taopassword.data.TPCommonResult;
import com.taobao.taopassword.data.TPCouponResult;
import com.taobao.taopassword.data.TPItemResult;
import com.taobao.taopassword.data.TPResult;
import com.taobao.taopassword.data.TPShopResult;
import com.taobao.taopassword.data.TPWeexResult;
import com.taobao.taopassword.init.TaoPasswordInit;
import com.taobao.taopassword.listener.TPListener;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.taopassword.request.MtopTaobaoSharePasswordQuerypasswordRequest;
import com.taobao.taopassword.request.TaoPasswordRequest;
import com.taobao.taopassword.response.MtopTaobaoWirelessSharePasswordGetResponse;
import com.taobao.taopassword.type.TemplateId;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 淘口令查询请求
 */
public class TaoPasswordGetRequest implements IRemoteBaseListener, TaoPasswordRequest {

    private TaoPasswordLifeCircleListener tplistener;
    private RequestContent requestContent;

    private static final String TAG = "TaoPasswordGetRequest";
    /**
     * Passed as the request type to startRequest; the callbacks receive it but do not read it.
     */
    private static final int GET_TAOPASSWORD = 110;
    private RemoteBusiness remoteBusiness;

    /**
     * 执行淘口令查询请求
     *
     * @param content
     *            RequestContent
     * @param listener
     *            外部传入的侦听器
     */
    @Override
    public void request(Context ctx, Object content, TPListener listener) {
        // Returns with no callback when listener or content is null; the casts below expect a
        // TaoPasswordLifeCircleListener and a RequestContent.
        if (listener == null || content == null) {
            return;
        }
        tplistener = (TaoPasswordLifeCircleListener) listener;
        requestContent = (RequestContent) content;
        tplistener.onRequestStart();
        MtopTaobaoSharePasswordQuerypasswordRequest request = new MtopTaobaoSharePasswordQuerypasswordRequest();
        request.setPasswordContent(requestContent.content);
        String type = requestContent.type;
        // The server is sent "copy" for a "pic" password, while requestContent.type keeps "pic",
        // and that value is what parseTPResult copies into passwordType.
        if ("pic".equals(requestContent.type)) {
            type = "copy";
        }
        request.setPasswordType(type);
        Log.d(TAG, "request content:  " + requestContent.content + "   type:  " + type);
        // registeListener(this) routes the reply to onSuccess, onError or onSystemError on this
        // object.
        remoteBusiness = RemoteBusiness.build(ctx, request, TaoPasswordInit.getTTID()).registeListener(
                this);
        remoteBusiness.setBizId(67);
        remoteBusiness.startRequest(GET_TAOPASSWORD, MtopTaobaoWirelessSharePasswordGetResponse.class);

    }

    @Override
    public void cancel() {
        // Reports onRequestCancel whenever request stored a listener, even if the network call is
        // already gone.
        if (remoteBusiness != null) {
            remoteBusiness.cancelRequest();
            remoteBusiness = null;
        }
        if (tplistener != null) {
            tplistener.onRequestCancel();
        }
    }

    @Override
    public void onError(int requestType, MtopResponse networkResponse, Object context) {
        dealError(networkResponse);
    }

    @Override
    public void onSuccess(int requestType, MtopResponse networkResponse, BaseOutDo amsResponse, Object context) {
        if (tplistener != null) {
            // The reply data is read as a String-to-String map; errorCode is set to null to mark
            // success, while errorMsg still carries the server's message.
            Map<String, String> data = (Map<String, String>) amsResponse.getData();
            TPResult result = parseData(data);
            Log.i(TAG, "onSuccess resultContent.password = " + result.password + "  extendsParam.size="
                    + result.extendsParams.size());
            result.errorCode = null;
            result.errorMsg = networkResponse.getRetMsg();
            tplistener.onRequestFinish(result);
        }
    }

    @Override
    public void onSystemError(int requestType, MtopResponse networkResponse, Object context) {
        dealError(networkResponse);
    }

    /**
     * Round-trips the map through JSON so fastjson can fill the registered class's fields by name,
     * then parseTPResult fills the shared fields. Any exception falls back to a plain TPResult
     * built from the same map.
     */
    private <T> T parseData(Class<T> clazz, Map<String, String> extendsParamMap) {
        T resultPo;
        try {
            JSONObject object = JSONObject.parseObject(JSON.toJSONString(extendsParamMap));
            String jsonString = object.toJSONString();
            resultPo = JSON.parseObject(jsonString, clazz);
            parseTPResult((TPResult) resultPo, extendsParamMap);
        } catch (Exception e) {
            Log.e(TAG, "解析失败，返回默认数据结构 " + e.toString());
            TPResult result = new TPResult();
            parseTPResult(result, extendsParamMap);
            resultPo = (T) result;
        }
        return resultPo;
    }

    private TPResult parseData(Map<String, String> data) {
        TPResult resultContent = null;
        String templateId = "";
        // An empty reply yields a bare TPResult without the password or type fields from the
        // request.
        if (data == null || data.isEmpty()) {
            return new TPResult();
        }
        Log.i(TAG, data.toString());
        templateId = data.get("templateId");
        // A missing or common templateId is refined from sourceType. For example, templateId ""
        // with sourceType "shop" becomes SHOP's string. The value is written back into data so
        // parseTPResult later moves it into result.templateId; this changes the caller's map.
        if (TextUtils.isEmpty(templateId) || TemplateId.COMMON.equals(templateId)) {
            String sourceType = data.get("sourceType");
            if ("shop".equals(sourceType)) {
                templateId = TemplateId.SHOP.toString();
            } else if ("item".equals(sourceType)) {
                templateId = TemplateId.ITEM.toString();
            }
            data.put("templateId", templateId);
        }

        String popType = data.get("popType");
        // The weex branch is chosen by popType (compared with WEEX's name, ignoring case) together
        // with a non-empty popUrl, ahead of any templateId check. After parsing, its templateId is
        // overwritten with WEEX's string.
        if (!TextUtils.isEmpty(popType) && popType.equalsIgnoreCase(TemplateId.WEEX.name())
                && !TextUtils.isEmpty(data.get("popUrl"))) {
            TPWeexResult weexResult = new TPWeexResult();
            parseCommonResult(weexResult, data);
            weexResult.templateId = TemplateId.WEEX.toString();
            weexResult.popUrl = weexResult.extendsParams.remove("popUrl");
            resultContent = weexResult;
        } else if (TemplateId.ITEM.equals(templateId)) {
            TPItemResult itemResult = new TPItemResult();
            parseCommonResult(itemResult, data);
            itemResult.price = itemResult.extendsParams.remove("price");
            resultContent = itemResult;
        } else if (TemplateId.SHOP.equals(templateId)) {
            TPShopResult shopResult = new TPShopResult();
            parseCommonResult(shopResult, data);
            shopResult.rankPic = shopResult.extendsParams.remove("rankPic");
            shopResult.rankNum = shopResult.extendsParams.remove("rankNum");
            resultContent = shopResult;
        } else if (TemplateId.COUPON.equals(templateId)) {
            TPCouponResult couponResult = new TPCouponResult();
            // Coupon fields are moved out one by one on top of the base fields from parseTPResult
            // rather than parseCommonResult.
            parseTPResult(couponResult, data);
            couponResult.content = couponResult.extendsParams.remove("content");
            couponResult.title = couponResult.extendsParams.remove("title");
            couponResult.subTitle = couponResult.extendsParams.remove("subTitle");
            couponResult.prefixPrice = couponResult.extendsParams.remove("prefixPrice");
            couponResult.price = couponResult.extendsParams.remove("price");
            couponResult.suffixPrice = couponResult.extendsParams.remove("suffixPrice");
            couponResult.description = couponResult.extendsParams.remove("description");
            couponResult.leftButtonText = couponResult.extendsParams.remove("leftButtonText");
            couponResult.rightButtonText = couponResult.extendsParams.remove("rightButtonText");
            couponResult.picUrl = couponResult.extendsParams.remove("picUrl");
            resultContent = couponResult;
        } else if (TemplateId.COMMON.equals(templateId)) {
            resultContent = new TPCommonResult();
            parseCommonResult((TPCommonResult) resultContent, data);

        } else {
            // 自定义模板：按注册的类解析
            if (!TextUtils.isEmpty(templateId) && TaoPasswordInit.getTemplateClassMap() != null
                    && TaoPasswordInit.getTemplateClassMap().containsKey(templateId)) {
                try {
                    @SuppressWarnings("rawtypes")
                    Class templateClass = TaoPasswordInit.getTemplateClassMap().get(templateId);
                    if (TPResult.class.isAssignableFrom(templateClass)) {
                        return (TPResult) parseData(templateClass, data);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析失败，返回默认数据结构 " + e.toString());
                }
            }
            resultContent = new TPResult();
            parseTPResult(resultContent, data);
        }
        return resultContent;
    }

    /**
     * Map.remove returns null for absent keys, so any display key the reply lacks leaves its field
     * null.
     */
    private void parseCommonResult(TPCommonResult commonResult, Map<String, String> data) {
        parseTPResult(commonResult, data);
        commonResult.content = commonResult.extendsParams.remove("content");
        commonResult.title = commonResult.extendsParams.remove("title");
        commonResult.picUrl = commonResult.extendsParams.remove("picUrl");
        commonResult.leftButtonText = commonResult.extendsParams.remove("leftButtonText");
        commonResult.rightButtonText = commonResult.extendsParams.remove("rightButtonText");
        commonResult.ownerName = commonResult.extendsParams.remove("ownerName");
        commonResult.taopwdOwnerId = commonResult.extendsParams.remove("taopwdOwnerId");
    }

    /**
     * password, needConfirm and passwordType come from the request, not the reply. Every reply key
     * is copied into a new extendsParams, and each typed field takes its key out. Whatever remains
     * is what no field claimed.
     */
    private void parseTPResult(TPResult result, Map<String, String> data) {
        result.password = requestContent.content;
        result.needConfirm = requestContent.needConfirm;
        result.passwordType = requestContent.type;
        result.extendsParams = new HashMap<String, String>();
        result.extendsParams.putAll(data);
        result.bizId = result.extendsParams.remove("bizId");
        result.templateId = result.extendsParams.remove("templateId");
        result.url = result.extendsParams.remove("url");
        try {
            // bizData arrives as a JSON string and is parsed into a map; if the JSON cannot be
            // parsed, bizData is left unset and the error is dropped.
            String bizData = result.extendsParams.remove("bizData");
            if (!TextUtils.isEmpty(bizData)) {
                result.bizData = (Map<String, String>) JSON.parseObject(bizData,
                        Map.class);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The checks run in a fixed order and the first match wins. For example, a response that is
     * both session-invalid and a network error yields TPShareError_SessionExpired. If nothing
     * matches, the server's own retCode is used.
     */
    private String getErrorCode(MtopResponse mtopResponse) {
        if (mtopResponse == null) {
            return "TPShareError_Others";
        }

        if (mtopResponse.isIllegelSign()) {
            return "TPShareError_IllegelSign";
        }

        if (mtopResponse.isSessionInvalid()) {
            return "TPShareError_SessionExpired";
        }

        if (mtopResponse.isNetworkError()) {
            return "TPShareError_NetworkTimeout";
        }

        if (mtopResponse.isMtopSdkError() || mtopResponse.isExpiredRequest() || mtopResponse.isSystemError()) {
            return "TPError_NetworkSysError";
        }

        if (mtopResponse.is41XResult() || mtopResponse.isApiLockedResult()) {
            return "TPShareError_NetworkLimit";
        }
        return mtopResponse.getRetCode();

    }

    /**
     * With a data object, the error reply is parsed like a success so template fields still reach
     * the listener, and the raw retCode is used unmapped. Without data, the code comes from
     * getErrorCode; a null response gives TPShareError_Others.
     */
    private void dealError(MtopResponse response) {
        if (tplistener != null) {
            if (response == null) {
                Log.i(TAG, "onError errorCode -----> 1");
                TPResult result = new TPResult();
                result.errorCode = "TPShareError_Others";
                tplistener.onRequestFinish(result);
            } else if (response.getDataJsonObject() != null) {
                String jsonStr = response.getDataJsonObject().toString();
                Log.i(TAG, "onError jsonStr=" + jsonStr);
                Map<String, String> data = JSON.parseObject(jsonStr,
                        HashMap.class);
                TPResult tpResult = parseData(data);
                tpResult.errorCode = response.getRetCode();
                tpResult.errorMsg = response.getRetMsg();
                Log.i(TAG, "onError errorCode=" + tpResult.errorCode + "  errorMsg=" + tpResult.errorMsg);
                tplistener.onRequestFinish(tpResult);
            } else {
                Log.i(TAG, "onError errorCode -----> 4");
                TPResult result = new TPResult();
                result.errorMsg = response.getRetMsg();
                result.errorCode = getErrorCode(response);
                tplistener.onRequestFinish(result);
            }
        }
    }

    /**
     * Built by TaoPasswordController from the password text, the type matched by the checker and
     * that checker's needConfirm flag.
     */
    public static class RequestContent {
        public String content;
        public String type;
        public boolean needConfirm;

        public RequestContent() {
        }

        public RequestContent(String content, String type, boolean needConfirm) {
            this.content = content;
            this.type = type;
            this.needConfirm = needConfirm;

        }
    }

}
