// Stand-in for the host app's bus service: its actors are listed by its @Service annotation.
package com.taobao.trip.common.api;

import android.content.Context;

public class FusionService {

    protected Context context;

    public void init(Context context) {
        this.context = context;
    }
}
