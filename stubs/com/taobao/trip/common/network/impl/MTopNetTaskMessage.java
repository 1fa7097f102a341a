// Stand-in for the host's mtop bus message: carries a request bean and its response class to DefaultMTopAyncActor.
package com.taobao.trip.common.network.impl;

import com.taobao.trip.common.api.FusionMessage;

public class MTopNetTaskMessage<T> extends FusionMessage {
    private final T request;
    private final Class<?> outClass;

    public MTopNetTaskMessage(T request, Class<?> outClass) {
        super("mtop", "mtop_request");
        this.request = request;
        this.outClass = outClass;
    }

    public T getRequest() {
        return request;
    }

    public Class<?> getOutClass() {
        return outClass;
    }

    /** What the callback gets as response data: the parsed response, unless a subclass picks a part of it. */
    public Object convertToNeedObject(Object originObject) {
        return originObject;
    }
}
