// Stand-in for the host's click listener that drops repeated clicks within a short interval.
package com.taobao.trip.commonui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private boolean mClicked;
    private long mLastClick;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mClicked && now - mLastClick < MIN_INTERVAL) {
            return;
        }
        mClicked = true;
        mLastClick = now;
        onSingleClick(v);
    }
}
