/*
 * Shows share text in a confirmation dialog, only for arguments whose "type" is "wechat_dialog".
 * For any other type, onCreate pops the page at once. OK copies the text to the clipboard, opens
 * WeChat and closes the page. Cancel records the click and closes the page.
 */
package com.taobao.trip.share.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.statistic.CT;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

public class SharePasswordFragment extends TripBaseFragment implements View.OnClickListener {

    private Bundle mArgs;
    private String mPasswordText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mArgs = getArguments();
        // For other types mPasswordText stays null, and onCreateView then sets that null text.
        if ("wechat_dialog".equals(mArgs.getString("type"))) {
            mPasswordText = mArgs.getString("shareText");
        } else {
            popToBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_password_alert, container, false);
        TextView textContent = (TextView) rootView.findViewById(R.id.taopassword_alert_title);
        textContent.setText(mPasswordText);
        Button cancelButton = (Button) rootView.findViewById(R.id.share_taopassword_cancel);
        cancelButton.setOnClickListener(this);
        Button goButton = (Button) rootView.findViewById(R.id.share_taopassword_go);
        goButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.share_taopassword_cancel) {
            TripUserTrack.getInstance().trackCtrlClickedOnPage(getPageName(), CT.Button, "Cancel");
            popToBack();
        } else if (vId == R.id.share_taopassword_go) {
            TripUserTrack.getInstance().trackCtrlClickedOnPage(getPageName(), CT.Button, "OK");
            ShareUtils.copyToClipboard(getAttachActivity(), mPasswordText);
            WeChatShareHelper.getInstance().openWeChat();
            popToBack();
        }
    }

    @Override
    protected String getPageName() {
        return "Share_Password";
    }
}
