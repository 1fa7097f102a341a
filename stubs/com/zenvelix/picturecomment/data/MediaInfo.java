// Stand-in for the host's picture-comment media item, handed to the publish page in an intent.
package com.zenvelix.picturecomment.data;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
