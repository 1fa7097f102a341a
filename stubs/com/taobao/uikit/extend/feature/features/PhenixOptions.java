// Stand-in for the image view's load options: priority and bitmap processors.
package com.taobao.uikit.extend.feature.features;

import com.taobao.phenix.bitmap.BitmapProcessor;

public class PhenixOptions {

    public int priority;
    public BitmapProcessor[] bitmapProcessors;

    /** Load priority; queued loads with a higher one start first. */
    public PhenixOptions b(int priority) {
        this.priority = priority;
        return this;
    }

    /** Processors applied in order to the decoded bitmap. */
    public PhenixOptions a(BitmapProcessor[] processors) {
        this.bitmapProcessors = processors;
        return this;
    }
}
