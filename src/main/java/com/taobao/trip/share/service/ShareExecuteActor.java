/*
 * Counts each call, then reads the message's channel parameter; when it is a String that maps to a
 * known share app, that app's prepareShare is called.
 */
package com.taobao.trip.share.service;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;

public class ShareExecuteActor extends FusionActor {

	@Override
	public boolean processFusionMessage(FusionMessage fusionMessage) {
		AppMonitor.Counter.commit("share", "ShareExecuteActor", 1.0);
		Object channelData = fusionMessage.getParam("channel");
		if(channelData!=null&&channelData instanceof String){
			String channel = (String)channelData;
			// An unknown channel gives a null app and is silently skipped.
			NewShareApp newShareApp = ShareServiceHelper.getInstance().findShareApp(channel);
			if(newShareApp!=null){
				newShareApp.prepareShare();
			}
		}
        // False is returned on every path, whether or not an app was prepared.
        return false;
	}

}
