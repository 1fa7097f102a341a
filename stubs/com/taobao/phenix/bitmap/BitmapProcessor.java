// Stand-in for the Phenix image loader's bitmap post-processing step.
package com.taobao.phenix.bitmap;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    Bitmap process(Bitmap source);
}
