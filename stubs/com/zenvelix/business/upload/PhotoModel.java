// Stand-in for the host's upload photo model: a picked local photo and its original path.
package com.zenvelix.business.upload;

public class PhotoModel {

    private final String mOriginalPath;

    public PhotoModel(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }
}
