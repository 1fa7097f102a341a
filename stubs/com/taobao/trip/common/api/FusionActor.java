// Stand-in for the host app's bus actor: handles one kind of message for a service.
package com.taobao.trip.common.api;

import android.content.Context;

public abstract class FusionActor {

    protected Context context;

    public void init(Context context) {
        this.context = context;
    }

    /** Sets the response data or error on the message before it returns; the bus then calls back. */
    public abstract boolean processFusionMessage(FusionMessage msg);
}
