// Stand-in for the host app's bus callback; FusionBus calls it on the main thread.
package com.taobao.trip.common.api;

public class FusionCallBack {

    public void onFinish(FusionMessage msg) {
    }

    public void onFailed(FusionMessage msg) {
    }
}
