// Stand-in for the Alipay share SDK's text object.
package com.alipay.mm.sdk.openapi;

import android.content.Intent;

public class APTextObject implements APMediaMessage.IMediaObject {

    public String text;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("text", text);
    }
}
