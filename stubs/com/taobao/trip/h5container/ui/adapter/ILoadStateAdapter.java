// Stand-in for the host web container's page load-state callbacks.
package com.taobao.trip.h5container.ui.adapter;

import android.graphics.Bitmap;

import com.uc.webview.export.WebView;

public interface ILoadStateAdapter {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);
}
