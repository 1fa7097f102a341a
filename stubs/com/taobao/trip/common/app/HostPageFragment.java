// Stand-in for the host app's own pages that this bundle opens (web page, community publish): shows the page name and arguments as text.
package com.taobao.trip.common.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvelix.picturecomment.data.MediaInfo;

import java.util.Arrays;
import java.util.List;

public class HostPageFragment extends TripBaseFragment {

    public static final List<String> NAMES = Arrays.asList("act_webview", "community_publish");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder(((TripBaseActivity) getActivity()).getPageName());
        Bundle args = getArguments();
        for (String key : args.keySet()) {
            text.append('\n').append(key).append('=').append(args.get(key));
        }
        TextView view = new TextView(getActivity());
        view.setText(text);
        return view;
    }

    /** Shows a result handed to the page (e.g. the publish page's media list) as "result <code>: <urls>". */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        StringBuilder text = new StringBuilder("\nresult ").append(requestCode).append(':');
        for (Object media : (List<?>) data.getSerializableExtra("mediaInfos")) {
            text.append(' ').append(((MediaInfo) media).getUrl());
        }
        ((TextView) getView()).append(text);
    }
}
