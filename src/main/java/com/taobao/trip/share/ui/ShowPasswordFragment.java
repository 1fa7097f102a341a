/*
 * Shows a received share password in a dialog with its text, a header image and Cancel and Ok
 * buttons. onCreate reads the arguments, onCreateView inflates the layout and fills it through
 * updateView, and onViewCreated sends a gift-share request for the shared URL and the sharer's id.
 * Ok hides the host activity, navigates to the shared URL and finishes the activity; a pop-layer
 * config rides along only when a user is logged in. Cancel finishes the activity and, in popup
 * mode, caches the password key. onFragmentDataReset refills the same views from a new bundle.
 */
package com.taobao.trip.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvelix.commonui.widget.ZenvelixButton;
import com.taobao.android.nav.Nav;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.trip.common.api.EnvironmentManager;
import com.taobao.trip.common.api.EnvironmentManager.EnvConstant;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.StaticContext;
import com.taobao.trip.commonui.util.UIUtils;
import com.taobao.trip.login.LoginManager;
import com.taobao.trip.share.ZenvelixShareTrackHelper;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.shareclipboard.ConfigHelper;
import com.taobao.trip.share.ui.shareclipboard.Utils;
import com.taobao.trip.share.ui.utils.ShareGiftActivityMtopHandler;
import com.taobao.trip.share.ui.widget.RoundImageView;

import java.net.URLEncoder;

public class ShowPasswordFragment extends TripBaseFragment implements View.OnClickListener {

    private static final String TAG = ShowPasswordFragment.class.getSimpleName();

    private Bundle mArgs;

    private ZenvelixButton tvOk;

    private Button tvCancle;

    private String mPasswordText;

    private String mPasswordKey;

    private String mImageUrl;

    private String mUrl;

    private String mUserId;

    private LinearLayout mAboveLayout;

    private LinearLayout mBelowLayout;

    private Context mContext;

    /**
     * Tracking page name; switched to "Popup_Password" when the arguments carry a non-empty
     * "isPopup".
     */
    private String mPageName = "Show_Password";

    private boolean mIsPopUp;

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgs = getArguments();
        // Arguments are required here, since mArgs is used without a null check.
        mPasswordText = mArgs.getString("passwordText");
        mPasswordKey = mArgs.getString("passwordKey");
        mUserId = mArgs.getString("userId");

        // Popping does not stop this method; the remaining entries are still read and the tracking
        // call below still runs.
        if (TextUtils.isEmpty(mPasswordText)) {
            popToBack();
        }
        mImageUrl = mArgs.getString("imageUrl");
        mUrl = mArgs.getString("url");
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.trim();
        }
        mContext = StaticContext.context();

        // Any non-empty value counts, so "isPopup" set to "false" still selects popup mode.
        if (!TextUtils.isEmpty(mArgs.getString("isPopup"))) {
            this.mIsPopUp = true;
            mPageName = "Popup_Password";
        }
        ZenvelixShareTrackHelper.trackPasswordBack(mPasswordKey, mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against container without attaching, so the root's layout params are honored
        // while the fragment adds the view itself.
        mRootView = inflater.inflate(R.layout.show_password_alert_new, container, false);
        mAboveLayout = (LinearLayout) mRootView.findViewById(R.id.share_show_password_ll_above_layout);
        mBelowLayout = (LinearLayout) mRootView.findViewById(R.id.share_show_password_ll_layout);
        // mAboveLayout and mBelowLayout must be found before this call, because setImageView
        // inside updateView fills them.
        updateView(mRootView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 奖励领取Mtop协议请求
        openShareGiftActivity(mUrl, mUserId);
    }

    private void updateView(View container) {
        TextView text = (TextView) container.findViewById(R.id.copy_share_center_tv);

        text.setText(this.mPasswordText);
        this.tvCancle = (Button) container.findViewById(R.id.tv_btn_cancle);
        this.tvCancle.setOnClickListener(this);

        this.tvOk = (ZenvelixButton) container.findViewById(R.id.tv_btn_ok);
        this.tvOk.setZenvelixStyle(ZenvelixButton.EZenvelixBtnStyle.EZenvelixBtnSolidImportant,
                ZenvelixButton.EZenvelixBtnHeight.EZenvelixBtnHeight88);
        this.tvOk.setOnClickListener(this);
        setImageView();
        // Runs on every fill, including from onFragmentDataReset, so the clipboard is emptied each
        // time a password is shown.
        Utils.clearClipboard(mContext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn_cancle) {
            TripUserTrack.getInstance().uploadClickProps(tvCancle, "Cancel", null, "181.8953018.1.cancel");
            // Finishes the host activity rather than popping; in popup mode the password key is
            // also cached through ConfigHelper.
            getActivity().finish();
            if (mIsPopUp) {
                ConfigHelper.cacheDenyCode(mPasswordKey);
            }
        } else if (id == R.id.tv_btn_ok) {
            // The activity is hidden first and finished right after navigation to mUrl starts.
            this.getActivity().setVisible(false);
            TripUserTrack.getInstance().uploadClickProps(tvOk, "Ok", null, "181.8953018.1.ok");

            // Empty when nobody is logged in, in which case navigation proceeds with no pop-layer
            // extras.
            Bundle bundle = buildPopLayerBundle();
            Nav.from(getContext())
                    .withExtras(bundle)
                    .toUri(mUrl);

            getActivity().finish();

        }
    }

    private Bundle buildPopLayerBundle() {
        Bundle bundle = new Bundle();
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager != null && loginManager.hasLogin()) {
            EnvConstant env = EnvironmentManager.getInstance().getEnvironment().getEnvironmentName();

            // The pre-release address is the default: PRECAST keeps it, RELEASE switches to the
            // https address, and any other environment falls back to the default.
            String poplayerUrl = "http://poplayer-pre.example/trip/dolphin-poplayer/share/index.html?_projVer=0.1.15";

            if (env == EnvConstant.PRECAST) {
                poplayerUrl = "http://poplayer-pre.example/trip/dolphin-poplayer/share/index.html?_projVer=0.1.15";
            } else if (env == EnvConstant.RELEASE) {
                poplayerUrl = "https://poplayer.example/trip/dolphin-poplayer/share/index.html";
            }

            // The shared URL, the sharer's id and the current user's id travel as query parameters
            // on the pop-layer page address.
            Uri.Builder builder = Uri.parse(poplayerUrl).buildUpon();
            builder.appendQueryParameter("url", mUrl);
            builder.appendQueryParameter("shareUserId", mUserId);
            builder.appendQueryParameter("userId", loginManager.getUserId());
            bundle.putBoolean("poplayer-callmethod", true);
            JSONObject layerOptions = new JSONObject();
            layerOptions.put("src", builder.toString());
            layerOptions.put("threshold", 0.7);
            // The options, holding the built page address as "src", are URL-encoded into a single
            // string extra.
            bundle.putString("poplayer-config", URLEncoder.encode(layerOptions.toJSONString()));
        }

        return bundle;

    }

    /**
     * Both callbacks only defer to the superclass, so the outcome of the request does not change
     * this screen.
     */
    private void openShareGiftActivity(String url, String shareUserId) {
        ShareGiftActivityMtopHandler.requestGiftShareOpen(getContext(), url, shareUserId, new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage fusionMessage) {
                super.onFinish(fusionMessage);
            }

            @Override
            public void onFailed(FusionMessage fusionMessage) {
                super.onFailed(fusionMessage);
            }
        });

    }

    @Override
    protected String getPageName() {
        return mPageName;
    }

    @Override
    protected String getPageSpmCnt() {
        return "181.8953018.0.0";
    }

    private void setImageView() {
        // Cleared first so a refill from onFragmentDataReset replaces the header view instead of
        // adding a second one.
        mAboveLayout.removeAllViews();
        // With an image URL, the image is added to the top area once loading ends, the default
        // background standing in when it fails. Without one, the fixed logo is added at once.
        if (!TextUtils.isEmpty(mImageUrl)) {
            final RoundImageView imageV = new RoundImageView(getContext());
            imageV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mAboveLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_clipboard_copy_share_dialog_shape_above));
            mBelowLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_clipboard_copy_share_dialog_shape));
            // The header image is 300 by 300 dp and centered, with only its top corners rounded at
            // a 10 dp radius.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(300), UIUtils.dip2px(300));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            imageV.setLayoutParams(lp);
            imageV.setBorderRadius(UIUtils.dip2px(10f));
            imageV.setType(RoundImageView.TYPE_ROUND);
            imageV.setCornerType(RoundImageView.CornerType.TOP);
            Phenix.a().a(mImageUrl).b(new IPhenixListener<SuccPhenixEvent>() {
                @Override
                public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                    // The bitmap is shown only when the event and its a() result are non-null and
                    // f() is false; otherwise no view is added and the header stays empty.
                    if (succPhenixEvent != null && succPhenixEvent.a() != null && !succPhenixEvent.f()) {
                        Bitmap bitmap = succPhenixEvent.a().getBitmap();
                        imageV.setImageBitmap(bitmap);
                        mAboveLayout.addView(imageV);
                    }
                    return true;
                }
            }).a(new IPhenixListener<FailPhenixEvent>() {
                @Override
                public boolean onHappen(FailPhenixEvent failPhenixEvent) {
                    // On failure the default drawable takes the image's place in the same 300 by
                    // 300 dp view.
                    imageV.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_show_bg_default));
                    mAboveLayout.addView(imageV);
                    return true;
                }
            }).e();

        } else {
            ImageView imageV = new ImageView(getContext());
            // Without an image, the lower layout takes the all-round background and the top area
            // turns transparent, holding a 300 by 90 dp logo.
            mBelowLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.share_bg_clipboard_copy_share_dialog_shape_all));
            mAboveLayout.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(300), UIUtils.dip2px(90));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            imageV.setLayoutParams(lp);
            imageV.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_show_logo));
            mAboveLayout.addView(imageV);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key code reports each key as handled.
        return true;
    }

    @Override
    public void onFragmentDataReset(Bundle bundle) {
        // Unlike onCreate, the URL is not trimmed here, and the key and user id keep their earlier
        // values.
        mPasswordText = bundle.getString("passwordText");
        if (TextUtils.isEmpty(mPasswordText)) {
            popToBack();
        }
        mImageUrl = bundle.getString("imageUrl");
        mUrl = bundle.getString("url");
        // Reuses the root view from onCreateView, so this path expects the view to have been
        // created.
        updateView(mRootView);
    }
}
