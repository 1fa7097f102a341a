// Stand-in for the host's styled button: a Button whose style sets its colours and height.
package com.zenvelix.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ZenvelixButton extends Button {

    public enum EZenvelixBtnStyle {
        EZenvelixBtnSolidImportant(0xFFFFC900, 0xFF333333);

        final int background;
        final int text;

        EZenvelixBtnStyle(int background, int text) {
            this.background = background;
            this.text = text;
        }
    }

    /** Heights in 750-wide design pixels; on screen that is half as many dp. */
    public enum EZenvelixBtnHeight {
        EZenvelixBtnHeight88(88);

        final int designPx;

        EZenvelixBtnHeight(int designPx) {
            this.designPx = designPx;
        }
    }

    public ZenvelixButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZenvelixStyle(EZenvelixBtnStyle style, EZenvelixBtnHeight height) {
        setBackgroundColor(style.background);
        setTextColor(style.text);
        setHeight((int) (height.designPx / 2f * getResources().getDisplayMetrics().density + 0.5f));
    }
}
