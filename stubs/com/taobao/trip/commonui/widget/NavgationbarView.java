// Stand-in for the host's title bar: a back button and a title on a plain row.
package com.taobao.trip.commonui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.trip.commonui.OnSingleClickListener;

/**
 * A horizontal row: a hidden back label that showLeftBack reveals and wires, then a title taking
 * the leftover width by weight 1.
 */
public class NavgationbarView extends LinearLayout {

    public enum BackgroundType {
        WHITE(Color.WHITE);

        final int color;

        BackgroundType(int color) {
            this.color = color;
        }
    }

    private final TextView mBack;
    private final TextView mTitle;

    public NavgationbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBack = new TextView(context);
        mBack.setText("<");
        mBack.setVisibility(View.GONE);
        addView(mBack);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setBackgroundType(BackgroundType type) {
        setBackgroundColor(type.color);
    }

    public void showLeftBack(OnSingleClickListener listener) {
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
