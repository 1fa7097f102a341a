/*
 * Declares the share service and, through the @Service annotation, binds the actor names
 * preload_share, execute_share, url_converter_share and qr_creator_share each to its handling
 * FusionActor class.
 */
package com.taobao.trip.share.service;

import android.content.Context;

import com.taobao.trip.common.api.FusionService;
import com.taobao.trip.common.api.annotation.Actor;
import com.taobao.trip.common.api.annotation.Service;

@Service(actorList = {
        @Actor(name = "preload_share", value = SharePreloadActor.class),
        @Actor(name="execute_share",value=ShareExecuteActor.class),
        @Actor(name="url_converter_share",value=ShareUrlConvertActor.class),
        @Actor(name="qr_creator_share",value=ShareQrCreatorActor.class)
})
public class ShareService extends FusionService {

    // Nothing is added beyond the superclass initialization.
    @Override
    public void init(Context context) {
        super.init(context);
    }


}
