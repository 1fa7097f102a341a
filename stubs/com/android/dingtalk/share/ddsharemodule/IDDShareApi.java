// Stand-in for the DingTalk share SDK's API interface (share to the DingTalk app).
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {

    boolean sendReq(SendMessageToDD.Req req);

    boolean isDDSupportAPI();
}
