/*
 * Shows the share targets as a RecyclerView list, one row per LongFigureShareItem with an icon and
 * a name, and passes each row tap to LongFigurePresenter.onShareClick with that item's app name.
 * The list comes from LongFigureHelper.getShareItems once, in the constructor, and is never
 * reloaded afterwards.
 */
package com.taobao.trip.share.ui.longfigure;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvelix.commonui.widget.ZenvelixImageView;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.trip.share.R;

import java.util.List;

public class LongFigureAdapter extends RecyclerView.Adapter<LongFigureAdapter.LongFigureVH> {

    private final List<LongFigureShareItem> mData;
    private LongFigurePresenter mLongFigurePresenter;

    /**
     * The presenter may be null; taps are then ignored, because the click handler checks it before
     * calling.
     */
    public LongFigureAdapter(Context context, LongFigurePresenter presenter) {
        mData = LongFigureHelper.getShareItems(context);
        mLongFigurePresenter = presenter;
    }

    @Override
    public LongFigureVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LongFigureVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_long_figure_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LongFigureVH holder, int position) {
        final LongFigureShareItem shareItem = mData.get(position);
        holder.update(shareItem);
        // A new listener is set on each bind, so a recycled row reports the item now at its
        // position rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLongFigurePresenter != null) {
                    mLongFigurePresenter.onShareClick(v,shareItem.getAppName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    static class LongFigureVH extends RecyclerView.ViewHolder {
        ZenvelixImageView mItemIv;
        TextView mItemTv;

        LongFigureVH(View itemView) {
            super(itemView);
            mItemIv = (ZenvelixImageView) itemView.findViewById(R.id.iv_app_icon);
            mItemTv = (TextView) itemView.findViewById(R.id.tv_app_name);
        }

        void update(LongFigureShareItem shareItem) {
            // Leaves the row as it was when the item or either child view is missing, for example
            // a layout without iv_app_icon.
            if (null == shareItem || null == mItemIv || null == mItemTv) {
                return;
            }
            mItemIv.setImageUrl(SchemeInfo.a(shareItem.getIcon()));
            mItemTv.setText(shareItem.getAppName());
        }
    }
}
