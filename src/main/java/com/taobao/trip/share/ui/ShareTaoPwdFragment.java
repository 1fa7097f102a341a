/*
 * Shows a share password, copies it to the clipboard on creation, and offers buttons that open
 * WeChat or QQ so the user can paste it there. onCreate reads and copies the text. onCreateView
 * binds the views and then probes the installed apps. onClick uses the two flags set by that probe
 * either to launch the chosen app or to show a toast. Every tap on the WeChat or QQ button is
 * tracked, and the close button pops the fragment.
 */
package com.taobao.trip.share.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.statistic.CT;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;

import java.util.List;

/**
 * 口令分享Fragment
 */
public class ShareTaoPwdFragment extends TripBaseFragment implements View.OnClickListener {

    private TextView taopwdTextView;
    private ZenvelixImageView toWeixinImageView;
    private ZenvelixImageView toQQImageView;
    private ZenvelixImageView closeBtn;
    private Bundle mBundle;
    private String taopwdText;
    /**
     * Availability flags filled in by qqAndWxInstallInfo; they stay false when no matching app
     * handles plain-text sharing.
     */
    private boolean isInstallQQ;
    private boolean isInstallWX;

    public ShareTaoPwdFragment() {
        isInstallQQ = false;
        isInstallWX = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if(mBundle != null){
            taopwdText = mBundle.getString("passwordText");
            // Copied only when non-empty, but the text view still receives the value, so a missing
            // entry shows an empty line.
            if(!TextUtils.isEmpty(taopwdText))
                ShareUtils.copyToClipboard(getAttachActivity(),taopwdText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_tao_pwd_alert,null);
        taopwdTextView =  (TextView) view.findViewById(R.id.share_tao_pwd_text);
        toWeixinImageView = (ZenvelixImageView) view.findViewById(R.id.to_weixin);
        closeBtn = (ZenvelixImageView) view.findViewById(R.id.share_alert_close_btn);
        closeBtn.setOnClickListener(this);
        toWeixinImageView.setOnClickListener(this);
        toQQImageView = (ZenvelixImageView) view.findViewById(R.id.to_qq);
        toQQImageView.setOnClickListener(this);
        taopwdTextView.setText(taopwdText);
        // Runs on every view creation, after the click listeners are set; the flags are only ever
        // set to true here, never reset.
        qqAndWxInstallInfo();

        return view;
    }

    @Override
    protected String getPageName() {
        return "Page_Share_Index";
    }

    @Override
    public void onClick(View v) {

        if(v.equals(toWeixinImageView)){

            // Logged before the availability check, so a tap is counted even when only a toast
            // follows.
            TripUserTrack.getInstance().trackCtrlClicked(CT.Button,"Password_Wechat");

            if(isInstallWX) {
                // Starts the app's launcher activity by explicit component in a new task rather
                // than sending the text; the user pastes the clipboard copy made in onCreate.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cmp);
                startActivity(intent);
                /* 点击微信去结束掉Fragment  */
                popToBack();
            }else{
                toast("亲，您还没有安装微信客户端",Toast.LENGTH_LONG);
            }
        }else if(v.equals(toQQImageView)){

            TripUserTrack.getInstance().trackCtrlClicked(CT.Button, "Password_QQ");

            if(isInstallQQ){
                // Unlike the WeChat branch, the fragment is popped before the launch instead of
                // after it.
                popToBack();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.SplashActivity");
                intent.setComponent(cmp);
                startActivity(intent);
            }else{
                toast("亲，您还没有安装QQ客户端",Toast.LENGTH_LONG);
            }
        }else if(v.equals(closeBtn)){

            popToBack();
        }

    }


    /**
     * Marks WeChat or QQ as available when one of their packages resolves the plain-text share
     * intent, comparing package names without regard to case.
     */
    private void qqAndWxInstallInfo() {
        PackageManager pm = StaticContext.application().getPackageManager();
        Intent intent = getShareIntent();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if(!TextUtils.isEmpty(packageName)){
                    if(packageName.equalsIgnoreCase("com.tencent.mm")){
                        // The WeChat flag also needs the host package name to be exactly
                        // "com.taobao.trip"; under any other package name the WeChat button always
                        // shows the toast.
                        if ("com.taobao.trip".equals(StaticContext.context().getPackageName()))
                            this.isInstallWX = true;
                    }else if(packageName.equalsIgnoreCase("com.tencent.mobileqq")){
                        this.isInstallQQ = true;
                    }
                }
            }
        }
    }


    private static Intent getShareIntent() {
        // Matching depends on the action and MIME type; the subject and text extras play no part
        // in which activities resolve.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, "text");
        intent.setType("text/plain");
        return intent;
    }

}
