/*
 * On any bus message, requests TMS content for the "foundation_clipboard_share" block. When a
 * non-empty string comes back, it is stored in the local DB under that same key.
 */
package com.taobao.trip.share.ui.shareclipboard;

import android.text.TextUtils;

import com.taobao.trip.common.api.FusionActor;
import com.taobao.trip.common.api.FusionBus;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.commonservice.evolved.db.DBManager;

public class ProducerActor extends FusionActor {

    public static final String TAG_KEY = "foundation_clipboard_share";

    @Override
    public boolean processFusionMessage(FusionMessage fusionMessage) {
        // Returns false whatever the message. The fetch only starts here, and its result arrives
        // later through the callback.
        requestTMSCopyShareDialogInfoToDB();
        return false;
    }

    private void requestTMSCopyShareDialogInfoToDB() {
        FusionMessage fusionMessage = new FusionMessage("tmsService","getTmsContent");
        // bn is a one-element array holding TAG_KEY.
        fusionMessage.setParam("bn",new String[]{TAG_KEY});
        FusionCallBack fusionCallBack = new FusionCallBack(){
            @Override public void onFinish(FusionMessage fusionMessage) {
                super.onFinish(fusionMessage);
                String response = (String) fusionMessage.getResponseData();
                // A null or empty response leaves the stored DB value unchanged.
                if(!TextUtils.isEmpty(response)){
                    FusionMessage value = new FusionMessage();
                    value.setParam("key",TAG_KEY);
                    value.setParam("value",response);
                    DBManager.getInstance().addorUpdateValue(value);
                }
            }
            @Override public void onFailed(FusionMessage fusionMessage) {
                super.onFailed(fusionMessage);
                TLog.d("FoundationClipboardShareActor", fusionMessage.getErrorMsg());
            }
        };
        fusionMessage.setFusionCallBack(fusionCallBack);
        // No context is passed to getInstance here.
        FusionBus.getInstance(null).sendMessage(fusionMessage);
    }
}
