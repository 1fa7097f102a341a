/*
 * Shows a shareable long image made of an optional avatar and note, a title, a highlight, pictures
 * and a QR code, with a horizontal row of share targets below and a close view that leaves the
 * page. The fragment is the view side of LongFigurePresenter: it reads the arguments and asks the
 * presenter to generate the figure. The presenter calls back to fill in the pictures and the QR
 * code and to report saving. Each added picture reports once to the presenter through
 * markContentLoaded, whether it loads or fails.
 */
package com.taobao.trip.share.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.compat.effects.CropCircleBitmapProcessor;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.longfigure.LongFigureAdapter;
import com.taobao.trip.share.ui.longfigure.LongFigurePresenter;
import com.taobao.uikit.extend.feature.features.PhenixOptions;

import java.io.File;
import java.util.List;

public class ShareLongFigureFragment extends TripBaseFragment implements LongFigurePresenter.LongFigureView {

    private ScrollView mShareLongFigureSv;
    private LinearLayout mLlUserNote;
    private ZenvelixImageView mIvAvatar;
    private TextView mTvNote;
    private TextView mTvTitle;
    private TextView mTvHighlight;
    private LinearLayout mLlPicContainer;
    private ImageView mIvQrCode;
    private RecyclerView mBottomShareAppsRv;
    private String mAvatarUrl;
    private String mNoteTxt;
    private String mTitleTxt;
    private String mHighlightTxt;
    private List<String> mPicUrls;
    private String mH5Url;
    private String mNativeUrl;
    private String mMiddleUrl;
    private String mType;
    private LongFigurePresenter mLongFigurePresenter;
    private View mCloseView;
    private View mBottomLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_long_figure_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Created before getArgs, which needs the presenter to trim the picture list, and before
        // bindView and initShareItems, which hand it on.
        mLongFigurePresenter = new LongFigurePresenter(this);
        getArgs();
        bindView();
        initShareItems();
    }

    private void initView(View view) {
        mLlUserNote = (LinearLayout) view.findViewById(R.id.share_long_figure_ll_user);
        mIvAvatar = (ZenvelixImageView) view.findViewById(R.id.share_long_figure_iv_avatar);
        mTvNote = (TextView) view.findViewById(R.id.share_long_figure_tv_note);
        mTvTitle = (TextView) view.findViewById(R.id.share_long_figure_tv_title);
        mTvHighlight = (TextView) view.findViewById(R.id.share_long_figure_tv_highlight);
        mLlPicContainer = (LinearLayout) view.findViewById(R.id.share_long_figure_ll_pic_container);
        mIvQrCode = (ImageView) view.findViewById(R.id.share_long_figure_iv_qrcode);
        mBottomShareAppsRv = (RecyclerView) view.findViewById(R.id.share_long_figure_share_sv);
        mShareLongFigureSv = (ScrollView) view.findViewById(R.id.share_long_figure_sv);
        mCloseView = view.findViewById(R.id.share_long_figure_close_view);
        mBottomLayout = view.findViewById(R.id.share_long_figure_bottom_layout);
    }

    private void getArgs() {
        Bundle bundle = getArguments();
        // Expects arguments to be set; each value may be null, which the later steps treat as
        // hidden content.
        mAvatarUrl = bundle.getString("avatar");
        mNoteTxt = bundle.getString("note");
        mTitleTxt = bundle.getString("title");
        mHighlightTxt = bundle.getString("highlight");
        mPicUrls = bundle.getStringArrayList("images");
        mH5Url = bundle.getString("h5_url");
        mNativeUrl = bundle.getString("native_url");
        mMiddleUrl = bundle.getString("middle_url");
        mType = bundle.getString("type");
        // The stored list is the presenter's truncateToThree result, so only that list is shown
        // and counted.
        mPicUrls = mLongFigurePresenter.truncateToThree(mPicUrls);
    }

    private void bindView() {
        // The avatar row needs both an avatar URL and a note; either one missing hides the whole
        // row.
        if ((!TextUtils.isEmpty(mAvatarUrl)) && (!TextUtils.isEmpty(mNoteTxt))) {
            mLlUserNote.setVisibility(View.VISIBLE);
            // The avatar bitmap is cropped to a circle before display.
            mIvAvatar.setImageUrl(mAvatarUrl, new PhenixOptions().b(3).a(new BitmapProcessor[]{new CropCircleBitmapProcessor()}));
            setText(mTvNote ,mNoteTxt);
        } else {
            mLlUserNote.setVisibility(View.GONE);
        }
        setText(mTvTitle, mTitleTxt);
        setText(mTvHighlight, mHighlightTxt);
        setFigurePics();
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
    }

    private void setFigurePics() {
        if (mLongFigurePresenter != null) {
            // Passes the share URLs and type along with the pictures; the picture views themselves
            // are added later through setLongFigureImage.
            mLongFigurePresenter.generateLongFigure(mPicUrls, mH5Url, mNativeUrl, mMiddleUrl, mType);
        }
    }

    /**
     * Hides the view for null or empty text so empty fields take no space.
     */
    private void setText(TextView tv, String text) {
        if (tv != null) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
        }
    }

    private void initShareItems(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBottomShareAppsRv.setLayoutManager(layoutManager);
        // The adapter is built around the same presenter, so the share row and the figure use one
        // presenter.
        final LongFigureAdapter adapter = new LongFigureAdapter(getContext(), mLongFigurePresenter);
        mBottomShareAppsRv.setAdapter(adapter);
    }

    private void setPics(LinearLayout container, List<String> picList) {
        if (container != null) {
            // A null or empty list hides the container; otherwise one full-width image view per
            // non-empty URL is appended, its height following the image's aspect through
            // adjustViewBounds.
            if (picList != null && picList.size() != 0) {
                container.setVisibility(View.VISIBLE);
                for (String url : picList) {
                    // Empty URLs get no view and so never trigger a count-down.
                    if (!TextUtils.isEmpty(url)) {
                        ZenvelixImageView picIv = new ZenvelixImageView(getContext());
                        picIv.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        picIv.setAdjustViewBounds(true);
                        // Success and failure both count down, so the presenter is told once per
                        // added picture even when a download fails.
                        picIv.succListener(
                                new IPhenixListener<SuccPhenixEvent>(){
                                    @Override
                                    public boolean onHappen(SuccPhenixEvent event) {
                                        return handleSuccess(event);
                                    }

                                    public boolean handleSuccess(SuccPhenixEvent evt) {
                                        countDownLongFigure();
                                        return false;
                                    }
                                }
                        ).failListener(new IPhenixListener<FailPhenixEvent>() {
                            @Override
                            public boolean onHappen(FailPhenixEvent event) {
                                return handleFailure(event);
                            }

                            public boolean handleFailure(FailPhenixEvent failPhenixEvent) {
                                countDownLongFigure();
                                return false;
                            }
                        });
                        picIv.setImageUrl(url, new PhenixOptions().b(3));
                        container.addView(picIv);
                    }
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ScrollView getLongFigureView() {
        return mShareLongFigureSv;
    }

    @Override
    public int getBottomViewHeight() {
        // Reads the measured height, which is 0 until the bottom layout has been laid out.
        return mBottomLayout.getHeight();
    }

    @Override
    public void saveLongFigureSuccess(String path) {
        Context context = getContext();
        if (context != null) {
            // Asks the media scanner to index the saved file; the success toast appears only while
            // a context exists, but the page is left in any case.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            toast("保存成功", Toast.LENGTH_SHORT);
        }
        popToBack();
    }

    /**
     * Unlike success, errors only show a message and keep the page open.
     */
    @Override
    public void saveLongFigureError() {
        toast("保存失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void saveLongFigureNoPermission() {
        toast("保存失败，请检查应用存储权限设置", Toast.LENGTH_SHORT);
    }

    @Override
    public void setQrCodeImage(Bitmap bitmap) {
        // A null bitmap is ignored, leaving whatever the QR view already shows.
        if (bitmap != null) {
            mIvQrCode.setImageBitmap(bitmap);
        }
    }
    private void countDownLongFigure() {
        // Each call tells the presenter one more picture finished, successfully or not.
        if (mLongFigurePresenter != null) {
            mLongFigurePresenter.markContentLoaded();
        }
    }

    @Override
    public void setLongFigureImage() {
        setPics(mLlPicContainer, mPicUrls);
    }

    /**
     * Fixed page identifiers supplied to the base fragment.
     */
    @Override
    protected String getPageName() {
        return "show_long_images";
    }

    @Override
    protected String getPageSpmCnt() {
        return "181.11088580.0.0";
    }
}
