/*
 * Shows an image from the "img_url" argument with a close button and a share button. Sharing saves
 * the loaded bitmap to the gallery and then opens WeChat. onCreate reads the URL,
 * onActivityCreated registers a success listener that keeps the bitmap and starts loading, and
 * onClick dispatches by view id. If the share button is tapped before the image has loaded,
 * nothing is saved and WeChat still opens.
 */
package com.taobao.trip.share.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.trip.common.app.TripBaseFragment;
import com.taobao.trip.share.R;
import com.taobao.trip.share.ui.utils.ShareUtils;
import com.taobao.trip.share.ui.utils.WeChatShareHelper;

/**
 * 微信图片分享
 */
public class ShareWechatImageFragment extends TripBaseFragment implements View.OnClickListener{
    private ZenvelixImageView imgCenter, imgClose;
    private Button btnShare;
    private Bundle mArgs;
    private String imgUrl;
    /**
     * Last loaded bitmap; stays null until the success listener runs, which decides whether
     * saveImageAndOpenWechat saves anything.
     */
    private Bitmap img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_wechat_image_fragment, null);
        imgCenter = (ZenvelixImageView) view.findViewById(R.id.trip_img_center);
        imgClose = (ZenvelixImageView) view.findViewById(R.id.trip_img_close);
        btnShare = (Button) view.findViewById(R.id.trip_btn_share);
        imgClose.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The URL is applied here, after the view exists. If "img_url" was absent, imgUrl is null
        // and is passed through as is. The loaded bitmap is held for saving to the gallery.
        imgCenter.succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean onHappen(SuccPhenixEvent event) {
                img = event.a().getBitmap();
                return false;
            }
        });
        imgCenter.setImageUrl(imgUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgs = getArguments();
        if (mArgs != null) {
            imgUrl = mArgs.getString("img_url");
        } else {
            // Without arguments the fragment pops, and imgUrl stays null.
            popToBack();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so only the close and share views registered in onCreateView
        // have an effect.
        int id = v.getId();
        if (id == R.id.trip_img_close) {
            popToBack();
        } else if (id == R.id.trip_btn_share) {
            saveImageAndOpenWechat();
        }
    }

    /**
     * The gallery save is skipped when no bitmap has arrived, but WeChat is opened either way.
     */
    private void saveImageAndOpenWechat() {

        if (img != null) {
            ShareUtils.insertImageToGallery(getAttachActivity(), img, ShareUtils.createShareName());
        }

        WeChatShareHelper.getInstance().openWeChat();

    }

}
