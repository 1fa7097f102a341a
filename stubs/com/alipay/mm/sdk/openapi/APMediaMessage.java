// Stand-in for the Alipay share SDK's message: title, description, thumbnail and one media object.
package com.alipay.mm.sdk.openapi;

import android.content.Intent;

public class APMediaMessage {

    public interface IMediaObject {
        void putExtras(Intent intent);
    }

    public String title;
    public String description;
    public String thumbUrl;
    public IMediaObject mediaObject;
}
