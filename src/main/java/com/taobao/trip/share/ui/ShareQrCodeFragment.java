/*
 * Shows a QR code for the string passed in the "qrcode" argument, with a close button whose touch
 * area is enlarged. onCreate reads the argument and pops the fragment when it is empty.
 * onCreateView inflates the layout, wires the close button and draws the code as a bitmap 250 dp
 * wide. Closing by button or back key clears the root background to transparent before popping.
 */
package com.taobao.trip.share.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.common.util.Utils;
import com.taobao.trip.commonui.OnSingleClickListener;
import com.taobao.trip.commonui.util.UIUtils;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareapp.qrcode.QRCodeUtils;

public class ShareQrCodeFragment extends TripBaseFragment {
    /**
     * Text encoded into the QR image; null when the fragment has no arguments or no "qrcode"
     * entry.
     */
    private String qrcode;

    private View mRootView;
    private View mView;
    private ZenvelixImageView imgClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            qrcode = this.getArguments().getString("qrcode");
        }
        if (TextUtils.isEmpty(qrcode)) {
            popToBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.share_qrcode_fragment, null);
        imgClose = (ZenvelixImageView) mView.findViewById(R.id.commonbiz_img_close);
        // The close button gets the larger touch area and its click handler only when it exists
        // and the static context is set.
        if (imgClose != null && StaticContext.context() != null) {
            int touchExpandPx = UIUtils.dip2px(mAct, 10);
            expandViewTouchDelegate(imgClose, touchExpandPx, touchExpandPx, touchExpandPx, touchExpandPx);
            imgClose.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Kept so onBackPressed can clear its background; stays null if the layout has no such
        // view.
        mRootView = mView.findViewById(R.id.commonbiz_rl_root);
        ZenvelixImageView imgView = (ZenvelixImageView) mView.findViewById(R.id.commonbiz_img_qrcode);

        // Encoding failures are logged and the image view is left empty, so the screen still
        // opens.
        try {
            int qrWidth = Utils.dip2px(mAct, 250);
            Bitmap qrCodeBitmap = QRCodeUtils.createQRCodeBitmap(qrcode, qrWidth);
            imgView.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }

        return mView;
    }

    @Override
    public void onBackPressed() {
        if (mRootView != null) {
            mRootView.setBackgroundColor(Color.TRANSPARENT);
        }
        popToBack();
    }

    /**
     * Grows the hit area of view, as seen by its parent, by the given pixels in the order top,
     * bottom, left, right. For example, a hit rect of (100, 100, 140, 140) with 20 on each side
     * becomes (80, 80, 160, 160).
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Read when the posted task runs, not at call time, since a view that has not been
                // laid out yet has an empty hit rect.
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                // A parent holds one touch delegate, so a second call for another child of the
                // same parent replaces the first.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (view.getParent() instanceof View)
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }
}
