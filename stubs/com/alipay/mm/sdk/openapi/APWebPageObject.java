// Stand-in for the Alipay share SDK's web page object.
package com.alipay.mm.sdk.openapi;

import android.content.Intent;

public class APWebPageObject implements APMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("webpageUrl", webpageUrl);
    }
}
