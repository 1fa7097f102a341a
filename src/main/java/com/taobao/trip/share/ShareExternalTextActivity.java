/*
 * Turns plain text shared from another app into a search page opened in the in-app web view.
 * onCreate builds the URL with getUrl and places a web view page switch on the intent before the
 * base activity's onCreate runs.
 */
package com.taobao.trip.share;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.trip.common.api.EnvironmentManager;
import com.taobao.trip.common.app.PageSwitchBean;
import com.taobao.trip.common.app.TripBaseActivity;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.TLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareExternalTextActivity extends TripBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with type text/plain gets a page switch; other intents, or an exception
        // while building the switch (which is logged), reach super.onCreate with the intent
        // unchanged.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                try {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",getUrl(text));
                    PageSwitchBean switchBean = new PageSwitchBean("act_webview", bundle, TripBaseFragment.Anim.none, true, true);
                    getIntent().putExtra("PageSwitchBean", switchBean);
                } catch (Exception e) {
                    TLog.w("GlobalSearchShareActivity", e);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ClassLoader getClassLoader() {
        return super.getClassLoader();
    }

    private static String getUrl(String word) {
        // The scheme is completed per environment: the daily and pre-release hosts stay on "http",
        // while release appends "s" to give "https"; other environment names append no host.
        StringBuilder builder = new StringBuilder("http");
        //各个环境的搜索页URL
        switch (EnvironmentManager.getInstance().getEnvironment().getEnvironmentName()) {
            case DAILY:
            case DAILY2:
                builder.append("://h5.waptest.taobao.com/trip/search/home/index.html?");
                break;
            case PRECAST:
                builder.append("://h5.wapa.taobao.com/trip/search/home/index.html?forceOnline=true&");
                break;
            case RELEASE:
                builder.append("s://h5.m.taobao.com/trip/search/home/index.html?");
                break;
        }
        builder.append("titleBarHidden=1&spm=181.8579105.3893225.0&keyword=");

        // URLEncoder uses form encoding, so "beijing hotel" becomes "beijing+hotel"; if encoding
        // failed, the keyword would be left empty.
        String searchWord = "";
        try {
            searchWord = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TLog.w("GlobalSearchShareActivity", e);
        }
        builder.append(searchWord);
        return builder.toString();
    }
}
