/*
 * Sends share-gift requests over MTOP. Each static helper builds a request bean from the url (the
 * open request also carries the sharing user) and wraps it in an MTopNetTaskMessage whose
 * convertToNeedObject maps the response. It then attaches the caller's FusionCallBack and sends
 * the message through the FusionBus for the given context. The helpers share no state, and each
 * call sends one independent request.
 */
package com.taobao.trip.share.ui.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.taobao.trip.common.api.FusionBus;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;
import com.taobao.trip.commonbusiness.ui.share.QueryShareShow;
import com.taobao.trip.share.netrequest.QueryGiftShareActivityCreate;
import com.taobao.trip.share.netrequest.QueryGiftShareActivityOpen;

/**
 * Each request unwraps its response type's getData() for the callback (the share-show data as the
 * JSON text the panel parses). Any other bean type reaches the callback as null.
 */
public class ShareGiftActivityMtopHandler {

    /**
     * Sends a share-show query for url. The callback receives the response data as JSON text.
     */
    public static void requestShareShow(Context context, String url, FusionCallBack callBack) {
        QueryShareShow.MtopTripwmiscSharegiftShareShowRequest request = new QueryShareShow.MtopTripwmiscSharegiftShareShowRequest();
        request.setUrl(url);
        // The anonymous subclass decides what the callback receives by overriding
        // convertToNeedObject with the response-to-result mapping.
        MTopNetTaskMessage msg = new MTopNetTaskMessage<QueryShareShow.MtopTripwmiscSharegiftShareShowRequest>(request, QueryShareShow.MtopTripwmiscSharegiftShareShowResponse.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object convertToNeedObject(Object bean) {
                // instanceof is false for a null bean, so a missing response also reaches the
                // callback as null.
                if (bean instanceof QueryShareShow.MtopTripwmiscSharegiftShareShowResponse) {
                    // Only this helper serializes the data with fastjson; the other two hand over
                    // the data object itself.
                    return JSON.toJSONString(((QueryShareShow.MtopTripwmiscSharegiftShareShowResponse) bean).getData());
                }
                return null;
            }
        };
        // The callback is attached before sending so that it is in place for whatever the bus
        // delivers for this message.
        msg.setFusionCallBack(callBack);
        FusionBus.getInstance(context).sendMessage(msg);
    }

    /**
     * Sends a create request for url; the callback receives the response's data object, not JSON
     * text.
     */
    public static void requestGiftShareCreate(Context context, String url, FusionCallBack callBack) {
        QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareRequest request = new QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareRequest();
        request.setUrl(url);
        MTopNetTaskMessage msg = new MTopNetTaskMessage<QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareRequest>(request, QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareResponse.class) {
            @Override
            public Object convertToNeedObject(Object bean) {
                if (bean instanceof QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareResponse) {
                    // The data object is passed unchanged, so the callback must cast it to the
                    // create response's data type.
                    return ((QueryGiftShareActivityCreate.MtopTripwmiscSharegiftShareResponse) bean).getData();
                }
                return null;
            }
        };
        msg.setFusionCallBack(callBack);
        FusionBus.getInstance(context).sendMessage(msg);
    }

    /**
     * Sends an open request for url on behalf of shareUser; the callback receives the response's
     * data object.
     */
    public static void requestGiftShareOpen(Context context, String url, String shareUser, FusionCallBack callBack) {
        QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprRequest request = new QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprRequest();
        request.setUrl(url);
        // Sent with the request alongside url.
        request.setShareUser(shareUser);
        MTopNetTaskMessage msg = new MTopNetTaskMessage<QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprRequest>(request, QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprResponse.class) {
            @Override
            public Object convertToNeedObject(Object bean) {
                if (bean instanceof QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprResponse) {
                    return ((QueryGiftShareActivityOpen.MtopTripwmiscSharegiftShareOprResponse) bean).getData();
                }
                return null;
            }
        };
        msg.setFusionCallBack(callBack);
        FusionBus.getInstance(context).sendMessage(msg);
    }
}
