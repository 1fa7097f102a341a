// Stand-in for the host's image view: an ImageView that loads its image from a URL through Phenix.
package com.zenvelix.commonui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.uikit.extend.feature.features.PhenixOptions;

public class ZenvelixImageView extends ImageView {

    private IPhenixListener<SuccPhenixEvent> mSuccListener;
    private IPhenixListener<FailPhenixEvent> mFailListener;
    private String mUrl;

    public ZenvelixImageView(Context context) {
        super(context);
    }

    public ZenvelixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told of each loaded image first; returning true keeps the view from showing it. */
    public ZenvelixImageView succListener(IPhenixListener<SuccPhenixEvent> listener) {
        mSuccListener = listener;
        return this;
    }

    public ZenvelixImageView failListener(IPhenixListener<FailPhenixEvent> listener) {
        mFailListener = listener;
        return this;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /** Loads the URL; a result that arrives after another URL was set is dropped. An empty URL clears the image. */
    public void setImageUrl(String url, PhenixOptions options) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        final String loading = url;
        PhenixCreator creator = Phenix.a().a(url).b(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean onHappen(SuccPhenixEvent event) {
                if (loading.equals(mUrl) && (mSuccListener == null || !mSuccListener.onHappen(event))) {
                    setImageDrawable(event.a());
                }
                return true;
            }
        }).a(new IPhenixListener<FailPhenixEvent>() {
            @Override
            public boolean onHappen(FailPhenixEvent event) {
                if (loading.equals(mUrl) && mFailListener != null) {
                    mFailListener.onHappen(event);
                }
                return true;
            }
        });
        if (options != null) {
            creator.priority(options.priority).bitmapProcessors(options.bitmapProcessors);
        }
        creator.e();
    }
}
