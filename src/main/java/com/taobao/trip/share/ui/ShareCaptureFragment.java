/*
 * Shows a page, loaded from a URL in the fragment arguments, in a web view that ignores touches,
 * and lets the user save a full snapshot of that page to the gallery. onCreateView finds and
 * configures the views first and then calls initParams, which applies the optional title, url, tip
 * and footerTip arguments. Load progress comes back through onPageStarted and onPageFinished,
 * which show or hide the loading layout and disable or enable the save button. The button
 * therefore stays disabled until a page finishes loading. Saving draws capturePicture into a
 * bitmap, stores it under a name from ShareUtils.createShareName, and notifies WeChatShareHelper
 * on success or shows a toast on failure.
 */
package com.taobao.trip.share.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.commonui.OnSingleClickListener;
import com.taobao.trip.commonui.widget.NavgationbarView;
import com.taobao.trip.h5container.ui.adapter.ILoadStateAdapter;
import com.taobao.trip.h5container.ui.records.TripWebview;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;
import com.uc.webview.export.WebView;

/**
 * 分享截图页
 */
public class ShareCaptureFragment extends TripBaseFragment implements View.OnClickListener, ILoadStateAdapter {

    private View mView;
    private TextView mTvTopTip, mTvFooterTip;
    private NavgationbarView mTitleBar;
    private TripWebview mWebview;
    private View mBtnSavePic;
    private View mLayoutLoading;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.share_wechat_capture_fragment, null);

        mTitleBar = (NavgationbarView) mView.findViewById(R.id.trip_titlebar);
        mTitleBar.setBackgroundType(NavgationbarView.BackgroundType.WHITE);
        mTitleBar.showLeftBack(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                popToBack();
            }
        });

        mLayoutLoading = mView.findViewById(R.id.trip_rl_loading);

        mWebview = (TripWebview) mView.findViewById(R.id.trip_webview);
        // This fragment's onPageStarted and onPageFinished drive the loading layout and the save
        // button.
        mWebview.setLoadStateAdapter(this);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.setVerticalScrollBarEnabled(false);
        // the capture page is static; swallow all touches
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mTvTopTip = (TextView) mView.findViewById(R.id.trip_tv_top_tip);
        mTvFooterTip = (TextView) mView.findViewById(R.id.trip_tv_footer_tip);

        mBtnSavePic = mView.findViewById(R.id.trip_btn_savepic);
        // Kept disabled until onPageFinished, so a click cannot capture a blank or half-loaded
        // page.
        mBtnSavePic.setEnabled(false);
        mBtnSavePic.setOnClickListener(this);

        // Must run after the views above are assigned, since initParams writes to the title bar,
        // web view and tip texts.
        initParams();
        return mView;
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        Bundle params = getArguments();
        // Without arguments no page is loaded, so no load callback ever enables the save button.
        if (params != null) {
            String title = params.getString("title");
            // Each argument is optional; a missing or empty value keeps the layout's default.
            if (!TextUtils.isEmpty(title)) {
                mTitleBar.setTitle(title);
            }

            String url = params.getString("url");
            if (!TextUtils.isEmpty(url)) {
                mWebview.loadUrl(url);
            }

            String topTip = params.getString("tip");
            if (!TextUtils.isEmpty(topTip)) {
                mTvTopTip.setText(topTip);
            }

            String footerTip = params.getString("footerTip");
            if (!TextUtils.isEmpty(footerTip)) {
                mTvFooterTip.setText(footerTip);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trip_btn_savepic) {
            Bitmap bitmap = captureWebView(mWebview);
            // A failed capture returns null, and the click then does nothing, with no message
            // shown.
            if (bitmap != null) {
                String savePath = ShareUtils.insertImageToGallery(mAct, bitmap, ShareUtils.createShareName());
                // An empty or null path from insertImageToGallery counts as a failed save.
                if (!TextUtils.isEmpty(savePath)) {
                    WeChatShareHelper.getInstance().onPictureSaved();
                } else {
                    toast("文件保存失败！", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 截屏WebView
     */
    private Bitmap captureWebView(TripWebview webView) {
        // If drawing throws after the bitmap is created, that unfinished bitmap is still returned
        // rather than null.
        Bitmap bitmap = null;
        try {
            Picture snapShot = webView.capturePicture();
            // The size is the whole page picture, not just the visible area. At 4 bytes per
            // ARGB_8888 pixel, a 1080x3000 page needs 1080*3000*4 = 12,960,000 bytes. A zero width
            // or height makes createBitmap throw, which is caught below.
            bitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            snapShot.draw(canvas);
        } catch (Exception e) {
            Log.w("StackTrace", e);
        }
        return bitmap;
    }

    /**
     * The null checks let this run before onCreateView has assigned the views.
     */
    public void showWebviewLoadingView() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.VISIBLE);
        }

        if (mBtnSavePic != null) {
            mBtnSavePic.setEnabled(false);
        }
    }

    /**
     * Re-enabling the button here is the only place in this class that allows saving.
     */
    public void hideWebviewLoadingView() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.GONE);
        }

        if (mBtnSavePic != null) {
            mBtnSavePic.setEnabled(true);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        showWebviewLoadingView();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        hideWebviewLoadingView();
    }

}
