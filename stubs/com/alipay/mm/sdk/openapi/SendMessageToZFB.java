// Stand-in for the Alipay share SDK's send-message request.
package com.alipay.mm.sdk.openapi;

public class SendMessageToZFB {

    public static class Req {
        public String transaction;
        public APMediaMessage message;
    }
}
