// Stand-in for the DingTalk share SDK's web page message.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {

    public String mUrl;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("mUrl", mUrl);
    }
}
