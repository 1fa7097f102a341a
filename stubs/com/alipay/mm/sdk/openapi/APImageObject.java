// Stand-in for the Alipay share SDK's image object (an image URL or a local path).
package com.alipay.mm.sdk.openapi;

import android.content.Intent;

public class APImageObject implements APMediaMessage.IMediaObject {

    public String imageUrl;
    public String imagePath;

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imagePath", imagePath);
    }
}
