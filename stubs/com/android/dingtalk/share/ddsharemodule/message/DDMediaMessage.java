// Stand-in for the DingTalk share SDK's message: title, content, thumbnail and one media object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDMediaMessage {

    public interface IMediaObject {
        void putExtras(Intent intent);
    }

    public String mTitle;
    public String mContent;
    public String mThumbUrl;
    public IMediaObject mMediaObject;
}
