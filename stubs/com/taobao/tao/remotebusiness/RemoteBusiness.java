// Stand-in for the mtop SDK's RemoteBusiness: sends a request bean to server.AppServer, listener called on the main thread.
package com.taobao.tao.remotebusiness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class RemoteBusiness {
    private final Object request;
    private IRemoteBaseListener listener;
    private volatile boolean cancelled;

    private RemoteBusiness(Object request) {
        this.request = request;
    }

    public static RemoteBusiness build(Context context, IMTOPDataObject request, String ttid) {
        return new RemoteBusiness(request);
    }

    public RemoteBusiness registeListener(IRemoteBaseListener listener) {
        this.listener = listener;
        return this;
    }

    // The business id only tags calls for the SDK's own statistics.
    public void setBizId(int bizId) {
    }

    public void startRequest(final int requestType, final Class<?> outClass) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || listener == null) {
                    return;
                }
                // This stub answers the request in-process on the main thread through
                // MtopResponse.send; the real SDK sends it over the network, which Android forbids
                // on the main thread.
                MtopResponse response = MtopResponse.send(request);
                if (response.isApiSuccess()) {
                    listener.onSuccess(requestType, response, (BaseOutDo) response.toOutDo(outClass), null);
                } else if (response.isSystemError()) {
                    listener.onSystemError(requestType, response, null);
                } else {
                    listener.onError(requestType, response, null);
                }
            }
        });
    }

    public void cancelRequest() {
        cancelled = true;
    }
}
