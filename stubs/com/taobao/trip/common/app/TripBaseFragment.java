// Stand-in for the host app's page base class: one page (android.app.Fragment) shown by TripBaseActivity.
package com.taobao.trip.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class TripBaseFragment extends Fragment {

    public enum Anim {
        none
    }

    protected Activity mAct;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    public Activity getAttachActivity() {
        return mAct;
    }

    /** Shown on the main thread; callable from any thread. */
    public void toast(String message, int duration) {
        new UIHelper(mAct).toast(message, duration);
    }

    /** The page name used for tracking. */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected String getPageSpmCnt() {
        return "";
    }

    /** Closes this page: each page has its own activity. */
    public void popToBack() {
        if (mAct != null) {
            mAct.finish();
        }
    }

    public void onBackPressed() {
        popToBack();
    }

    /** True when the page handled the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Called instead of opening the page again when it is already on top, with the new arguments. */
    public void onFragmentDataReset(Bundle bundle) {
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }
}
