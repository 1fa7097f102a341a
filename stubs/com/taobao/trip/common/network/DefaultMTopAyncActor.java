// Stand-in for the host's mtop actor: answers an MTopNetTaskMessage from server.AppServer before it returns.
package com.taobao.trip.common.network;

import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.network.impl.MTopNetTaskMessage;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Answers synchronously on the calling thread, filling the message's data or error code 1.
 */
public class DefaultMTopAyncActor extends FusionActor {

    @Override
    public boolean processFusionMessage(FusionMessage msg) {
        MTopNetTaskMessage<?> task = (MTopNetTaskMessage<?>) msg;
        MtopResponse response = MtopResponse.send(task.getRequest());
        if (response.isApiSuccess()) {
            task.setResponseData(task.convertToNeedObject(response.toOutDo(task.getOutClass())));
        } else {
            task.setError(1, response.getRetCode() + ": " + response.getRetMsg());
        }
        return false;
    }
}
