// Stand-in for the DingTalk share SDK's image message (a local image path).
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDImageMessage implements DDMediaMessage.IMediaObject {

    public String mImagePath;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("mImagePath", mImagePath);
    }
}
