// Stand-in for the Phenix image loader's success event: the loaded image.
package com.taobao.phenix.intf.event;

import android.graphics.drawable.BitmapDrawable;

public class SuccPhenixEvent {

    private final BitmapDrawable mDrawable;
    private final boolean mIntermediate;

    public SuccPhenixEvent(BitmapDrawable drawable, boolean intermediate) {
        mDrawable = drawable;
        mIntermediate = intermediate;
    }

    /** The loaded image. */
    public BitmapDrawable a() {
        return mDrawable;
    }

    /** True for an intermediate (preview) image that a final one follows. */
    public boolean f() {
        return mIntermediate;
    }
}
