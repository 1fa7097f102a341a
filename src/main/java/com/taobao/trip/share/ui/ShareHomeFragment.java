/*
 * Builds a share panel from the fragment arguments and shows one clickable item per share channel
 * in two horizontal rows. onCreate reads the click-report URL and the banner flag. onCreateView
 * then runs its steps in a fixed order. First it picks picture or text mode. Next it builds the
 * channel lists, whose defaults depend on that mode. Then it binds views and fills the rows from
 * those lists, and last it may request a gift banner whose views must already be bound. The static
 * isPicModel flag is shared by every instance and is put back to true in onDestroy. Tapping an
 * item may send a click report in the background, hands off to the channel's share object and
 * closes the page.
 */
package com.taobao.trip.share.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.statistic.CT;
import com.taobao.trip.common.api.FusionCallBack;
import com.taobao.trip.common.api.FusionMessage;
import com.taobao.trip.common.api.TripUserTrack;
import com.taobao.trip.common.app.FusionProtocolManager;
import com.taobao.trip.common.app.PageHelper;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.common.util.TLog;
import com.taobao.trip.common.util.executor.GlobalExecutorService;
import com.taobao.trip.commonbusiness.ui.share.QueryShareShow;
import com.taobao.trip.share.R;
import com.taobao.trip.share.base.ShareAppFactory;
import com.taobao.trip.share.base.TripShareConfigCenter;
import com.taobao.trip.share.ui.shareapp_new.NewShareApp;
import com.taobao.trip.share.ui.utils.ShareGiftActivityMtopHandler;
import com.taobao.trip.share.ui.utils.ShareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareHomeFragment extends TripBaseFragment {


    private Bundle mBundle;

    private View mRootView;


    /**
     * Shared by all instances. initPicModel sets it, and initShareApp (for its defaults) and
     * initView (for the preview image) read it.
     */
    private static boolean  isPicModel = true ;

    /*UI*/
    private TextView mTitle, mTvTip;

    private ZenvelixImageView imageContent;

    private View layoutContent;


    private List<NewShareApp> mChannels;
    private List<NewShareApp> mSubChannels;

    private HorizontalScrollView topScrollView;

    private HorizontalScrollView bottomScrollView;

    private View dividerView;

    /**
     * Set only when the "click_report" argument is non-empty. While it stays null, item clicks
     * skip sendClickReport.
     */
    private String clickReportUrl;
    private static final String TAG = "ShareHomeFragment";

    /**
     * Read from the "requestHuoDong" argument, with false when absent. It decides whether
     * onCreateView calls queryBanner.
     */
    private boolean queryHuoDong;

    private View mTitleDivider;
    private View mShareContentView;

    //红包
    private RelativeLayout mRlBannerLayout;
    private TextView mTvBannerTitle;
    private TextView mTvBannerSubTitle;
    private TextView mTvRightText;
    private ZenvelixImageView mIvRightIcon;
    private FrameLayout mFlBannerBg;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mBundle = getArguments();
        // initParam calls containsKey on the arguments directly, so this fragment is expected to
        // be created with an argument bundle.
        initParam(mBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.share_home_fragment, null);
        // initPicModel must run before initShareApp because the factory default channel lists are
        // chosen by isPicModel. initShareApp must run before initView because initView fills the
        // rows from mChannels and mSubChannels.
        this.initPicModel();
        initShareApp(getArguments());
        this.initView();
        // Runs after initView because the asynchronous banner callback writes into the banner
        // views that initView binds.
        if (queryHuoDong) {
            queryBanner(getActivityUrl());
        }
        return mRootView;
    }


    private void initShareApp(Bundle bundle) {
        //从配置中心获取渠道列表
        TripShareConfigCenter.getInstance().loadConfig();

        List<String> channelKeysList = new ArrayList<String>();
        List<String> subChannelKeysList = new ArrayList<String>();
        List<String> paramsChannelKeys = getChannelsParams(bundle);
        // Each passed key goes to the main row if the config center calls it a channel, otherwise
        // to the sub row if it is a sub-channel. Keys that are neither are dropped. For example,
        // ["a","b","x"] with a as a channel and b as a sub-channel gives main [a] and sub [b].
        if (paramsChannelKeys != null && !paramsChannelKeys.isEmpty()) {
            int size = paramsChannelKeys.size();
            for (int i = 0; i < size; i++) {
                String channelKey = paramsChannelKeys.get(i);
                if (TripShareConfigCenter.getInstance().isChannel(channelKey)) {
                    channelKeysList.add(channelKey);
                } else if (TripShareConfigCenter.getInstance().isSubChannel(channelKey)) {
                    subChannelKeysList.add(channelKey);
                }
            }
        }
        // The config center lists are used only when no keys were passed at all. If keys were
        // passed but none matched, the lists stay empty and the factory defaults below apply
        // instead.
        if (paramsChannelKeys == null || paramsChannelKeys.isEmpty()) {
            channelKeysList = TripShareConfigCenter.getInstance().getChannels();
            subChannelKeysList = TripShareConfigCenter.getInstance().getSubChannels();
        }

        //按照key转换为渠道
        if (channelKeysList == null || channelKeysList.isEmpty()) {
            // Each row falls back on its own, so a caller can set only main channels and still get
            // the default sub row.
            channelKeysList = ShareAppFactory.getDefaultShareChannels(isPicModel);
        }
        // This can be null when no key is given. Keys the factory cannot create are skipped.
        mChannels = convertChannelsToShareAppList(channelKeysList, bundle);
        if (subChannelKeysList == null || subChannelKeysList.isEmpty()) {
            subChannelKeysList = ShareAppFactory.getExtraShareChannels(isPicModel);
        }
        mSubChannels = convertChannelsToShareAppList(subChannelKeysList, bundle);

        //初始化频道的参数
        initShareParams(mChannels, bundle);
        initShareParams(mSubChannels, bundle);
    }

    private final String KEY_CHANNELS = "channels";

    /**
     * The "channels" argument can be a JSON array string such as "[\"a\",\"b\"]", a String[] or an
     * ArrayList. Any other type, a missing key or a parse exception (which is logged) returns
     * null, which makes initShareApp fall back to configured channels.
     */
    private List<String> getChannelsParams(Bundle bundle) {
        if (bundle != null && bundle.containsKey(KEY_CHANNELS)) {
            try {
                Object channelsValue = bundle.get(KEY_CHANNELS);
                if (channelsValue != null) {
                    if (channelsValue instanceof String) {
                        String channelString = (String) channelsValue;
                        return JSONObject.parseArray(channelString, String.class);
                    } else if (channelsValue instanceof String[]) {
                        String[] channelArray = (String[]) channelsValue;
                        return Arrays.asList(channelArray);
                    } else if (channelsValue instanceof ArrayList) {
                        // The ArrayList branch re-reads the value through getStringArrayList
                        // instead of casting channelsValue.
                        return bundle.getStringArrayList(KEY_CHANNELS);
                    }
                }
            } catch (Exception e) {
                TLog.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * 初始化 分享频道的初始参数
     */
    private void initShareParams(List<NewShareApp> channelsList, Bundle params) {
        // A null list or null entries are skipped.
        if (channelsList != null) {
            for (NewShareApp shareApp : channelsList) {
                if (shareApp != null) {
                    shareApp.loadArguments(params);
                }
            }
        }
    }

    /**
     * 把频道key list转换为分享应用list
     */
    private List<NewShareApp> convertChannelsToShareAppList(List<String> channelsList, Bundle params) {
        // Returns null rather than an empty list for null or empty input. When the factory returns
        // null for every key, the result is an empty list. Callers check for both cases.
        List<NewShareApp> shareAppList = null;
        if (channelsList != null && !channelsList.isEmpty()) {
            shareAppList = new ArrayList<NewShareApp>();
            for (int i = 0, size = channelsList.size(); i < size; i++) {
                NewShareApp shareApp = ShareAppFactory.createShareApp(channelsList.get(i), params);
                if (shareApp != null) {
                    shareAppList.add(shareApp);
                }
            }
        }
        return shareAppList;
    }


    /**
     * A non-empty "content" argument selects the text template. Every other case selects picture
     * mode. Both branches assign the flag, so a value left by an earlier instance is always
     * overwritten.
     */
    private void initPicModel() {
        Bundle bundle = getArguments();
        // content字段不为空时走文字模版
        if (bundle != null && bundle.containsKey("content")
                && !TextUtils.isEmpty(bundle.getString("content"))) {
            isPicModel = false;
            return;
        } else {
            isPicModel = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the static flag and clears the cache shared through NewShareApp.bitmapCache, so the
        // next share page starts from the defaults.
        isPicModel = true;
        if (NewShareApp.bitmapCache != null) {
            NewShareApp.bitmapCache.clear();
        }
    }


    private void initParam(Bundle arguments) {

        // Logs the whole argument bundle as JSON.
        TLog.d(TAG, ShareUtils.bundleToJsonString(arguments));

        if (arguments.containsKey("click_report")
                && !TextUtils.isEmpty(arguments.getString("click_report"))) {
            clickReportUrl = arguments.getString("click_report");
        }
        if (arguments.containsKey("requestHuoDong")) {
            queryHuoDong = arguments.getBoolean("requestHuoDong",false);
        }
    }

    private void initView() {
        mTitle = (TextView) mRootView.findViewById(R.id.commonbiz_share_title);
        mTitleDivider = mRootView.findViewById(R.id.commonbiz_share_top_divider);
        mShareContentView = mRootView.findViewById(R.id.commonbiz_share_ll);
        View dismissView = mRootView.findViewById(R.id.commonbiz_share_pop_dismiss);


        topScrollView = (HorizontalScrollView) mRootView
                .findViewById(R.id.scrollview_top);
        bottomScrollView = (HorizontalScrollView) mRootView
                .findViewById(R.id.scrollview_bottom);
        dividerView = mRootView.findViewById(R.id.view_divider);
        layoutContent = mRootView.findViewById(R.id.scrollview_content);
        imageContent = (ZenvelixImageView) mRootView.findViewById(R.id.image_content);
        View tv_cancel = mRootView.findViewById(R.id.commonbiz_share_cancel_tv);

        View closeView = mRootView.findViewById(R.id.share_main_root);
        // One listener serves the root view, the dismiss view and the cancel view. Each of them
        // closes the page, but only the cancel view records a "Cancel" click.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.commonbiz_share_cancel_tv == v.getId()) {
                    TripUserTrack.getInstance().trackCtrlClickedOnPage("Share_Index", CT.Button, "Cancel");
                }
                closeActivity();
            }
        };
        closeView.setOnClickListener(listener);
        //提示信息
        mTvTip = (TextView) mRootView.findViewById(R.id.commonbiz_share_tip);
        if (mBundle.containsKey("tip_message") && !TextUtils.isEmpty(mBundle.getString("tip_message"))) {
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setText(mBundle.getString("tip_message"));
        } else {
            mTvTip.setVisibility(View.GONE);
        }

        // 判断当前是文字还是图片。 如果文字则不会进这个判断
        if (isPicModel && mBundle.containsKey("img_url") && !TextUtils.isEmpty(mBundle.getString("img_url"))) {
            String url = mBundle.getString("img_url");
            layoutContent.setVisibility(View.VISIBLE);

            imageContent.failListener(new IPhenixListener<FailPhenixEvent>() {
                @Override
                public boolean onHappen(FailPhenixEvent event) {
                    layoutContent.setVisibility(View.GONE);
                    return false;
                }
            }).setImageUrl(url);
        }

        mShareContentView.setVisibility(View.VISIBLE);

        dismissView.setOnClickListener(listener);

        tv_cancel.setOnClickListener(listener);

        //初始化渠道列表
        initShareItemList();

        // The title and its divider are shown only for a non-empty "display_title". Otherwise they
        // keep the visibility the layout gives them.
        if (mBundle.containsKey("display_title")) {
            String title = mBundle.getString("display_title");
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
                mTitle.setVisibility(View.VISIBLE);
                mTitleDivider.setVisibility(View.VISIBLE);
            }
        }

        //初始化红包banner
        mRlBannerLayout = (RelativeLayout) mRootView.findViewById(R.id.share_home_rl_banner_layout);
        mTvBannerTitle = (TextView) mRootView.findViewById(R.id.share_home_tv_banner_title);
        mTvBannerSubTitle = (TextView) mRootView.findViewById(R.id.share_home_tv_banner_subtitle);
        mTvRightText = (TextView) mRootView.findViewById(R.id.share_home_tv_banner_right_text);
        mIvRightIcon = (ZenvelixImageView) mRootView.findViewById(R.id.share_home_tv_banner_right_image);
        mFlBannerBg = (FrameLayout) mRootView.findViewById(R.id.share_home_tv_banner_background);

    }

    @Override
    protected String getPageName() {
        return "Share_Index";
    }

    @Override
    protected String getPageSpmCnt() {
        return "181.8952626.0.0";
    }


    private void closeActivity() {
        popToBack();
    }

    private void initShareItemList() {
        // Each row is one horizontal LinearLayout added as the single direct child of its
        // HorizontalScrollView. Because that widget accepts only one child, this method must run
        // once per created view.
        LinearLayout topContainer = new LinearLayout(this.mAct);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout bottomContainer = new LinearLayout(this.mAct);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);

        addChannelsToContainer(topContainer, mChannels);
        addChannelsToContainer(bottomContainer, mSubChannels);

        //第一行没有分享渠道时，隐藏掉第一行的分隔线
        if (topContainer.getChildCount() == 0) {
            dividerView.setVisibility(View.GONE);
        }
        topScrollView.addView(topContainer);
        bottomScrollView.addView(bottomContainer);
    }


    private void addChannelsToContainer(LinearLayout container, List<NewShareApp> channels) {
        if (channels != null && !channels.isEmpty()) {
            for (int i = 0, size = channels.size(); i < size; i++) {
                NewShareApp shareApp = channels.get(i);
                View shareItemView = createShareAppView(shareApp);
                if (shareItemView != null) {
                    container.addView(shareItemView);
                }
            }
        }
    }

    /**
     * Returns null for a null app. The icon URL and name from the config center are used when they
     * are non-empty. Otherwise the app's own icon resource (passed through SchemeInfo.a) and the
     * app's own title are used.
     */
    private View createShareAppView(final NewShareApp app) {

        View itemView = null;
        if (app != null) {
            itemView = LayoutInflater.from(mAct)
                    .inflate(R.layout.share_home_list_item, null);
            ZenvelixImageView iv = (ZenvelixImageView) itemView.findViewById(R.id.iv_app_icon);
            TextView tv = (TextView) itemView.findViewById(R.id.tv_app_name);
            String networkUrl = TripShareConfigCenter.getInstance().getChannelIcon(app.getChannelKey());
            String title = TripShareConfigCenter.getInstance().getChannelTitle(app.getChannelKey());
            if (!TextUtils.isEmpty(networkUrl)) {
                iv.setImageUrl(networkUrl);
            } else {
                iv.setImageUrl(SchemeInfo.a(app.getIconRes()));
            }
            if (!TextUtils.isEmpty(title)) {
                tv.setText(title);
            } else {
                tv.setText(app.getTitle());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // On click, the report is queued first, then the app prepares the share and
                    // tracks the click, and then this page is popped. A second pop follows when a
                    // page named "shareV2" is found.
                    if (!TextUtils.isEmpty(clickReportUrl)) {
                        sendClickReport();
                    }
                    app.prepareShare();
                    app.trackClick(v);
                    popToBack();

                    //深层次回退页面
                    if (PageHelper.getInstance().findPage(mAct, "shareV2")) {
                        popToBack();
                    }
                }
            });
        }
        return itemView;
    }

    public void sendClickReport() {

        // Runs on GlobalExecutorService rather than the calling thread. It sends a GET to
        // clickReportUrl with 5000 ms connect and read timeouts. It opens the response stream but
        // never reads the body. Any failure is only logged.
        GlobalExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(clickReportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    is = conn.getInputStream();
                } catch (Exception e) {
                    TLog.e("share", e.toString());
                } finally {
                    // Closes the stream and then disconnects. An IOException on close is logged
                    // and not rethrown.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        Log.w("StackTrace", e);
                    }
                }

            }
        });
    }

    /**
     * handle the hb start
     */

    private String getActivityUrl() {

        // Prefers the normalized "h5_url". It falls back to "native_url" only when that result is
        // empty, and returns "" when there is no bundle or neither key gives a value. For example,
        // an empty "h5_url" together with a "native_url" yields the native URL.
        String activityUrl = "";
        if (mBundle == null) {
            return activityUrl;
        }
        if (mBundle.containsKey("h5_url")) {
            activityUrl = ShareUtils.normalizeUrl(mBundle.getString("h5_url"));
        }
        if (TextUtils.isEmpty(activityUrl)
                && mBundle.containsKey("native_url")) {
            activityUrl = mBundle.getString("native_url");
        }
        return activityUrl;

    }

    /**
     * 请求接口
     */
    private void queryBanner(String activityUrl) {
        // The response data is cast to a String and parsed as JSON. The banner is filled only when
        // getShareSuccess() equals the string "true" and a show config is present. On failure
        // nothing beyond the base callback happens, so the banner keeps its layout visibility.
        ShareGiftActivityMtopHandler.requestShareShow(getContext(), activityUrl, new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage responseMessage) {
                super.onFinish(responseMessage);
                if (responseMessage != null && responseMessage.getResponseData() != null) {
                    QueryShareShow.MtopTripwmiscSharegiftShareShowResponseData shareShow = JSON.parseObject((String) responseMessage.getResponseData(), QueryShareShow.MtopTripwmiscSharegiftShareShowResponseData.class);
                    if (shareShow != null && "true".equals(shareShow.getShareSuccess())) {
                        final QueryShareShow.ShareEnvConfig config = shareShow.getShareOprShowConfig();
                        if (config != null) {
                            //合理则显示
                            initBannerUI(config);
                        }
                    }
                }
            }

            @Override
            public void onFailed(FusionMessage responseMessage) {
                super.onFailed(responseMessage);
            }
        });
    }

    private void initBannerUI(final QueryShareShow.ShareEnvConfig config) {
        if (config == null) {
            mRlBannerLayout.setVisibility(View.GONE);
            return;
        } else {
            mRlBannerLayout.setVisibility(View.VISIBLE);

            String url = config.getBackgroundUrl();
            // A non-empty background URL is loaded through Phenix, and the success listener sets
            // the drawable only when its event checks pass. A failed load leaves the background
            // unchanged. Without a URL, the local share_bg_home_banner drawable is used.
            if (!TextUtils.isEmpty(url)) {
                Phenix.a()
                        .a(url)
                        .b(new IPhenixListener<SuccPhenixEvent>() {
                            @Override
                            public boolean onHappen(SuccPhenixEvent event) {
                                if (event.a() != null && !event.f()) {
                                    BitmapDrawable bitmapDrawable = event.a();
                                    mFlBannerBg.setBackgroundDrawable(bitmapDrawable);
                                }
                                return true;
                            }
                        })
                        .a(new IPhenixListener<FailPhenixEvent>() {
                            @Override
                            public boolean onHappen(FailPhenixEvent event) {
                                return true;
                            }
                        })
                        .e();
            } else {
                mFlBannerBg.setBackgroundDrawable(mFlBannerBg.getResources().getDrawable(R.drawable.share_bg_home_banner));
            }

            //标题 为空时隐藏
            if (!TextUtils.isEmpty(config.getTitle())) {
                mTvBannerTitle.setVisibility(View.VISIBLE);
                mTvBannerTitle.setText(config.getTitle());
            } else {
                mTvBannerTitle.setVisibility(View.GONE);
            }

            //子标题 不展示子标题隐藏
            if (!TextUtils.isEmpty(config.getSubTitle())) {
                mTvBannerSubTitle.setVisibility(View.VISIBLE);
                mTvBannerSubTitle.setText(config.getSubTitle());
            } else {
                mTvBannerSubTitle.setVisibility(View.GONE);
            }

            //banner展示文字
            if (!TextUtils.isEmpty(config.getText())) {
                mTvRightText.setVisibility(View.VISIBLE);
                mTvRightText.setText(config.getText());
            } else {
                mTvRightText.setVisibility(View.GONE);
            }

            //banner展示图片
            if (!TextUtils.isEmpty(config.getIconUrl())) {
                mIvRightIcon.setVisibility(View.VISIBLE);
                mIvRightIcon.setImageUrl(config.getIconUrl());
            } else {
                mIvRightIcon.setVisibility(View.GONE);
            }

            // Click handlers are attached only when a target URL exists. The right text and the
            // icon get the same handler. The URL is parsed on every click, and the page is opened
            // and the click uploaded only when parsing gives a message that has an actor.
            if (!TextUtils.isEmpty(config.getTargetUrl())) {
                //跳转有值，设置点击跳转
                mTvRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FusionMessage message = FusionProtocolManager.parseURL(config.getTargetUrl());
                        if (message != null && message.getActor() != null) {
                            //通过可用性检查
                            PageHelper.getInstance().openPage(true, getContext(), message, true);
                            TripUserTrack.getInstance().uploadClickProps(mTvRightText, "share_award_click",null,"181.8952626.1.share_award_click");
                        }
                    }

                });
                mIvRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FusionMessage message = FusionProtocolManager.parseURL(config.getTargetUrl());
                        if (message != null && message.getActor() != null) {
                            //通过可用性检查
                            PageHelper.getInstance().openPage(true, getContext(), message, true);
                            TripUserTrack.getInstance().uploadClickProps(mIvRightIcon, "share_award_click",null,"181.8952626.1.share_award_click");
                        }
                    }

                });
            }
        }
    }

}
