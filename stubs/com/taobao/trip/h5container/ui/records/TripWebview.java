// Stand-in for the host's web view: reports page start and finish to its load-state adapter.
package com.taobao.trip.h5container.ui.records;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import com.taobao.trip.h5container.ui.adapter.ILoadStateAdapter;
import com.uc.webview.export.WebView;

public class TripWebview extends WebView {

    private ILoadStateAdapter mLoadStateAdapter;

    public TripWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                if (mLoadStateAdapter != null) {
                    mLoadStateAdapter.onPageStarted(TripWebview.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (mLoadStateAdapter != null) {
                    mLoadStateAdapter.onPageFinished(TripWebview.this, url);
                }
            }
        });
    }

    public void setLoadStateAdapter(ILoadStateAdapter adapter) {
        mLoadStateAdapter = adapter;
    }

    /** No web engine here: the capture is what the view draws, at its measured size. */
    @Override
    public Picture capturePicture() {
        Picture picture = new Picture();
        draw(picture.beginRecording(getMeasuredWidth(), getMeasuredHeight()));
        picture.endRecording();
        return picture;
    }
}
