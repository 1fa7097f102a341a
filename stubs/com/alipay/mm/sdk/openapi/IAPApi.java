// Stand-in for the Alipay share SDK's API interface (share to the Alipay app).
package com.alipay.mm.sdk.openapi;

public interface IAPApi {

    boolean sendReq(SendMessageToZFB.Req req);

    boolean isZFBSupportAPI();
}
