// Stand-in for the DingTalk share SDK's text message.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDTextMessage implements DDMediaMessage.IMediaObject {

    public String mText;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("mText", mText);
    }
}
